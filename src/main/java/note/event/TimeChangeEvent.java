package note.event;

/**
 * Posted on the EventBus when the page count of the feed changed, so a searching list loads
 * its results again.
 */
public class TimeChangeEvent {

    public int pageCount;

    public TimeChangeEvent(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }
}
