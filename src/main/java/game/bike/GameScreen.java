package game.bike;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.branora.platform.AdCallbacks;

import app.ui.BaseScreen;

/**
 * The race. It shares RacerGame's batch and stage and disposes neither. Until the race is built it
 * ends at once and hands back to the menu (id 1).
 */
public final class GameScreen extends BaseScreen {
    public final AdCallbacks assets;
    public boolean paused;

    public GameScreen(AdCallbacks platform, SpriteBatch batch, Stage stage, boolean paused) {
        this.assets = platform;
        this.batch = batch;
        this.stage = stage;
        this.paused = paused;
    }

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public void updateLogic(float delta) {
    }

    @Override
    public void updateStage(float delta) {
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }
}
