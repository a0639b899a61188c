/*
 * Carries one final AssetManager reference. The manager is shared and is not disposed through this
 * holder.
 */
package entity;

import com.badlogic.gdx.assets.AssetManager;

/**
 * The asset manager a map's tilesets take their atlases from.
 */
public final class AtlasAssetContext {
    public final AssetManager manager;

    public AtlasAssetContext(AssetManager manager) {
        this.manager = manager;
    }
}
