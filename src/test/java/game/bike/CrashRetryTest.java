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
            int after = -1;

            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                GameScreen race = RaceFinishTest.race(game, 0);
                if (race == null) {
                    return false;
                }
                if (race.currentMenu == 0 && after < 0) {
                    // full throttle leaning back: the bike goes over
                    race.holdThrottle = true;
                    race.holdLean = 1;
                    race.updateStage(1 / 30f);
                    return false;
                }
                if (++after == 2) {
                    seen[0] = race.dead2 && race.gameOver2;
                    seen[1] = GameSettings.getInstance().scenePrefs.getInteger("tde", 0);
                    race.holdLean = 0;
                    race.holdThrottle = false;
                    DesktopRun.click(race.stage, DesktopRun.button(race.stage.getRoot(), "RETRY"));
                } else if (after == 4) {
                    seen[2] = race.crashed || race.currentMenu != 0;
                    seen[3] = race.attempts;
                    return true;
                }
                return false;
            }
        }, 3000);
        assertEquals(true, seen[0]);
        assertEquals(1, seen[1]);
        assertEquals(false, seen[2]);
        assertEquals(2, seen[3]);
    }
}
