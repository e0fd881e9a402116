package app.core.widget.listener;

/**
 * Told when a picker has been closed; o is the picker.
 */
public interface OnDismissListener {
    void onDismiss(Object o);
}
