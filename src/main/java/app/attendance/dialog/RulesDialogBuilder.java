package app.attendance.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesBean;
import com.elnoren.mobile.office.bean.AttendanceRules;

/**
 * Shows the attendance rule of the user: its name and the punch times of the schedule.
 */
public class RulesDialogBuilder {
    private final Context context;
    private AttendanceRulesBean rules;

    public RulesDialogBuilder(Context context) {
        this.context = context;
    }

    public RulesDialogBuilder setRules(AttendanceRulesBean rules) {
        this.rules = rules;
        return this;
    }

    public Dialog build() {
        AttendanceRules schedule = rules != null ? rules.getAttendSchedule() : null;
        StringBuilder message = new StringBuilder();
        if (schedule != null) {
            if (schedule.getName() != null) {
                message.append(schedule.getName()).append('\n');
            }
            if (schedule.getPunchTimeStr() != null) {
                message.append(schedule.getPunchTimeStr());
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.attendance_rules)
                .setMessage(message.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
