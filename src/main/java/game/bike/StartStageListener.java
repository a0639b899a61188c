/*
 * Starts a stage from a button press with the same release actions as the start-run button. It has
 * no exhaust check, and a large drag cancels the press for good.
 */
package game.bike;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public final class StartStageListener extends InputListener {
    public final GameScreen game;

    public boolean pressed = false;
    public float downX = 0f;
    public float downY = 0f;

    public StartStageListener(GameScreen game) {
        this.game = game;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        downX = x;
        downY = y;
        pressed = true;
        game.clickSound.play(game.airTime);
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        // Moving 15 or more horizontally, or 20 or more vertically, from the touch-down point
        // cancels the press until the next touch down.
        if ((Math.abs(downX - x) < 15f) && (Math.abs(downY - y) < 20f)) return;
        pressed = false;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (pressed) {
            // Unlike the start-run button, this release runs even while exhaustActive is set, and
            // it clears the flag.
            pressed = false;
            game.exhaustActive = false;
            game.gameOver = true;
            game.mode = 1;
            game.quitOnUiThread();
            // canRespawn is raised only for a crashed run, after the quit request.
            if (game.crashed) game.canRespawn = true;
        }
    }
}
