package app.core.mobile.notice.event;

/**
 * Posted on the EventBus when the sending state of notices changed; state "1" means a notice was
 * sent.
 */
public class NoticeStateEvent {
    public String state;

    public NoticeStateEvent(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
