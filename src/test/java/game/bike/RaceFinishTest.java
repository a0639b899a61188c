/*
 * Holds the shared steps that the bike tests use to reach and ride a race. Its test rides level 1
 * to the finish. It waits for 3 s of race time, then drives with GAS while checking that the
 * bridge's trigger joints are all still there. On the end screen it compares the shown time with
 * the stored best and presses MENU. It then checks that level 2 is open in the grid.
 */
package game.bike;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import app.menu.GameSettings;
import app.menu.MenuScreen;
import app.physics.TriggerZone;
import desktop.DesktopRun;
import spine.Slot;

public class RaceFinishTest {
    /**
     * Frames on the level grid since RACE was pressed; static, so it is shared by every test that
     * calls race.
     */
    private static int gridFrames;

    /** Reaches level 1's race as a player does: RACE, level 1 in the grid, RacerGame's switch. */
    static GameScreen race(RacerGame game) {
        if (game.currentScreen instanceof GameScreen) {
            return (GameScreen) game.currentScreen;
        }
        if (DesktopRun.menuShown(game, 3)) {
            MenuScreen menu = (MenuScreen) game.currentScreen;
            if (menu.menuState != 2) {
                DesktopRun.click(menu.menuStage, DesktopRun.button(menu.menuStage.getRoot(), "RACE"));
                gridFrames = 0;
            } else if (++gridFrames == 2) {
                DesktopRun.click(menu.menuStage, DesktopRun.button((Table) menu.levelScroll.getActor(), "1"));
            }
        }
        return null;
    }

    /** A finger on GAS, lifted while the bike rears up on its back wheel (or, with hold, kept down). */
    static void ride(GameScreen race, boolean hold) {
        // Each frame keeps a finger on GAS. The finger is lifted only while the bike rears: no
        // front contacts and 'xe' tilted above 0.1 rad, about 5.7°. With hold, the rearing check
        // is skipped, so the throttle stays down.
        Slot gas = SceneTest.slot(race.hudScene, "throttle");
        boolean rearing = !hold && race.frontContacts == 0 && race.parts.get("xe").getAngle() > 0.1f;
        if (!rearing && !gas.selected) {
            SceneTest.tap(race.gestures, race.hudScene, gas, false);
        } else if (rearing && gas.selected) {
            race.gestures.touchUp(0, 0, 0, 0);
        }
    }

    /**
     * Counts joints whose user data is a TriggerZone, the same count that LevelLoadTest takes.
     */
    static int bridgeJoints(GameScreen race) {
        Array<Joint> joints = new Array<>();
        race.world.getJoints(joints);
        int count = 0;
        for (Joint joint : joints) {
            if (joint.getUserData() instanceof TriggerZone) count++;
        }
        return count;
    }

    @Test
    public void levelOneRiddenAfterAWaitKeepsItsBridgeStoresItsTimeAndOpensLevelTwo() {
        final Object[] seen = new Object[6];
        DesktopRun.run(null, new DesktopRun.Script() {
            int after;

            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                // seen[3] is set only after MENU was pressed on the end screen, so from here on
                // the script works on the main menu.
                if (seen[3] != null) {
                    // back in the menu: RACE shows the grid, with level 2 open
                    if (DesktopRun.menuShown(game, 3)) {
                        MenuScreen menu = (MenuScreen) game.currentScreen;
                        if (menu.menuState != 2) {
                            DesktopRun.click(menu.menuStage, DesktopRun.button(menu.menuStage.getRoot(), "RACE"));
                        } else {
                            seen[4] = DesktopRun.button((Table) menu.levelScroll.getActor(), "2") != null;
                            return true;
                        }
                    }
                    return false;
                }
                GameScreen race = race(game);
                if (race == null) {
                    return false;
                }
                // Taken on the first race frame, before any riding, as the baseline for seen[1].
                if (seen[0] == null) {
                    seen[0] = bridgeJoints(race);
                }
                // No input for the first 3 s of race time: the wait in the test's name.
                if (race.raceTime < 3) {
                    return false;
                }
                if (!race.completed) {
                    // Retaken every riding frame, so it ends as the count just before the finish.
                    seen[1] = bridgeJoints(race);
                    ride(race, false);
                    // A crash ends the run early and leaves seen[2] and seen[3] null, so the
                    // assertions below fail.
                    return race.crashed;
                }
                if (++after == 3) {
                    seen[2] = race.raceTime;
                    // 'scene0' holds level 1's best time; -1 means it was never stored.
                    seen[3] = GameSettings.getInstance().scenePrefs.getFloat("scene0", -1);
                    DesktopRun.click(race.stage, DesktopRun.button(race.stage.getRoot(), "MENU"));
                }
                return false;
            }
        }, 20000);
        assertEquals(seen[0], seen[1]);
        assertEquals((Float) seen[2], (Float) seen[3], 0.001f);
        assertEquals(true, seen[4]);
    }
}
