// Stand-in for the skeletal-animation runtime: an atlas region placed relative to its bone.
package attachments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RegionAttachment extends Attachment {
    public TextureRegion region;
    public float x, y, rotation, width, height;
    public float scaleX = 1, scaleY = 1;
    public final Color color = new Color(1, 1, 1, 1);

    public RegionAttachment(String name) {
        super(name);
    }
}
