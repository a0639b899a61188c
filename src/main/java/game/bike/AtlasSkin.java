package game.bike;

import attachments.TextureRegistry;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * A {@link TextureRegistry} created from a libGDX {@link TextureAtlas}.
 */
public final class AtlasSkin extends TextureRegistry {
    /**
     * Hands the atlas straight to the registry and adds no setup of its own.
     */
    public AtlasSkin(TextureAtlas atlas) {
        super(atlas);
    }
}
