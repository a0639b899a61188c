// Stand-in for the skeletal-animation runtime: everything a scene file declares.
package spine;

import com.badlogic.gdx.utils.Array;

public class SkeletonBuilder {
    public String name;
    public final Array<Bone> bones = new Array<>();
    public final Array<SlotData> slots = new Array<>();
    public final Array<Skin2> skins = new Array<>();
    public Skin2 defaultSkin;
    public final Array<Event> events = new Array<>();
    public final Array<Animation> animations = new Array<>();
    public final Array<IkConstraint> ikConstraints = new Array<>();

    public Bone findBone(String name) {
        // A null name just finds nothing; the real lookups throw IllegalArgumentException.
        for (Bone bone : bones) {
            if (bone.name.equals(name)) return bone;
        }
        return null;
    }

    public int findSlotIndex(String name) {
        for (int i = 0; i < slots.size; i++) {
            if (slots.get(i).name.equals(name)) return i;
        }
        return -1;
    }

    public Event findEvent(String name) {
        for (Event event : events) {
            if (event.name.equals(name)) return event;
        }
        return null;
    }

    public Animation findAnimation(String name) {
        for (Animation animation : animations) {
            if (animation.name.equals(name)) return animation;
        }
        return null;
    }
}
