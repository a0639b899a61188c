/*
 * Starts the game and checks that the very first frame shows the loading text. It then waits for
 * the first menu frame after loading and checks for the main menu state (1) with its table on the
 * stage. The run ends there, or after 600 frames.
 */
package game.bike;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.menu.MenuScreen;
import desktop.DesktopRun;

public class RacerGameTest {
    @Test
    public void startShowsLoadingThenMainMenu() {
        final boolean[] loadingShown = {false};
        final boolean[] menuShown = {false};
        DesktopRun.run(null, new DesktopRun.Script() {
            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                if (frame == 1) {
                    // Only frame 1 is checked, so assets must still be loading when the first
                    // frame is drawn.
                    loadingShown[0] = game.isLoading && "LOADING...".equals(game.loadingText);
                }
                if (!game.isLoading && game.currentScreen instanceof MenuScreen) {
                    MenuScreen menu = (MenuScreen) game.currentScreen;
                    menuShown[0] = menu.menuState == 1 && menu.menuStage.getActors().contains(menu.menuTable, true);
                    return true;
                }
                return false;
            }
        }, 600);
        assertTrue(loadingShown[0]);
        assertTrue(menuShown[0]);
    }
}
