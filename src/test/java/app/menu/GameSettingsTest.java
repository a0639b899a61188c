/*
 * Unit tests for GameSettings on a headless backend. Each test clears the "mtrscene" preferences
 * and nulls the cached singleton, so getInstance rebuilds from freshly stored data. Scores are
 * stored under "scene<n>", the last scene under "last" and the total distance under "tdi".
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import desktop.Headless;

public class GameSettingsTest {
    Preferences scenes;

    @BeforeClass
    public static void app() {
        // The headless backend starts once per class, so Gdx.app preferences exist before any test
        // runs.
        Headless.start();
    }

    @Before
    public void fresh() {
        // Dropping the singleton forces the next getInstance to reread preferences; without it,
        // state from an earlier test would carry over.
        GameSettings.instance = null;
        scenes = Gdx.app.getPreferences("mtrscene");
        scenes.clear();
    }

    @Test
    public void onlyScoresBetweenZeroAnd10000CountAsCompleted() {
        scenes.putFloat("scene0", 20f);
        scenes.putFloat("scene1", 0f);
        scenes.putFloat("scene2", 10000f);
        // Both bounds are exclusive: 0 and 10000 do not count, while 20 and 9999.5, just under the
        // upper bound, do.
        scenes.putFloat("scene3", 9999.5f);
        GameSettings settings = GameSettings.getInstance();
        assertTrue(settings.isSceneCompleted(0));
        assertFalse(settings.isSceneCompleted(1));
        assertFalse(settings.isSceneCompleted(2));
        assertTrue(settings.isSceneCompleted(3));
        assertFalse(settings.isSceneCompleted(4));
        // Indices outside the stored range, such as -1 or 95, answer false without throwing, and
        // scene 95 reports a score of -1.
        assertFalse(settings.isSceneCompleted(-1));
        assertFalse(settings.isSceneCompleted(95));
        assertEquals(-1f, settings.getSceneScore(95), 0f);
    }

    @Test
    public void withNoStoredLastSceneTheOneBeforeTheFirstUncompletedIsUsed() {
        // With no preferences the answer is 0. With scenes 0 to 6 completed, the first uncompleted
        // one is 7, so 6 is used. A stored "last" of 2 overrides both.
        assertEquals(0, GameSettings.getInstance().lastScene);
        GameSettings.instance = null;
        for (int i = 0; i < 7; i++) {
            scenes.putFloat("scene" + i, 30f);
        }
        assertEquals(6, GameSettings.getInstance().lastScene);
        GameSettings.instance = null;
        scenes.putInteger("last", 2);
        assertEquals(2, GameSettings.getInstance().lastScene);
    }

    @Test
    public void totalDistanceKeepsItsMaximumAndStoresIt() {
        GameSettings settings = GameSettings.getInstance();
        settings.updateTotalDistance(120f);
        // The smaller distance of 80 leaves both the field and the stored "tdi" at the earlier
        // maximum of 120.
        settings.updateTotalDistance(80f);
        assertEquals(120f, settings.totalDistance, 0f);
        assertEquals(120f, scenes.getFloat("tdi"), 0f);
    }
}
