package lib.mobile.course.live.event;

/**
 * Posted on the EventBus when the number of raised hands changed: the new count and the page
 * mode the lesson room shows.
 */
public class LiveEvent {
    public int count;
    public int mode;

    public LiveEvent(int count, int mode) {
        this.count = count;
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public int getMode() {
        return mode;
    }
}
