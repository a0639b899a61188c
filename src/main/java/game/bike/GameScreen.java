package game.bike;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.branora.platform.AdCallbacks;

import app.menu.GameSettings;
import app.ui.BaseScreen;
import entity.AudioHost;

/**
 * The race. It shares RacerGame's batch and stage and disposes neither. Until the race is built it
 * ends at once and hands back to the menu (id 1).
 */
public final class GameScreen extends BaseScreen implements AudioHost {
    public final AdCallbacks assets;
    public boolean paused;
    public final GameSettings settings = GameSettings.getInstance();
    public final ObjectMap<String, Sound> sounds = new ObjectMap<>();
    public final ObjectMap<String, Long> soundTimes = new ObjectMap<>();

    public GameScreen(AdCallbacks platform, SpriteBatch batch, Stage stage, boolean paused) {
        this.assets = platform;
        this.batch = batch;
        this.stage = stage;
        this.paused = paused;
    }

    /** The sound of that name (data/audio/game/NAME.mp3), or null when there is none. */
    @Override
    public Sound getSound(String name) {
        if (!sounds.containsKey(name)) {
            String path = "data/audio/game/" + name + ".mp3";
            sounds.put(name, Gdx.files.internal(path).exists() ? BaseScreen.load2(Sound.class, path) : null);
        }
        return sounds.get(name);
    }

    /**
     * Plays the named sound unless sound is off or it played less than minIntervalMillis ago;
     * returns its id, or -1.
     */
    @Override
    public long playSound(String name, float volume, Vector2 position, long minIntervalMillis) {
        Sound sound = getSound(name);
        long now = TimeUtils.millis();
        if (sound == null || !settings.isSoundOn() || now - soundTimes.get(name, -minIntervalMillis - 1) < minIntervalMillis) {
            return -1;
        }
        soundTimes.put(name, now);
        return sound.play(volume * settings.soundVolume);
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
