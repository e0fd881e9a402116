package app.main.mobile.live.event;

/**
 * The room's chat was forbidden or allowed again.
 */
public class ChatForbiddenEvent {
    public boolean forbidden;

    public ChatForbiddenEvent(boolean forbidden) {
        this.forbidden = forbidden;
    }

    public boolean isForbidden() {
        return forbidden;
    }
}
