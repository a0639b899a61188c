// Stand-in for the skeletal-animation runtime: reads attachments and animations from scene JSON.
package spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

import attachments.Attachment;
import attachments.RegionAttachment;
import attachments.TextureRegistry;

public class SkeletonLoader {
    public final TextureRegistry registry;
    public float scale = 1;

    public SkeletonLoader(TextureRegistry registry) {
        this.registry = registry;
    }

    /** A region attachment (the only type a scene uses); its region is "path", else its name. */
    public Attachment readAttachment(String name, JsonValue map) {
        name = map.getString("name", name);
        String type = map.getString("type", "region");
        // Other types give null, where the real reader builds mesh, bounding-box and other
        // attachments.
        if (!type.equals("region")) {
            return null;
        }
        RegionAttachment region = registry.newRegionAttachment(name, map.getString("path", name));
        region.x = map.getFloat("x", 0) * scale;
        region.y = map.getFloat("y", 0) * scale;
        region.scaleX = map.getFloat("scaleX", 1);
        region.scaleY = map.getFloat("scaleY", 1);
        region.rotation = map.getFloat("rotation", 0);
        region.width = map.getFloat("width", region.region.getRegionWidth()) * scale;
        region.height = map.getFloat("height", region.region.getRegionHeight()) * scale;
        String color = map.getString("color", null);
        if (color != null) {
            region.color.set(Color.valueOf(color));
        }
        return region;
    }

    public void readAnimation(String name, JsonValue map, SkeletonBuilder data) {
        Animation animation = new Animation(name);
        for (JsonValue bone = map.getChild("bones"); bone != null; bone = bone.next) {
            int index = data.bones.indexOf(data.findBone(bone.name), true);
            if (index == -1) {
                throw new SerializationException("Bone not found: " + bone.name);
            }
            for (JsonValue timeline = bone.child; timeline != null; timeline = timeline.next) {
                // Names other than rotate and translate are read as scale, where the real reader
                // throws on an unknown timeline type.
                int type = timeline.name.equals("rotate") ? Animation.Timeline.ROTATE
                        : timeline.name.equals("translate") ? Animation.Timeline.TRANSLATE : Animation.Timeline.SCALE;
                Animation.Timeline keys = new Animation.Timeline(type, index, timeline.size);
                int i = 0;
                // Any curve on a key is ignored; the real reader also reads stepped and bezier
                // curves.
                for (JsonValue key = timeline.child; key != null; key = key.next, i++) {
                    keys.times[i] = key.getFloat("time");
                    keys.values[i] = type == Animation.Timeline.ROTATE ? new float[]{key.getFloat("angle", 0)}
                            : type == Animation.Timeline.TRANSLATE ? new float[]{key.getFloat("x", 0) * scale, key.getFloat("y", 0) * scale}
                            : new float[]{key.getFloat("x", 1), key.getFloat("y", 1)};
                }
                add(animation, keys);
            }
        }
        for (JsonValue slot = map.getChild("slots"); slot != null; slot = slot.next) {
            int index = data.findSlotIndex(slot.name);
            if (index == -1) {
                throw new SerializationException("Slot not found: " + slot.name);
            }
            for (JsonValue timeline = slot.child; timeline != null; timeline = timeline.next) {
                // Names other than color are read as attachment; the real reader throws on an
                // unknown type.
                boolean color = timeline.name.equals("color");
                Animation.Timeline keys = new Animation.Timeline(color ? Animation.Timeline.COLOR : Animation.Timeline.ATTACHMENT, index, timeline.size);
                int i = 0;
                for (JsonValue key = timeline.child; key != null; key = key.next, i++) {
                    keys.times[i] = key.getFloat("time");
                    if (color) {
                        keys.values[i] = Animation.Timeline.color(key.getString("color"));
                    } else {
                        keys.names[i] = key.getString("name", null);
                    }
                }
                add(animation, keys);
            }
        }
        JsonValue events = map.getChild("events");
        if (events != null) {
            Animation.Timeline keys = new Animation.Timeline(Animation.Timeline.EVENT, -1, map.get("events").size);
            int i = 0;
            for (JsonValue key = events; key != null; key = key.next, i++) {
                Event event = data.findEvent(key.getString("name"));
                if (event == null) {
                    throw new SerializationException("Event not found: " + key.getString("name"));
                }
                SlotEvent fired = new SlotEvent(event, key.getFloat("time"));
                fired.intValue = key.getInt("int", event.intValue);
                fired.floatValue = key.getFloat("float", event.floatValue);
                fired.stringValue = key.getString("string", event.stringValue);
                keys.times[i] = fired.time;
                keys.events[i] = fired;
            }
            add(animation, keys);
        }
        data.animations.add(animation);
    }

    private static void add(Animation animation, Animation.Timeline keys) {
        animation.timelines.add(keys);
        if (keys.times.length > 0) {
            animation.duration = Math.max(animation.duration, keys.times[keys.times.length - 1]);
        }
    }
}
