package app.punch.quick;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesBean;

import app.attendance.dialog.RulesDialogBuilder;
import app.attendance.dialog.message.MessageDialogBuilder;
import app.attendance.dialog.timed.TimedDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class PunchDialogHelper {

    /**
     * Every dialog shown here is held, along with its context, until dismissAll runs.
     */
    private final List<Dialog> dialogs = new ArrayList<>();
    /**
     * The holder class delays creating the instance until the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final PunchDialogHelper instance = new PunchDialogHelper();

        static PunchDialogHelper getInstance() {
            return instance;
        }
    }

    private PunchDialogHelper() {
    }

    public static PunchDialogHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Success is shown only for CODE_1; every other code shows the failed state. datetime is shown
     * as hour and minute.
     */
    public void showTimedDialog(Context context, int result, long datetime) {
        Dialog dialog = new TimedDialogBuilder(context)
                .setTime(TimeUtils.formatHourMinute(datetime))
                .setSuccess(result == PunchCodes.CODE_1)
                .build();
        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * Can be closed by touching outside it.
     */
    public void showTextDialog(Context context, String text) {
        Dialog dialog = new MessageDialogBuilder(context)
                .setMessage(text)
                .setCanceledOnTouchOutside(true)
                .build();
        dialog.show();
        dialogs.add(dialog);
    }


    public void showRulesDialog(Context context, AttendanceRulesBean rulesBean) {
        Dialog dialog = new RulesDialogBuilder(context)
                .setRules(rulesBean)
                .build();
        dialog.show();
        dialogs.add(dialog);
    }


    public void showTextDialogWithListener(Context context, String text, View.OnClickListener clickListener) {
        // Cancelable, with the given listener on the confirm button.
        Dialog dialog = new MessageDialogBuilder(context).setMessage(text).setCancelable(true).setConfirmListener(clickListener).build();
        dialog.show();
        dialogs.add(dialog);
    }

    public void showMessageDialog(Context context, String text) {
        // Uses the builder's default cancel behaviour.
        Dialog dialog = new MessageDialogBuilder(context)
                .setMessage(text)
                .build();
        dialog.show();
        dialogs.add(dialog);
    }

    public void showCollectDialog(Context context, String text, View.OnClickListener listener) {
        Dialog dialog = new MessageDialogBuilder(context)
                .setMessage(text)
                .setCancelable(true)
                .setConfirmText(context.getResources().getString(R.string.go_to_collect))
                .setConfirmListener(listener)
                .build();
        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * A short tip that needs no answer.
     */
    public void showTip(Context context, String text) {
        // A Toast is not added to dialogs, so dismissAll does not affect it.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(Context context, String text) {
        showMessageDialog(context, text);
    }

    public void showMessage(Context context, String text, View.OnClickListener clickListener) {
        showTextDialogWithListener(context, text, clickListener);
    }

    public void showDialog(Context context, String text, View.OnClickListener clickListener) {
        showTextDialogWithListener(context, text, clickListener);
    }

    public void showToast(Context context, String text) {
        showTip(context, text);
    }

    public void showPunchSuccess(Context context, int result, long datetime) {
        showTimedDialog(context, result, datetime);
    }

    public void dismiss() {
        dismissAll();
    }

    public void dismissAll() {
        // Closes only the dialogs still showing, then forgets all of them, including ones already
        // closed.
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }


}
