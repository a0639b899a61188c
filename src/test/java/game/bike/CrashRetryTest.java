/*
 * Rides level 1 with GAS held down until the bike crashes. It then checks that the crash menu is
 * up and that the stored death count is 1. Finally it presses RETRY and checks that the race is
 * running again with attempts at 2.
 */
package game.bike;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.menu.GameSettings;
import desktop.DesktopRun;

public class CrashRetryTest {
    @Test
    public void aCrashCountsADeathAndRetryStartsTheLevelAgain() {
        final Object[] seen = new Object[5];
        DesktopRun.run(null, new DesktopRun.Script() {
            // Stays -1 while riding. Once currentMenu leaves 0 it counts frames, checking the
            // crash at 2 and ending the run at 4.
            int after = -1;

            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                GameScreen race = RaceFinishTest.race(game);
                if (race == null) {
                    return false;
                }
                if (race.currentMenu == 0 && after < 0) {
                    // GAS held down and never eased off: the bike goes over
                    RaceFinishTest.ride(race, true);
                    return false;
                }
                if (++after == 2) {
                    seen[0] = race.crashed && race.crashMenuShown;
                    // 'tde' is read from the scene preferences; because each run starts with fresh
                    // preferences, 1 means exactly this crash.
                    seen[1] = GameSettings.getInstance().scenePrefs.getInteger("tde", 0);
                    // Lifts the finger still held on GAS before pressing RETRY.
                    race.gestures.touchUp(0, 0, 0, 0);
                    DesktopRun.click(race.stage, DesktopRun.button(race.stage.getRoot(), "RETRY"));
                } else if (after == 4) {
                    seen[2] = race.crashed || race.currentMenu != 0;
                    seen[3] = race.attempts;
                    return true;
                }
                return false;
            }
        }, 20000);
        assertEquals(true, seen[0]);
        assertEquals(1, seen[1]);
        assertEquals(false, seen[2]);
        assertEquals(2, seen[3]);
    }
}
