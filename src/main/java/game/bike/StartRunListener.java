/*
 * Handles a start-run button press and keeps it alive across small drags. On release it ends the
 * current run on the game screen: it marks the game over, sets mode 1 and asks for a quit on the
 * UI thread.
 */
package game.bike;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public final class StartRunListener extends InputListener {
    public final GameScreen game;
    public final TextButton button;

    public boolean pressed = false;
    public float downX = 0f;
    public float downY = 0f;

    public StartRunListener(GameScreen game, TextButton button) {
        this.game = game;
        this.button = button;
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
        if ((Math.abs(downX - x) < 10f) && (Math.abs(downY - y) < 10f)) return;
        // Beyond 10 units on either axis, the press follows the button's own pressed state.
        pressed = button.isPressed();
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // The release acts only while exhaustActive is false, and it allows a respawn only if the
        // run crashed.
        if (pressed && !game.exhaustActive) {
            game.exhaustActive = false;
            game.gameOver = true;
            game.mode = 1;
            game.quitOnUiThread();
            if (game.crashed) game.canRespawn = true;
        }
        // Cleared on every release, even one skipped by the exhaustActive check, so the next
        // release needs a new touch down.
        pressed = false;
    }
}
