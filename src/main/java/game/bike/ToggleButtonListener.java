/*
 * Closes the menu from a button press. Touch down records the point, plays the click sound and
 * claims the touch, and small drags are ignored. A release that still holds the press calls
 * setMenuVisible(false, false).
 */
package game.bike;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public final class ToggleButtonListener extends InputListener {
    public final GameScreen game;
    public final TextButton button;

    public boolean pressed = false;
    public float downX = 0f;
    public float downY = 0f;

    public ToggleButtonListener(GameScreen game, TextButton button) {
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
        // Past 10 units on either axis, the press takes the value the button reports, so the
        // release follows the button's state at the last large drag.
        pressed = button.isPressed();
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (pressed) {
            game.setMenuVisible(false, false);
            pressed = false;
        }
    }
}
