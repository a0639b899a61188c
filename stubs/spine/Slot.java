// Stand-in for the skeletal-animation runtime: a slot of a skeleton, with the UI state the scene
// gives it (viewState, selected while touched, pressed for a toggled check button).
package spine;

import com.badlogic.gdx.graphics.Color;

import app.game.input.ViewState;
import attachments.Attachment;

public class Slot {
    public final SlotData data;
    public final BoneTransform bone;
    public final RenderQueue skeleton;
    public final int index;
    public Attachment attachment;
    public ViewState viewState;
    public boolean selected;
    public boolean pressed;
    private final Color color = new Color();

    public Slot(SlotData data, BoneTransform bone, RenderQueue skeleton, int index) {
        this.data = data;
        this.bone = bone;
        this.skeleton = skeleton;
        this.index = index;
        setToSetupPose();
    }

    public Color color() {
        return color;
    }

    public void setToSetupPose() {
        color.set(data.color);
        attachment = skeleton.getAttachment(index, data.attachmentName);
    }
}
