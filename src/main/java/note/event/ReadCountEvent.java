package note.event;

/**
 * Posted on the EventBus when the read count of a note or topic (id, type) changed.
 */
public class ReadCountEvent {

    public String id;
    public int count;
    public int type;

    public ReadCountEvent(String id, int count, int type) {
        this.id = id;
        this.count = count;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }
}
