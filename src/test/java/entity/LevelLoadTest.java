package entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import app.physics.TriggerZone;
import desktop.DesktopRun;
import desktop.LevelWorld;
import game.bike.LevelManager;
import game.bike.RacerGame;

public class LevelLoadTest {
    @Test
    public void levelAndRiderLoadIntoAWorldWithWhatTheyDeclareAndStep() {
        final Object[] seen = new Object[10];
        DesktopRun.run(null, new DesktopRun.Script() {
            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                if (!DesktopRun.menuShown(game, 1)) {
                    return false;
                }
                LevelManager.selectLevel(0);
                LevelWorld race = new LevelWorld(LevelManager.levelSpec, LevelManager.racerPath);
                MapWorldLoader level = race.loaders[0];
                MapWorldLoader rider = race.loaders[1];
                seen[0] = level.bodiesByName.containsKey("ground") && level.bodiesByName.containsKey("coin10");
                seen[1] = level.lightsByName.size;
                seen[2] = level.effects.size;
                int zones = 0;
                Array<Joint> joints = new Array<>();
                race.world.getJoints(joints);
                for (Joint joint : joints) {
                    if (joint.getUserData() instanceof TriggerZone) zones++;
                }
                seen[3] = zones;
                seen[4] = MapObject2.getObject(level.bodiesByName.get("water")).water.samples.size;
                int named = 0;
                for (String name : LevelManager.jointNames) {
                    if (rider.jointsByName.containsKey(name)) named++;
                }
                seen[5] = named;
                // the far hills: a CSV tile layer, bottom row filled, top row empty
                TiledMapTileLayer hills = (TiledMapTileLayer) level.tiledMap.getLayers().get("hills");
                seen[8] = hills.getCell(0, 0) != null && hills.getCell(0, 11) == null && "3".equals(hills.getProperties().get("slowFactorX"));
                // one draw layer: the draw order still holds the level's objects
                seen[6] = MapObject2.allObjects.size > 0;
                Body bike = rider.bodiesByName.get("xe");
                for (int i = 0; i < 60; i++) {
                    MapObject2.updateAll(-100, -100, 100, -100, -100, 100, 100, 1 / 60f);
                    race.world.step(1 / 60f, 6, 2);
                }
                // the bike settles on the ground (4 m) instead of falling through it
                seen[7] = bike.getPosition().y < 4.3f && bike.getPosition().y > 3.5f;
                return true;
            }
        }, 300);
        assertEquals(true, seen[0]);
        assertEquals(1, seen[1]);
        assertEquals(1, seen[2]);
        assertEquals(7, seen[3]);
        assertTrue((Integer) seen[4] > 10);
        assertEquals(4, seen[5]);
        assertEquals(true, seen[6]);
        assertEquals(true, seen[7]);
        assertEquals(true, seen[8]);
    }
}
