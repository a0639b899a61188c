/*
 * Formats float seconds as minutes:seconds.hundredths, sums the stored best times of all completed
 * levels into one total, and checks whether an internal game file exists.
 */
package app.util;

import com.badlogic.gdx.Gdx;

import app.menu.GameSettings;

/**
 * Race times as text, and checks for the game's internal files.
 */
public final class TimeFormat {
    /**
     * Seconds as minutes:seconds.hundredths; 83.456 gives "1:23.45".
     */
    public static String format(float seconds) {
        // Truncates rather than rounds: 83.456 s becomes 8345 hundredths, so minutes are 8345 /
        // 6000 = 1, seconds are 8345 / 100 % 60 = 23 and hundredths are 8345 % 100 = 45. Minutes
        // are not capped at 59.
        int hundredths = (int) (seconds * 100);
        return String.format("%d:%02d.%02d", hundredths / 6000, hundredths / 100 % 60, hundredths % 100);
    }

    /** The map time: the best times of all completed levels added up. */
    public static String format() {
        float total = 0;
        GameSettings settings = GameSettings.getInstance();
        for (int i = 0; i < settings.sceneScores.length; i++) {
            // Levels that are not completed are skipped, so their stored score never adds to the
            // total.
            if (settings.isSceneCompleted(i)) {
                total += settings.sceneScores[i];
            }
        }
        return format(total);
    }

    public static boolean isAvailable(String path) {
        return Gdx.files.internal(path).exists();
    }
}
