package game.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;

import org.junit.Test;

import app.menu.GameSettings;
import desktop.DesktopRun;

public class RaceFinishTest {
    /** Starts the race on the given level as the menu does, once the menu is up. */
    static GameScreen race(RacerGame game, int level) {
        if (DesktopRun.menuShown(game, 2) && game.nextScreenId != 7) {
            LevelManager.selectLevel(level);
            game.currentScreen.dispose();
            game.currentScreen = new GameScreen(null, game.batch, game.stage, true);
            game.nextScreenId = 7;
            game.setScreen(game.currentScreen);
        }
        return game.currentScreen instanceof GameScreen ? (GameScreen) game.currentScreen : null;
    }

    /** Throttle held, leaning against the bike's tilt: eight steps of 1/60 s. */
    static void ride(GameScreen race) {
        for (int i = 0; i < 8 && !race.completed && !race.crashed; i++) {
            Body bike = race.parts.get("xe");
            race.holdThrottle = true;
            race.holdLean = -MathUtils.clamp(2 * bike.getAngle() + 0.5f * bike.getAngularVelocity(), -1, 1);
            race.updateStage(1 / 60f);
        }
    }

    @Test
    public void aRiddenLevelKeepsItsBestTimeAndOpensTheNext() {
        final Object[] seen = new Object[6];
        DesktopRun.run(null, new DesktopRun.Script() {
            int after = -1;

            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                GameScreen race = race(game, 1);
                if (race == null) {
                    return false;
                }
                if (!race.completed && after < 0) {
                    ride(race);
                    return race.crashed;
                }
                GameSettings settings = GameSettings.getInstance();
                if (++after == 3) {
                    seen[0] = race.raceTime;
                    seen[1] = settings.scenePrefs.getFloat("scene1", -1);
                    seen[2] = settings.isSceneCompleted(1) && !settings.isSceneCompleted(2);
                    seen[3] = race.currentMenu;
                    DesktopRun.click(race.stage, DesktopRun.button(race.stage.getRoot(), "RESTART"));
                } else if (after == 5) {
                    seen[4] = settings.scenePrefs.getFloat("tdi", 0);
                    seen[5] = !race.completed && race.raceTime < 1;
                    return true;
                }
                return false;
            }
        }, 3000);
        assertEquals((Float) seen[0], (Float) seen[1], 0.001f);
        assertEquals(true, seen[2]);
        assertEquals(5, seen[3]);
        assertTrue((Float) seen[4] > 100);
        assertEquals(true, seen[5]);
    }
}
