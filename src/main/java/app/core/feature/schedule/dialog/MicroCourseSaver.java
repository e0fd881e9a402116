package app.core.feature.schedule.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * A 24-hour time picker dialog that reports the chosen hour and minute when confirmed.
 */
public class MicroCourseSaver extends TimePickerDialog {

    public interface OnTimePickedListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    /**
     * Which time the dialog picks for its caller (for example 1 start, 2 end).
     */
    public final int type;
    private OnTimePickedListener listener;
    private int hourOfDay;
    private int minute;

    public MicroCourseSaver(Context context, int themeResId, int type) {
        super(context, themeResId, null, 0, 0, true);
        this.type = type;
    }

    public void setOnTimePickedListener(OnTimePickedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given time in the picker.
     */
    public void setTime(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        updateTime(hourOfDay, minute);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if (which == BUTTON_POSITIVE && listener != null) {
            listener.onTimeSet(hourOfDay, minute);
        }
    }
}
