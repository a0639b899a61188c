// Stand-in for the skeletal-animation runtime: a posed skeleton, placed at x, y, that draws its
// slots' regions in slot order.
package spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;

import attachments.Attachment;
import attachments.RegionAttachment;

public class RenderQueue {
    public final SkeletonBuilder data;
    public final Array<BoneTransform> bones = new Array<>();
    public final Array<Slot> slots = new Array<>();
    public float x, y;
    private final Color tint = new Color();

    public RenderQueue(SkeletonBuilder data) {
        this.data = data;
        for (Bone bone : data.bones) {
            BoneTransform parent = bone.parent == null ? null : bones.get(data.bones.indexOf(bone.parent, true));
            bones.add(new BoneTransform(bone, parent));
        }
        for (int i = 0; i < data.slots.size; i++) {
            SlotData slot = data.slots.get(i);
            slots.add(new Slot(slot, bones.get(data.bones.indexOf(slot.boneData, true)), this, i));
        }
        update();
    }

    /** The default skin's attachment of that name for the slot, or null. */
    public Attachment getAttachment(int slotIndex, String name) {
        return name == null || data.defaultSkin == null ? null : data.defaultSkin.getAttachment(slotIndex, name);
    }

    public void setToSetupPose() {
        for (BoneTransform bone : bones) bone.setToSetupPose();
        for (Slot slot : slots) slot.setToSetupPose();
    }

    /** Works out every bone's world transform; parents come before their children. */
    public void update() {
        // No IK constraint is applied, unlike the real skeleton update; bones keep only their own
        // pose.
        for (BoneTransform bone : bones) bone.updateWorldTransform();
    }

    public void draw(Batch batch) {
        tint.set(batch.getColor());
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        for (Slot slot : slots) {
            // Only region attachments are drawn; the real renderer also draws meshes.
            if (!(slot.attachment instanceof RegionAttachment)) continue;
            RegionAttachment region = (RegionAttachment) slot.attachment;
            BoneTransform bone = slot.bone;
            float cx = x + bone.worldX + bone.a * region.x + bone.b * region.y;
            float cy = y + bone.worldY + bone.c * region.x + bone.d * region.y;
            batch.setBlendFunction(slot.data.blendMode.source, slot.data.blendMode.dest);
            batch.setColor(tint.r * slot.color().r * region.color.r, tint.g * slot.color().g * region.color.g,
                    tint.b * slot.color().b * region.color.b, tint.a * slot.color().a * region.color.a);
            float w = region.width, h = region.height;
            batch.draw(region.region, cx - w / 2, cy - h / 2, w / 2, h / 2, w, h,
                    bone.worldScaleX * region.scaleX, bone.worldScaleY * region.scaleY, bone.worldRotation + region.rotation);
        }
        batch.setColor(tint);
        batch.setBlendFunction(src, dst);
    }
}
