// Stand-in for the skeletal-animation runtime: makes region attachments from an atlas.
package attachments;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class TextureRegistry {
    public final TextureAtlas atlas;

    public TextureRegistry(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    /** An attachment showing the atlas region named path; the region must exist. */
    public RegionAttachment newRegionAttachment(String name, String path) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(path);
        if (region == null) {
            throw new RuntimeException("Region not found in atlas: " + path);
        }
        RegionAttachment attachment = new RegionAttachment(name);
        attachment.region = region;
        return attachment;
    }
}
