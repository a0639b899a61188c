package app.util;

import com.badlogic.gdx.Gdx;

/**
 * Race times as text, and checks for the game's internal files.
 */
public final class TimeFormat {
    /**
     * Seconds as minutes:seconds.hundredths; 83.456 gives "1:23.45".
     */
    public static String format(float seconds) {
        int hundredths = (int) (seconds * 100);
        return String.format("%d:%02d.%02d", hundredths / 6000, hundredths / 100 % 60, hundredths % 100);
    }

    public static boolean isAvailable(String path) {
        return Gdx.files.internal(path).exists();
    }
}
