/*
 * Builds level 0's physics world outside the running game and finds the dynamic bridge planks,
 * whose joints carry a TriggerZone. It takes the middle plank and checks that two seconds under
 * its own weight never break the joint, while a heavy downward push does.
 */
package app.physics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import desktop.DesktopRun;
import desktop.LevelWorld;
import entity.MapObject2;
import game.bike.LevelManager;
import game.bike.RacerGame;

public class BreakableJointTest {
    @Test
    public void aBridgeJointHoldsItsOwnWeightAndBreaksUnderLoad() {
        final boolean[] seen = new boolean[2];
        DesktopRun.run(null, new DesktopRun.Script() {
            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                // This test needs only the loaded game, not the visible menu, so it waits for
                // menuShown(game, 1) and then finishes in that single frame.
                if (!DesktopRun.menuShown(game, 1)) {
                    return false;
                }
                LevelManager.selectLevel(0);
                LevelWorld level = new LevelWorld(LevelManager.levelSpec);
                Array<Joint> joints = new Array<>();
                level.world.getJoints(joints);
                Array<Joint> planks = new Array<>();
                for (Joint joint : joints) {
                    // Only joints with a TriggerZone and a dynamic body A count as planks; the
                    // other joints in the world are ignored.
                    if (joint.getUserData() instanceof TriggerZone && joint.getBodyA().getType() == BodyDef.BodyType.DynamicBody) {
                        planks.add(joint);
                    }
                }
                // Planks are sorted by anchor x, so index size / 2 is the middle one; for 7 planks
                // that is index 3.
                planks.sort((a, b) -> Float.compare(a.getAnchorA().x, b.getAnchorA().x));
                Joint middle = planks.get(planks.size / 2);
                TriggerZone zone = (TriggerZone) middle.getUserData();
                // 120 steps of 1/60 s make two seconds of settling under gravity alone; |= records
                // any break seen along the way.
                for (int i = 0; i < 120; i++) {
                    MapObject2.updateAll(-100, -100, 100, -100, -100, 100, 100, 1 / 60f);
                    level.world.step(1 / 60f, 6, 2);
                    seen[0] |= zone.breaks(middle, 60);
                }
                for (int i = 0; i < 10; i++) {
                    // A 5000 downward force on the plank body over 10 steps must make breaks
                    // report true at least once.
                    middle.getBodyA().applyForceToCenter(0, -5000, true);
                    level.world.step(1 / 60f, 6, 2);
                    seen[1] |= zone.breaks(middle, 60);
                }
                return true;
            }
        }, 300);
        assertFalse(seen[0]);
        assertTrue(seen[1]);
    }
}
