/*
 * Drives the real game in a desktop window, one frame at a time. run builds a RacerGame and wraps
 * it in an ApplicationAdapter that forwards create, resize, render and dispose to it. After each
 * render, run hands the game to a Script, which decides when to stop. The static helpers let
 * scripts wait until the main menu has settled, find a labelled button anywhere in a scene2d tree,
 * and press it like a finger. Every caller of menuShown shares one static streak counter.
 */
package desktop;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import app.menu.MenuScreen;
import game.bike.RacerGame;

/**
 * Runs RacerGame as the device stand-in does, in an 800x480 window, and calls the script after
 * every frame until it returns true or the frame limit passes; returns the last frame. Preferences
 * go to a fresh folder, which setup may fill before the game is created.
 */
public final class DesktopRun {
    /**
     * Return true to end the run; frame is 1 on the first rendered frame and rises by one each
     * frame.
     */
    public interface Script {
        boolean afterFrame(RacerGame game, int frame);
    }

    public static int run(final Runnable setup, final Script script, final int maxFrames) {
        final RacerGame game = new RacerGame("com.branora.motorracing", null);
        // One-element array so the anonymous adapter can write the count that run returns. It ends
        // as the frame on which the script returned true, or maxFrames + 1 when the limit stopped
        // the run.
        final int[] last = {0};
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(800, 480);
        // A nanoTime-stamped folder gives each run empty preferences, so saved progress from one
        // run is not read by the next.
        config.setPreferencesConfig("target/prefs-" + System.nanoTime(), Files.FileType.Absolute);
        // Lwjgl3Application's constructor runs the whole render loop and returns only after the
        // window closes, so last[0] is final when it is returned below.
        new Lwjgl3Application(new ApplicationAdapter() {
            @Override
            public void create() {
                if (setup != null) {
                    // Runs on the GL thread before game.create, so setup can write preferences
                    // that the game reads at start.
                    setup.run();
                }
                game.create();
            }

            @Override
            public void resize(int width, int height) {
                game.resize(width, height);
            }

            @Override
            public void render() {
                game.render();
                // The limit is checked after the script runs: with maxFrames 300, the script sees
                // frames 1 to 301 at most.
                if (script.afterFrame(game, ++last[0]) || last[0] > maxFrames) {
                    Gdx.app.exit();
                }
            }

            @Override
            public void dispose() {
                game.dispose();
            }
        }, config);
        return last[0];
    }

    /**
     * Consecutive menu frames; static, so it is shared by all callers and persists between runs in
     * one JVM until a non-menu frame resets it.
     */
    private static int menuFrames;

    /** True once the menu has been drawn for the given number of frames, so it is laid out. */
    public static boolean menuShown(RacerGame game, int frames) {
        // Any loading frame or other screen resets the streak to 0, so frames = 3 needs three menu
        // frames in a row.
        menuFrames = !game.isLoading && game.currentScreen instanceof MenuScreen ? menuFrames + 1 : 0;
        return menuFrames >= frames;
    }

    /** A press and release on the actor's centre, through the stage as a finger would. */
    public static void click(Stage stage, Actor actor) {
        // Actor-local centre to stage coordinates, then to screen coordinates with y pointing
        // down, as Stage.touchDown expects.
        Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(
                new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        // Pointer 0 and button 0; the matching touchUp at the same point is what lets a
        // ClickListener count it as a click.
        stage.touchDown((int) p.x, (int) p.y, 0, 0);
        stage.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /**
     * Depth-first search of root's subtree for the first TextButton whose label text equals text;
     * returns null when none matches. String.valueOf turns the label's CharSequence into a String
     * for equals.
     */
    public static TextButton button(Group root, String text) {
        for (Actor actor : root.getChildren()) {
            if (actor instanceof TextButton && text.equals(String.valueOf(((TextButton) actor).getText()))) {
                return (TextButton) actor;
            }
            if (actor instanceof Group) {
                TextButton found = button((Group) actor, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
