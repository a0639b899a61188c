// Stand-in for the skeletal-animation runtime the UI scenes were made with (no registry serves a
// version with this API): the base of what a slot shows.
package attachments;

public class Attachment {
    public final String name;

    public Attachment(String name) {
        this.name = name;
    }
}
