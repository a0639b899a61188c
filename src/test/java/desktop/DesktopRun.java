package desktop;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import game.bike.RacerGame;

/**
 * Runs RacerGame as the device stand-in does, in an 800x480 window, and calls the script after
 * every frame until it returns true (or the frame limit passes). Preferences go to a fresh folder.
 */
public final class DesktopRun {
    public interface Script {
        boolean afterFrame(RacerGame game, int frame);
    }

    public static RacerGame run(final Script script, int maxFrames) {
        final RacerGame game = new RacerGame("com.branora.motorracing", null);
        final int limit = maxFrames;
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(800, 480);
        config.setPreferencesConfig("target/prefs-" + System.nanoTime(), Files.FileType.Absolute);
        new Lwjgl3Application(new ApplicationAdapter() {
            int frame;

            @Override
            public void create() {
                game.create();
            }

            @Override
            public void resize(int width, int height) {
                game.resize(width, height);
            }

            @Override
            public void render() {
                game.render();
                if (script.afterFrame(game, ++frame) || frame > limit) {
                    Gdx.app.exit();
                }
            }

            @Override
            public void dispose() {
                game.dispose();
            }
        }, config);
        return game;
    }
}
