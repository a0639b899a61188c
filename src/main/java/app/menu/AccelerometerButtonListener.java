package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Stores the current accelerometer Y reading as accelAdjust when pressed, with a click sound.
 */
public final class AccelerometerButtonListener extends InputListener {
    public final MenuScreen game;

    public AccelerometerButtonListener(MenuScreen game) {
        this.game = game;
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int meta) {
        game.clickSound.play(game.progress.soundVolume);
        // the current tilt becomes the new neutral position
        game.progress.accelAdjust = Gdx.input.getAccelerometerY();
        // Returning true claims the touch, so this listener receives the later events for it.
        return true;
    }
}
