/*
 * Runs the game, opens the level list from the menu and clicks level 1. It checks that loading and
 * picking start at once with menu id 7 and the level spec set, and that a GameScreen eventually
 * replaces the menu within 600 frames.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;

import desktop.DesktopRun;
import game.bike.GameScreen;
import game.bike.LevelManager;
import game.bike.RacerGame;

public class PickLevelTest {
    @Test
    public void pickingALevelShowsLoadingThenStartsTheRace() {
        final Object[] seen = new Object[4];
        DesktopRun.run(null, new DesktopRun.Script() {
            int step;

            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                if (game.currentScreen instanceof GameScreen) {
                    seen[3] = true;
                    return true;
                }
                // From step 3 on, the script keeps counting even if menuShown stops holding while
                // the level loads; the cast is only reached while the menu is still current.
                if (step >= 3 || DesktopRun.menuShown(game, 3)) {
                    MenuScreen menu = (MenuScreen) game.currentScreen;
                    if (step == 0) {
                        DesktopRun.click(menu.menuStage, DesktopRun.button(menu.menuStage.getRoot(), "RACE"));
                    } else if (step == 2) {
                        DesktopRun.click(menu.menuStage, DesktopRun.button((Table) menu.levelScroll.getActor(), "1"));
                        // These values are read right after the click, before any further frame
                        // runs.
                        seen[0] = menu.loading && menu.levelPicked;
                        seen[1] = menu.getId();
                        seen[2] = LevelManager.levelSpec;
                    }
                    step++;
                }
                return false;
            }
        }, 600);
        assertEquals(true, seen[0]);
        assertEquals(7, seen[1]);
        // Level 1 maps to the first spec file, map1.bin.
        assertEquals("graphic/hi/maps0/map1.bin", seen[2]);
        assertTrue(seen[3] != null);
    }
}
