/*
 * Tests the skeletal HUD scenes and the race's text provider on level 1's race, which is reached
 * through RaceFinishTest.race. The static helpers, also used by other bike tests, find a slot by
 * its view name. They turn the slot's bone position into screen touches on the GestureHandler. The
 * test holds and releases GAS across frames, loads a toggles scene to check that sibling slots
 * exclude each other, and taps PAUSE. It then resolves text keys in the pause, race and
 * final-stage states.
 */
package game.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

import app.game.input.SceneActor;
import desktop.DesktopRun;
import spine.Slot;

public class SceneTest {
    /** The screen point of the slot's centre. */
    static Vector3 at(SceneActor scene, Slot slot) {
        // Bone world coordinates are relative to the skeleton, so the skeleton's x and y are added
        // before the camera projects the point to screen pixels, with y up.
        return scene.camera.project(new Vector3(scene.skeleton.x + slot.bone.worldX, scene.skeleton.y + slot.bone.worldY, 0));
    }

    static void tap(GestureHandler gestures, SceneActor scene, Slot slot, boolean release) {
        Vector3 p = at(scene, slot);
        // project gives y from the bottom while touches count from the top, hence viewportHeight -
        // y. This assumes the viewport height equals the screen height in pixels.
        int x = (int) p.x, y = (int) (scene.camera.viewportHeight - p.y);
        gestures.touchDown(x, y, 0, 0);
        // With release false the pointer stays down, a held button.
        if (release) gestures.touchUp(x, y, 0, 0);
    }

    static Slot slot(SceneActor scene, String name) {
        for (Slot slot : scene.skeleton.slots) {
            // Slots without a viewState are skipped; the first name match wins, and null means
            // none was found.
            if (slot.viewState != null && name.equals(slot.viewState.name)) return slot;
        }
        return null;
    }

    @Test
    public void scenesTakeTouchesAndShowTheRaceTexts() {
        final Object[] seen = new Object[16];
        DesktopRun.run(null, new DesktopRun.Script() {
            int step;

            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                GameScreen race = RaceFinishTest.race(game);
                if (race == null) {
                    return false;
                }
                Slot gas = slot(race.hudScene, "throttle");
                // the race scene: a held button is a held control over the game's next frames
                if (step++ == 0) {
                    tap(race.gestures, race.hudScene, gas, false);
                    return false;
                } else if (step == 2) {
                    seen[4] = race.throttle;
                    race.gestures.touchUp(0, 0, 0, 0);
                    return false;
                }
                // After the release neither the control nor the slot may still be on; the
                // assertion expects false.
                seen[5] = race.throttle || gas.selected;
                // a scene loads its slots' settings; a toggle slot presses and releases its sibling
                SceneActor toggles = new SceneActor(race.texts, race.sceneAtlas, new AtlasSkin(race.sceneAtlas),
                        "data/scenes/toggles.json", 1334, 750, true, true, SceneActor.Anchor.CENTER);
                Slot sound = slot(toggles, "sound");
                Slot mute = slot(toggles, "mute");
                seen[0] = sound.viewState.type == 7 && "ON".equals(sound.viewState.content);
                // The gesture handler's scene list is reduced to the toggles scene alone, so the
                // taps below reach it rather than the HUD.
                race.gestures.activePointers.clear();
                race.gestures.activePointers.add(toggles);
                tap(race.gestures, toggles, sound, true);
                // Pressing sound and then mute clears the other each time, like radio buttons.
                seen[2] = sound.pressed && !mute.pressed;
                tap(race.gestures, toggles, mute, true);
                seen[3] = mute.pressed && !sound.pressed;
                // a tap on PAUSE is its command
                race.setMenuVisible(false, false);
                tap(race.gestures, race.hudScene, slot(race.hudScene, "pause"), true);
                seen[6] = race.currentMenu == 2 && race.menuScene == race.scenes.get("pause");
                // HudTextProvider: pause menu, race, stage complete on the final level
                seen[7] = race.texts.resolvePath("stagetime") == race.bestTimeText;
                seen[8] = race.texts.resolvePath("bikestatus") == race.percentKey;
                race.setMenuVisible(false, false);
                seen[9] = race.texts.resolvePath("time") == race.scoreText;
                seen[10] = race.texts.resolvePath("pausetitle");
                // Forces the last level (index 94) and menu 5, so the texts switch to their
                // final-stage forms; these statics and Stats.airTime persist for later tests in
                // the same JVM.
                LevelManager.currentLevel = 94;
                race.currentMenu = 5;
                Stats.airTime = 2.5f;
                seen[11] = race.texts.resolvePath("pausetitle");
                seen[12] = race.texts.resolvePath("maptime").startsWith("MAP TIME:");
                seen[13] = race.texts.resolvePath("airtime");
                seen[14] = race.texts.resolvePath("scomplete");
                return true;
            }
        }, 20000);
        assertEquals(true, seen[0]);
        assertEquals(true, seen[2]);
        assertEquals(true, seen[3]);
        assertEquals(true, seen[4]);
        assertEquals(false, seen[5]);
        assertEquals(true, seen[6]);
        assertEquals(true, seen[7]);
        assertEquals(true, seen[8]);
        assertEquals(true, seen[9]);
        assertEquals("STAGE 1", seen[10]);
        assertEquals("FINAL STAGE", seen[11]);
        assertEquals(true, seen[12]);
        assertEquals("Air Time: 2.5s", seen[13]);
        assertEquals("F.STAGE COMPLETE!", seen[14]);
    }
}
