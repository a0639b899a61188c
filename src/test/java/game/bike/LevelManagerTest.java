/*
 * Checks LevelManager's mapping from a level index to a map file and a slope. Also checks that
 * only a selection whose map exists is saved as 'last' in the 'mtrscene' preferences. Runs
 * headless, because it needs only files and preferences.
 */
package game.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.BeforeClass;
import org.junit.Test;

import desktop.Headless;

public class LevelManagerTest {
    @BeforeClass
    public static void app() {
        // Runs once per class, so Gdx.app and Gdx.files exist before LevelManager uses them.
        Headless.start();
    }

    private static void assertLevel(int index, String map, float slope) {
        LevelManager.selectLevel(index);
        assertEquals("graphic/hi/" + map, LevelManager.levelSpec);
        assertEquals(slope, LevelManager.levelSlope, 0.0001f);
    }

    @Test
    public void levelIndexGivesMapFileAndSlope() {
        // Indices 0 to 4 are maps0, and 5 to 19 step through maps1 to maps3 in fives. Index 20
        // goes on to maps1/map6, and later indices raise the slope: 35 gives 1.15 and 94 gives
        // 1.3.
        assertLevel(0, "maps0/map1.bin", 1f);
        assertLevel(4, "maps0/map5.bin", 1f);
        assertLevel(5, "maps1/map1.bin", 1f);
        assertLevel(14, "maps2/map5.bin", 1f);
        assertLevel(19, "maps3/map5.bin", 1f);
        assertLevel(20, "maps1/map6.bin", 1f);
        assertLevel(35, "maps1/map1.bin", 1.15f);
        assertLevel(94, "maps3/map10.bin", 1.3f);
    }

    @Test
    public void onlyALevelWhoseMapExistsIsStoredAsTheLastOne() {
        assertTrue(LevelManager.selectLevel(3));
        assertEquals(3, Gdx.app.getPreferences("mtrscene").getInteger("last", -1));
        // -1 has no map, so selectLevel returns false. levelSpec still changes to map0.bin, but
        // 'last' stays 3.
        assertFalse(LevelManager.selectLevel(-1));
        assertEquals("graphic/hi/maps0/map0.bin", LevelManager.levelSpec);
        assertEquals(3, Gdx.app.getPreferences("mtrscene").getInteger("last", -1));
    }
}
