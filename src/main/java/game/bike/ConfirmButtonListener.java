/*
 * Tracks one press on a text button. Touch down records the point, plays the click sound and
 * claims the touch by returning true. touchDragged re-reads the button's pressed state once the
 * finger has moved 10 units or more on either axis. Only a press still held at touchUp runs the
 * game actions.
 */
package game.bike;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * On release it hides the menu, finishes the level unless the run crashed, and then quits either
 * way.
 */
public final class ConfirmButtonListener extends InputListener {
    public final GameScreen game;
    public final TextButton button;

    public boolean pressed = false;
    public float downX = 0f;
    public float downY = 0f;

    public ConfirmButtonListener(GameScreen game, TextButton button) {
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
        // Example: down at (100, 100), a drag to (105, 108) keeps the press, while a drag to (112,
        // 100) copies button.isPressed(), which can end or restore it.
        if ((Math.abs(downX - x) < 10f) && (Math.abs(downY - y) < 10f)) return;
        pressed = button.isPressed();
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (pressed) {
            // The crash flag is read before the menu is hidden, and that value decides whether
            // finishLevel runs.
            boolean dead = game.crashed;
            game.setMenuVisible(false, false);
            if (!dead) game.finishLevel();
            pressed = false;
            game.quitOnUiThread();
        }
    }
}
