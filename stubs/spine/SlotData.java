// Stand-in for the skeletal-animation runtime: a slot's setup pose.
package spine;

import com.badlogic.gdx.graphics.Color;

public class SlotData {
    public final String name;
    public final Bone boneData;
    public final Color color = new Color(1, 1, 1, 1);
    public String attachmentName;
    public BlendMode blendMode = BlendMode.normal;

    public SlotData(String name, Bone boneData) {
        this.name = name;
        this.boneData = boneData;
    }
}
