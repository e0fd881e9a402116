package app.core.widget.listener;

/**
 * Told which item of a WheelView is now selected, counted from 0.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
