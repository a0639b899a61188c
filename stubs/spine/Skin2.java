// Stand-in for the skeletal-animation runtime: attachments by slot index and name.
package spine;

import com.badlogic.gdx.utils.ObjectMap;

import attachments.Attachment;

public class Skin2 {
    public final String name;
    private final ObjectMap<String, Attachment> attachments = new ObjectMap<>();

    public Skin2(String name) {
        this.name = name;
    }

    /**
     * Unlike the runtime's Skin, accepts null attachments without throwing.
     */
    public void addAttachment(int slotIndex, String name, Attachment attachment) {
        attachments.put(slotIndex + ":" + name, attachment);
    }

    public Attachment getAttachment(int slotIndex, String name) {
        return attachments.get(slotIndex + ":" + name);
    }
}
