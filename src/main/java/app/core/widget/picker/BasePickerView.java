package app.core.widget.picker;

import app.core.widget.listener.OnDismissListener;

/**
 * A picker shown in a dialog; the dismiss listener hears of every close, by a button, back or an
 * outside touch.
 */
public abstract class BasePickerView {
    public OnDismissListener onDismissListener;

    public abstract void show();

    public abstract boolean isShowing();

    public abstract void dismiss();

    public BasePickerView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * For subclasses, once their dialog has closed.
     */
    public void notifyDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }
}
