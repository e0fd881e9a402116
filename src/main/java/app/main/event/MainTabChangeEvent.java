package app.main.event;

/**
 * Posted on the EventBus by MainTabActivity when the selected main tab changes.
 */
public class MainTabChangeEvent {
    /**
     * Position of the newly selected tab, from 0.
     */
    public int index;
    public String tag;

    public MainTabChangeEvent(int index, String tag) {
        this.index = index;
        this.tag = tag;
    }
}
