package app.main.event;

/**
 * Posted on the EventBus to ask a main tab page to scroll back to its top; type tells which page
 * it is meant for.
 */
public class ScrollToTopEvent {
    private int type;

    public ScrollToTopEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
