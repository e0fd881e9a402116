package app.chat.model;

/**
 * Posted when the activities of the open course chat changed: 0 after tasks were published,
 * 2 after the running activity was ended.
 */
public class ChatActiveChangedEvent {
    public int state;

    public ChatActiveChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
