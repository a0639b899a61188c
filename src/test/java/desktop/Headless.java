/*
 * Starts a libGDX application with no window and an empty listener, so that Gdx.app, Gdx.files and
 * preferences work in plain unit tests; every call gets its own fresh preferences folder.
 */
package desktop;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

/**
 * A libGDX application with no window, for the rules that need only files and preferences.
 */
public final class Headless {
    public static void start() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = "target/prefs-" + System.nanoTime() + "/";
        new HeadlessApplication(new ApplicationAdapter() {
        }, config);
    }
}
