/*
 * Process-wide holder of player settings and per-scene progress, stored in two libGDX Preferences
 * stores, one for settings and one for scenes. getInstance builds it on first call and reads
 * volumes, control mode, accelerometer values, 95 scene scores and the totals. It also derives a
 * starting scene when none is stored. Stored values or getter defaults replace the field
 * initializers, so the loaded volume default is 0.6, not 1.0. Only updateTotalDistance writes
 * back.
 */
package app.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public final class GameSettings {
    public static GameSettings instance;

    public float musicVolume = 1.0f;
    public float soundVolume = 1.0f;
    public int controlMode = 1;
    public float accelAdjust = 0.0f;
    public float accelSensitivity = 10.0f;

    public final float[] sceneScores;
    public int totalDeaths;
    public float totalDistance;

    public final Preferences settingsPrefs;
    public final Preferences scenePrefs;

    public int lastScene;

    public GameSettings() {
        // 95 slots, scene indices 0 to 94; the loops and clamps in getInstance use the same count.
        sceneScores = new float[95];
        // Needs Gdx.app to exist, so construction must wait until the libGDX application has
        // started.
        settingsPrefs = Gdx.app.getPreferences("mtrsetting");
        scenePrefs = Gdx.app.getPreferences("mtrscene");
    }

    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();

            Preferences prefs;
            prefs = instance.settingsPrefs;
            instance.musicVolume = prefs.getFloat("musicvol", 0.6f);
            instance.soundVolume = prefs.getFloat("soundvol", 0.6f);
            instance.controlMode = prefs.getInteger("controlmode", 1);
            instance.accelAdjust = prefs.getFloat("accelermetoradj", 0.0f);
            instance.accelSensitivity = prefs.getFloat("accelermetorsensiv", 6.0f);

            GameSettings gameSettings = instance;
            for (int i = 0; i < gameSettings.sceneScores.length; i++) {
                // Scenes without a saved key get -1, which isSceneCompleted treats as not done.
                gameSettings.sceneScores[i] = gameSettings.scenePrefs.getFloat("scene" + i, -1);
            }
            Preferences preferences = gameSettings.scenePrefs;
            gameSettings.totalDeaths = preferences.getInteger("tde", 0);
            gameSettings.totalDistance = preferences.getFloat("tdi", 0);

            gameSettings.lastScene = preferences.getInteger("last", -1);
            if (gameSettings.lastScene == -1) {
                // no stored last scene: use the one before the first uncompleted scene, else the last
                gameSettings.lastScene = 94;
                // Example: scenes 0 to 2 completed and scene 3 not gives lastScene 2; if scene 0
                // is not completed the result is -1, which is clamped to 0.
                for (int i = 0; i < 95; i++) {
                    if (!gameSettings.isSceneCompleted(i)) {
                        gameSettings.lastScene = i - 1;
                        break;
                    }
                }

                if (gameSettings.lastScene < 0) {
                    gameSettings.lastScene = 0;
                }

                if (gameSettings.lastScene >= 95) {
                    gameSettings.lastScene = 94;
                }
            }
        }
        return instance;
    }

    public final boolean isSoundOn() {
        return soundVolume > 0;
    }

    public final float getSceneScore(int sceneId) {
        if (sceneId < 0 || sceneId >= sceneScores.length) {
            // An out-of-range id returns the same -1 as a missing score.
            return -1;
        } else {
            return sceneScores[sceneId];
        }
    }

    public final boolean isSceneCompleted(int sceneId) {
        float score = getSceneScore(sceneId);
        // Only scores strictly between 0 and 10000 count, so -1, 0 and 10000 or more mean not
        // completed.
        return score > 0 && score < 10000;
    }

    public static int getInputMode() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // Depends only on the platform type and ignores the stored controlMode.
            return 3;
        } else {
            return 1;
        }
    }

    public final void updateTotalDistance(float distance) {
        // Keeps the maximum only; an equal or smaller distance writes nothing, while a larger one
        // is flushed to disk at once.
        if (distance > totalDistance) {
            totalDistance = distance;
            scenePrefs.putFloat("tdi", totalDistance);
            scenePrefs.flush();
        }
    }

}
