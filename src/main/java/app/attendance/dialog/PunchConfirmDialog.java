package app.attendance.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elnoren.mobile.R;

/**
 * Asks the user to confirm a punch before it is sent. Confirm and cancel both close the dialog and
 * then tell the listener.
 */
public class PunchConfirmDialog {

    public interface PunchConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private final AlertDialog dialog;

    private PunchConfirmDialog(PunchConfirmDialogBuilder builder) {
        final PunchConfirmListener listener = builder.listener;
        dialog = new AlertDialog.Builder(builder.context)
                .setMessage(R.string.punch_confirm_message)
                .setPositiveButton(R.string.punch_confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(R.string.punch_confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class PunchConfirmDialogBuilder {
        private final Context context;
        private PunchConfirmListener listener;

        public PunchConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public PunchConfirmDialogBuilder setListener(PunchConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        public PunchConfirmDialog build() {
            return new PunchConfirmDialog(this);
        }
    }
}
