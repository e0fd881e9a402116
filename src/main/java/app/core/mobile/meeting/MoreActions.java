package app.core.mobile.meeting;

/**
 * The actions offered by the lesson room's more popup, reported by their label.
 */
public class MoreActions {

    public interface OnActionListener {
        void onAction(String name);
    }
}
