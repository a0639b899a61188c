/*
 * Integration tests that start the real game and wait for its main menu, which means loading has
 * finished. They then load maps into a fresh LevelWorld and check what the map loader builds:
 * named bodies, lights, effects, trigger joints, water samples, rider joints and tile layers. They
 * also check how objects behave under MapObject2.updateAll and world steps. Each script does all
 * its work in a single frame and returns true. Its results go into a seen array that is asserted
 * after run returns.
 */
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
        // Filled inside the frame and asserted after the window closes; a slot that is never
        // filled stays null and fails its assertion.
        final Object[] seen = new Object[10];
        DesktopRun.run(null, new DesktopRun.Script() {
            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                // Work starts only once the menu has been drawn after loading.
                if (!DesktopRun.menuShown(game, 1)) {
                    return false;
                }
                LevelManager.selectLevel(0);
                // selectLevel(0) sets levelSpec to the first level's map; the rider map is loaded
                // second into the same world, so loaders[1] is the rider.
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
                    // Only joints whose user data is a TriggerZone are counted; the assertion
                    // below expects 7 for this level.
                    if (joint.getUserData() instanceof TriggerZone) zones++;
                }
                seen[3] = zones;
                seen[4] = MapObject2.getObject(level.bodiesByName.get("water")).water.samples.size;
                int named = 0;
                // Counts how many of the joint names that LevelManager lists exist on the rider;
                // all 4 must be present.
                for (String name : LevelManager.jointNames) {
                    if (rider.jointsByName.containsKey(name)) named++;
                }
                seen[5] = named;
                // the far hills: a CSV tile layer, bottom row filled, top row empty
                TiledMapTileLayer hills = (TiledMapTileLayer) level.tiledMap.getLayers().get("hills");
                // libGDX tile layers count y from the bottom, so cell (0,0) is in the bottom row;
                // the property is compared as the text "3", not as a number.
                seen[8] = hills.getCell(0, 0) != null && hills.getCell(0, 11) == null && "3".equals(hills.getProperties().get("slowFactorX"));
                // one draw layer: the draw order still holds the level's objects
                seen[6] = MapObject2.allObjects.size > 0;
                Body bike = rider.bodiesByName.get("xe");
                for (int i = 0; i < 60; i++) {
                    // Each of the 60 steps of 1/60 s updates every object before the physics step,
                    // one simulated second in total.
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
    @Test
    public void mapFormsTheLoaderTakesAndObjectsStayLive() {
        final Object[] seen = new Object[4];
        DesktopRun.run(null, new DesktopRun.Script() {
            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                if (!DesktopRun.menuShown(game, 1)) {
                    return false;
                }
                // a map with no properties takes the same-named atlas beside it
                seen[0] = new LevelWorld("graphic/hi/level.bin").loaders[0].tiledMap.getLayers().get("ground") != null;
                // its atlas given as element text, and a joint of an unknown type, load
                MapWorldLoader level = new LevelWorld("graphic/hi/test/map.bin").loaders[0];
                // the rope names the bridge only as bodyB and hangs from it
                int ropeLinks = 0;
                // Fails with a NullPointerException if the map has no chain named bridge; counts
                // only the children whose names start with rope.
                for (MapObject2 child : level.chainsByName.get("bridge").children) {
                    if (child.name.startsWith("rope")) ropeLinks++;
                }
                seen[1] = ropeLinks;
                // the boxes welded 10 m apart, one above the other, are one group; the update
                // area's bottom edge lies between them and the upper box stays live
                MapObject2 high = MapObject2.getObject(level.bodiesByName.get("high"));
                // the keepActive box's one-shot particle plays through while the box stays in view
                LevelObject dust = MapObject2.getObject(level.bodiesByName.get("lamp")).particleList.first();
                for (int i = 0; i < 120; i++) {
                    // 120 frames, or two seconds at 1/60 s; the particle is advanced by hand
                    // alongside updateAll, because nothing else updates it here.
                    MapObject2.updateAll(0, 18, 40, 0, 18, 40, 30, 1 / 60f);
                    dust.update(1 / 60f);
                }
                seen[2] = high.body.isActive();
                seen[3] = dust.active;
                return true;
            }
        }, 300);
        assertEquals(true, seen[0]);
        assertEquals(5, seen[1]);
        assertEquals(true, seen[2]);
        assertEquals(false, seen[3]);
    }
}
