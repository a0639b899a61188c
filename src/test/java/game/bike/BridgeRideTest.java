package game.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import app.physics.TriggerZone;
import desktop.DesktopRun;

public class BridgeRideTest {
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
    public void theBridgeHoldsUntilTheBikeRidesOntoItAndThenBreaks() {
        final int[] seen = {-1, -1, -1};
        DesktopRun.run(null, new DesktopRun.Script() {
            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                GameScreen race = RaceFinishTest.race(game, 0);
                if (race == null) {
                    return false;
                }
                if (seen[0] < 0) {
                    seen[0] = bridgeJoints(race);
                }
                RaceFinishTest.ride(race);
                float x = race.parts.get("xe").getPosition().x;
                // the bridge spans 46 m to 56 m; the front wheel is 2.5 m ahead of x
                seen[x < 42 ? 1 : 2] = bridgeJoints(race);
                return race.completed || race.crashed || x > 60;
            }
        }, 3000);
        assertEquals(seen[0], seen[1]);
        assertTrue(seen[2] < seen[1]);
    }
}
