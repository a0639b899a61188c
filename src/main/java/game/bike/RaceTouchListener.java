/*
 * Turns a tap on the race screen into a level reset. touchDown records where the press began,
 * marks it pressed and plays the click sound at volume airTime. Dragging too far cancels the
 * press, and touchUp acts only on a press that was not cancelled, then may post a follow-up task
 * to the UI thread depending on the level reached.
 */
package game.bike;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.branora.motorracing.MainActivity;

public final class RaceTouchListener extends InputListener {
    public final GameScreen screen;
    public boolean pressed = false;
    public float downX = 0;
    public float downY = 0;
    public RaceTouchListener(final GameScreen parent) {
        this.screen = parent;
    }
    public final void touchDragged(InputEvent event, float x, float y, int pointer){
        // A move of 15 or more units horizontally or 20 or more vertically cancels the tap, e.g.
        // down at (100, 50) and drag to (100, 71).
        if (Math.abs(downX - x) >= 15 || Math.abs(downY - y) >= 20) pressed = false;
    }
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        this.downX = x;
        this.downY = y;
        this.pressed = true;
        screen.clickSound.play(screen.airTime);
        return true;
    }
    public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if(!pressed) return;
        pressed = false;
        screen.crashMenuShown = false;
        screen.exhaustActive = false;
        screen.resetLevel();
        // The final level takes precedence; the rate task is posted only for other levels numbered
        // 20 or above.
        if(LevelManager.isFinalLevel()){
            if(screen.assets != null){
                try {
                    ((MainActivity) screen.assets).runOnUiThread(new MoreInfoTask((MainActivity) screen.assets));
                }
                catch (Exception err){
                }
            }
        }
        else if(LevelManager.currentLevel >= 20) {
            if(screen.assets != null){
                try {
                    ((MainActivity) screen.assets).runOnUiThread(new RateAppTask((MainActivity) screen.assets));
                }
                catch (Exception err){
                }
            }
        }
    }
}
