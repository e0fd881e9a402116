package app.attendance.dialog.timed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.R;

/**
 * The punch result dialog: success or failure with the punch time. It closes by itself after
 * SHOW_MILLIS.
 */
public class TimedDialogBuilder {
    public static final long SHOW_MILLIS = 2000;
    private final Context context;
    private String time;
    private boolean success;

    public TimedDialogBuilder(Context context) {
        this.context = context;
    }

    public TimedDialogBuilder setTime(String time) {
        this.time = time;
        return this;
    }

    public TimedDialogBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public Dialog build() {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(success ? R.string.punch_result_success : R.string.punch_result_failed)
                .setMessage(time)
                .create();
        dialog.setOnShowListener(d -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, SHOW_MILLIS));
        return dialog;
    }
}
