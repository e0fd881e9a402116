package app.core.widget.picker;

/**
 * The year, month and day wheels of a time picker.
 */
public class WheelTime {

    /**
     * Told the new index of the year, month or day wheel on each change.
     */
    public interface OnWheelSelectedListener {
        void onYearSelected(int index);

        void onMonthSelected(int index);

        void onDaySelected(int index);
    }
}
