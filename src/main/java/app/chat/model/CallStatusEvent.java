package app.chat.model;

/**
 * The hint line of the call screen: the string to show (0 for none) and the line's visibility.
 */
public class CallStatusEvent {
    public int hint;
    public int visibility;

    public CallStatusEvent(int hint, int visibility) {
        this.hint = hint;
        this.visibility = visibility;
    }

    public int getHint() {
        return hint;
    }

    public int getVisibility() {
        return visibility;
    }
}
