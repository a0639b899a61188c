/*
 * Input listener that turns a press and release on the button into game.backPressed. Touches do
 * nothing while game.loading is true, and dragging far enough can cancel the press.
 */
package app.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public final class PressButtonListener extends InputListener {
    public final MenuScreen game;
    public final TextButton button;

    public boolean pressed = false;
    public float downX = 0;
    public float downY = 0;

    public PressButtonListener(MenuScreen game, TextButton button) {
        this.game = game;
        this.button = button;
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int meta) {
        // The down position is recorded even while loading, so later drag distances are measured
        // from it.
        downX = x;
        downY = y;

        if (game.loading) {
            return true;
        }

        pressed = true;
        game.clickSound.play(game.progress.soundVolume);
        // Returning true makes scene2d deliver the following touchUp and touchDragged events to
        // this listener.
        return true;
    }

    @Override
    public final void touchUp(InputEvent event, float x, float y, int pointer, int meta) {
        if (game.loading) {
            return;
        }

        if (pressed) {
            game.backPressed = true;
            pressed = false;
        }
    }

    @Override
    public final void touchDragged(InputEvent event, float x, float y, int pointer) {
        // once dragged 10 units away, keep the press only while the button is still pressed
        if (Math.abs(downX - x) >= 10 || Math.abs(downY - y) >= 10) {
            // Example: down at (5,5) and a drag to (16,5) gives a distance of 11, so the press now
            // follows button.isPressed().
            pressed = button.isPressed();
        }
    }
}
