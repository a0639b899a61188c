/*
 * Restarts from a button press. Touch down records the point and plays the click sound, and
 * dragging cancels the press. A release that still holds the press clears the exhaust flag and the
 * attempt count, stops sound and finishes the level.
 */
package game.bike;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public final class RestartListener extends InputListener {
    public final GameScreen game;

    public boolean pressed = false;
    public float downX = 0f;
    public float downY = 0f;

    public RestartListener(GameScreen game) {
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
        // A drag of 15 or more horizontally, or 20 or more vertically, cancels the press until the
        // next touch down: from (50, 50), a drag to (60, 69) keeps the press while (66, 50) ends
        // it.
        if ((Math.abs(downX - x) < 15f) && (Math.abs(downY - y) < 20f)) return;
        pressed = false;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (pressed) {
            game.exhaustActive = false;
            game.attempts = 0;
            game.stopSound();
            game.finishLevel();
            pressed = false;
        }
    }
}
