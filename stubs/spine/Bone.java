// Stand-in for the skeletal-animation runtime: a bone's setup pose.
package spine;

import com.badlogic.gdx.graphics.Color;

public class Bone {
    public final String name;
    public final Bone parent;
    public float length, x, y, rotation;
    public float scaleX = 1, scaleY = 1;
    public boolean flipX, flipY;
    public boolean inheritScale = true, inheritRotation = true;
    public final Color color = new Color(0.61f, 0.61f, 0.61f, 1);

    /**
     * Accepts a null name; runtime bone data throws.
     */
    public Bone(String name, Bone parent) {
        this.name = name;
        this.parent = parent;
    }
}
