/*
 * Builds one Box2D world with gravity of -10 on y and loads each file into it in the order given.
 * loaders keeps one MapWorldLoader per file at the same index, so tests can read what each map
 * created.
 */
package desktop;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.World;

import app.ui.GameAssets;
import entity.MapObject2;
import entity.MapWorldLoader;

/**
 * Loads maps through GameAssets (the game's TmxMapLoader) into one new world, one loader each.
 */
public final class LevelWorld {
    public final World world;
    public final MapWorldLoader[] loaders;

    public LevelWorld(String... files) {
        // Loads Box2D's native library, which must happen before a World is made.
        Box2D.init();
        world = new World(new Vector2(0, -10), true);
        // Emptied first, so the registry holds only objects from this world.
        MapObject2.registry.clear();
        loaders = new MapWorldLoader[files.length];
        for (int i = 0; i < files.length; i++) {
            GameAssets.getInstance().load(files[i], TiledMap.class);
            // finishLoading blocks until the queued map is loaded, so the get below finds it.
            GameAssets.getInstance().finishLoading();
            loaders[i] = new MapWorldLoader();
            loaders[i].tiledMap = GameAssets.getInstance().get(files[i], TiledMap.class);
            loaders[i].loadWorld(world);
        }
    }
}
