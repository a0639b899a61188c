// Stand-in for the skeletal-animation runtime: keyed bone rotation, translation and scale, slot
// colour and attachment, and events, interpolated linearly between keys.
package spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public class Animation {
    public final String name;
    public final Array<Timeline> timelines = new Array<>();
    public float duration;

    public Animation(String name) {
        this.name = name;
    }

    /** Poses the skeleton at time; events keyed in (lastTime, time] are added to events. */
    public void apply(RenderQueue skeleton, float lastTime, float time, Array<SlotEvent> events) {
        // No loop flag or mix alpha is taken, so each timeline sets its value outright; the real
        // apply can blend by alpha.
        for (Timeline timeline : timelines) {
            timeline.apply(skeleton, lastTime, time, events);
        }
    }

    /** One keyed property: times, and per key the values (or a name, or an event). */
    public static class Timeline {
        public static final int ROTATE = 0, TRANSLATE = 1, SCALE = 2, COLOR = 3, ATTACHMENT = 4, EVENT = 5;
        public final int type;
        public final int index;
        public final float[] times;
        public final float[][] values;
        public final String[] names;
        public final SlotEvent[] events;

        public Timeline(int type, int index, int keys) {
            this.type = type;
            this.index = index;
            times = new float[keys];
            values = new float[keys][];
            names = new String[keys];
            events = new SlotEvent[keys];
        }

        void apply(RenderQueue skeleton, float lastTime, float time, Array<SlotEvent> fired) {
            if (type == EVENT) {
                for (int i = 0; i < times.length; i++) {
                    if (times[i] > lastTime && times[i] <= time || lastTime < 0 && times[i] == 0) fired.add(events[i]);
                }
                return;
            }
            if (time < times[0]) return;
            int key = 0;
            while (key + 1 < times.length && times[key + 1] <= time) key++;
            if (type == ATTACHMENT) {
                Slot slot = skeleton.slots.get(index);
                slot.attachment = skeleton.getAttachment(index, names[key]);
                return;
            }
            float[] v = values[key];
            if (key + 1 < times.length) {
                float t = (time - times[key]) / (times[key + 1] - times[key]);
                float[] next = values[key + 1];
                float[] mixed = new float[v.length];
                // Angles mix straight, not the shorter way round as the real rotate timeline does:
                // keys 350 and 10 pass through 180.
                for (int i = 0; i < v.length; i++) mixed[i] = v[i] + (next[i] - v[i]) * t;
                v = mixed;
            }
            if (type == COLOR) {
                skeleton.slots.get(index).color().set(v[0], v[1], v[2], v[3]);
                return;
            }
            BoneTransform bone = skeleton.bones.get(index);
            if (type == ROTATE) {
                bone.rotation = bone.data.rotation + v[0];
            } else if (type == TRANSLATE) {
                bone.x = bone.data.x + v[0];
                bone.y = bone.data.y + v[1];
            } else {
                bone.scaleX = bone.data.scaleX * v[0];
                bone.scaleY = bone.data.scaleY * v[1];
            }
        }

        static float[] color(String hex) {
            Color c = Color.valueOf(hex);
            return new float[]{c.r, c.g, c.b, c.a};
        }
    }
}
