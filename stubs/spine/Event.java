// Stand-in for the skeletal-animation runtime: an event as the scene file declares it.
package spine;

public class Event {
    public final String name;
    public int intValue;
    public float floatValue;
    public String stringValue;

    public Event(String name) {
        this.name = name;
    }
}
