/*
 * Drives the desktop game through a scripted run. Before startup it seeds two level times and last
 * scene 49. The script then clicks RACE, inspects the level grid, scrolls to the start, taps a
 * locked cell and presses Escape. Observed values go into seen and are asserted once run returns.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Test;

import desktop.DesktopRun;
import game.bike.RacerGame;

public class LevelGridTest {
    @Test
    public void gridShowsCompletedOpenAndLockedLevelsScrollsToTheLastPlayedAndKeepsLockedOnesShut() {
        // Slots 0 and 6 hold menu states, 1 to 4 hold button checks, 5 holds the scroll percent
        // and 7 records whether the locked tap started anything.
        final Object[] seen = new Object[8];
        DesktopRun.run(new Runnable() {
            @Override
            public void run() {
                Preferences scenes = Gdx.app.getPreferences("mtrscene");
                scenes.putFloat("scene0", 12.5f);
                scenes.putFloat("scene1", 83.25f);
                scenes.putInteger("last", 49);
                // The seeded values are persisted before the game starts reading them.
                scenes.flush();
            }
        }, new DesktopRun.Script() {
            int step;

            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                // Frames before the menu is shown return without advancing step, so step counts
                // only menu frames.
                if (!DesktopRun.menuShown(game, 3)) {
                    return false;
                }
                MenuScreen menu = (MenuScreen) game.currentScreen;
                // Steps 1 and 4 only advance, which leaves one frame for the previous click or key
                // press to take effect.
                if (step == 0) {
                    DesktopRun.click(menu.menuStage, DesktopRun.button(menu.menuStage.getRoot(), "RACE"));
                } else if (step == 2) {
                    Table grid = (Table) menu.levelScroll.getActor();
                    seen[0] = menu.menuState;
                    // Completed levels show their number and time in the stage-select style; level
                    // 2's 83.25 s reads "1:23.25". Level 3 is open with no time, and no button is
                    // labelled "4".
                    seen[1] = String.valueOf(DesktopRun.button(grid, "1\n0:12.50").getStyle() == menu.skin.get("stage-select", TextButton.TextButtonStyle.class));
                    seen[2] = DesktopRun.button(grid, "2\n1:23.25") != null;
                    seen[3] = DesktopRun.button(grid, "3") != null;
                    seen[4] = DesktopRun.button(grid, "4");
                    seen[5] = menu.levelScroll.getScrollPercentX();
                    menu.levelScroll.setScrollX(0);
                    menu.levelScroll.updateVisualScroll();
                } else if (step == 3) {
                    // a tap on locked level 5 starts nothing
                    DesktopRun.click(menu.menuStage, ((Table) menu.levelScroll.getActor()).getChildren().get(2));
                    // If any of these flags were set, the tap on the locked cell would have begun
                    // loading or picking a level.
                    seen[7] = menu.loading || menu.levelPicked || menu.tapPending;
                    menu.menuStage.keyDown(Input.Keys.ESCAPE);
                } else if (step == 5) {
                    seen[6] = menu.menuState;
                    return true;
                }
                step++;
                return false;
            }
        }, 300);
        // RACE leads to menu state 2, and Escape returns to state 1.
        assertEquals(2, seen[0]);
        assertEquals("true", seen[1]);
        assertEquals(true, seen[2]);
        assertEquals(true, seen[3]);
        assertNull(seen[4]);
        // lastScene 49 scrolls to about the middle: 47 / 94, measured before the pane is laid out.
        assertEquals(47f / 94f, (Float) seen[5], 0.05f);
        assertEquals(1, seen[6]);
        assertEquals(false, seen[7]);
    }
}
