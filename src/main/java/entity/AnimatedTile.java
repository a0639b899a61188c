/*
 * An animated tile that keeps its id in its own public field. getId and setId read and write that
 * field instead of the parent's, so the id is 0 until it is set.
 */
package entity;

import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

/**
 * An animated map tile whose id the map loader sets directly.
 */
public final class AnimatedTile extends AnimatedTiledMapTile {
    public int id;

    public AnimatedTile(IntArray intervals, Array<StaticTiledMapTile> frameTiles) {
        super(intervals, frameTiles);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }
}
