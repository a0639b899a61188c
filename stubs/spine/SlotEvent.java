// Stand-in for the skeletal-animation runtime: an event fired at a key of an animation.
package spine;

public class SlotEvent {
    public final Event data;
    public final float time;
    public int intValue;
    public float floatValue;
    public String stringValue;

    public SlotEvent(Event data, float time) {
        this.data = data;
        this.time = time;
    }

    @Override
    public String toString() {
        return data.name;
    }
}
