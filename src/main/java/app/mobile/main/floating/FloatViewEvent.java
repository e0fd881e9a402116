package app.mobile.main.floating;

/**
 * Asks the recorder to show (true) or hide (false) its floating window.
 */
public class FloatViewEvent {

    private final boolean show;

    public FloatViewEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
