// Stand-in for the skeletal-animation runtime: an IK constraint as the scene file declares it.
package spine;

import com.badlogic.gdx.utils.Array;

public class IkConstraint {
    public final String name;
    public final Array<Bone> bones = new Array<>();
    public Bone target;
    public int bendDirection = 1;
    public float mix = 1;

    public IkConstraint(String name) {
        this.name = name;
    }
}
