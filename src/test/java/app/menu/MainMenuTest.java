/*
 * Runs the desktop game until the menu shows, records the volume of the looping menu music, clicks
 * EXIT and checks that the run ends on the very next frame.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import desktop.DesktopRun;
import game.bike.RacerGame;

public class MainMenuTest {
    @Test
    public void menuPlaysMusicAndExitLeavesTheGame() {
        final float[] music = {-1};
        final int[] exitFrame = {-1};
        int last = DesktopRun.run(null, new DesktopRun.Script() {
            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                // The exitFrame guard makes the click happen only once.
                if (exitFrame[0] < 0 && DesktopRun.menuShown(game, 3)) {
                    MenuScreen menu = (MenuScreen) game.currentScreen;
                    if (menu.menuMusic.isPlaying() && menu.menuMusic.isLooping()) {
                        music[0] = menu.menuMusic.getVolume();
                    }
                    DesktopRun.click(menu.menuStage, DesktopRun.button(menu.menuStage.getRoot(), "EXIT"));
                    exitFrame[0] = frame;
                }
                return false;
            }
        }, 300);
        assertEquals(0.6f, music[0], 0.001f);
        // run returns the last frame it ran; that frame must be exactly one after the click.
        assertTrue(exitFrame[0] > 0 && last == exitFrame[0] + 1);
    }
}
