package app.todo.sync;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

import java.util.Calendar;

/**
 * 编辑待办时间与提醒: sets when a to-do happens and whether and when it reminds. A time is picked as
 * a date, then a time of day.
 */
public class ScheduleEditDialog extends Dialog implements View.OnClickListener {

    /**
     * happenTime is 0 when the user left it unchanged; remindTime is the remind time picked (0 when
     * none).
     */
    public interface Listener {
        void onConfirm(long happenTime, boolean isRemind, long remindTime);
    }

    public ScheduleInfo scheduleInfo;
    public TextView titleView;
    public TextView happenTimeView;
    public TextView remindTimeView;
    public CheckBox remindBox;
    public TextView confirmView;
    public TextView cancelView;
    public long happenTime;
    public long remindTime;
    public Listener listener;

    public ScheduleEditDialog(Context context, ScheduleInfo scheduleInfo) {
        super(context);
        this.scheduleInfo = scheduleInfo;
        this.remindTime = scheduleInfo.getRemindtime();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_schedule_edit);
        titleView = (TextView) findViewById(R.id.schedule_edit_title);
        happenTimeView = (TextView) findViewById(R.id.schedule_edit_happen_time);
        remindTimeView = (TextView) findViewById(R.id.schedule_edit_remind_time);
        remindBox = (CheckBox) findViewById(R.id.schedule_edit_remind);
        confirmView = (TextView) findViewById(R.id.schedule_edit_confirm);
        cancelView = (TextView) findViewById(R.id.schedule_edit_cancel);
        titleView.setText(scheduleInfo.getTitle());
        showTime(happenTimeView, scheduleInfo.getHappentime());
        showTime(remindTimeView, remindTime);
        remindBox.setChecked(scheduleInfo.getRemindState() == 1);
        happenTimeView.setOnClickListener(this);
        remindTimeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void showTime(TextView view, long time) {
        if (time > 0) {
            view.setText(DateFormat.format("yyyy-MM-dd HH:mm", time));
        } else {
            view.setText(R.string.schedule_time_not_set);
        }
    }

    /**
     * Picks a date, then a time of day, starting from the given time (now when 0).
     */
    private void pickTime(long start, final boolean forRemind) {
        final Calendar calendar = Calendar.getInstance();
        if (start > 0) {
            calendar.setTimeInMillis(start);
        }
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        if (forRemind) {
                            remindTime = calendar.getTimeInMillis();
                            remindBox.setChecked(true);
                            showTime(remindTimeView, remindTime);
                        } else {
                            happenTime = calendar.getTimeInMillis();
                            showTime(happenTimeView, happenTime);
                        }
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onClick(View v) {
        if (v == happenTimeView) {
            pickTime(happenTime > 0 ? happenTime : scheduleInfo.getHappentime(), false);
        } else if (v == remindTimeView) {
            pickTime(remindTime, true);
        } else if (v == confirmView) {
            // A reminder needs a remind time; without one it stays off.
            boolean isRemind = remindBox.isChecked() && remindTime > 0;
            if (listener != null) {
                listener.onConfirm(happenTime, isRemind, remindTime);
            }
            dismiss();
        } else if (v == cancelView) {
            dismiss();
        }
    }
}
