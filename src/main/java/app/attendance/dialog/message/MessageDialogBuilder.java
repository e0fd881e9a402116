package app.attendance.dialog.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elnoren.mobile.R;

/**
 * A message dialog of the punch screens with one confirm button (id textTv). The confirm listener,
 * if set, gets the button view when the user confirms; the dialog closes either way.
 */
public class MessageDialogBuilder {
    private final Context context;
    private String message;
    private String confirmText;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private View.OnClickListener confirmListener;

    public MessageDialogBuilder(Context context) {
        this.context = context;
    }

    public MessageDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialogBuilder setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public MessageDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public MessageDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public MessageDialogBuilder setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public Dialog build() {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable || canceledOnTouchOutside)
                .setPositiveButton(confirmText != null ? confirmText : context.getString(android.R.string.ok), null)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnShowListener(d -> {
            // The confirm button carries the id textTv, which the listeners check.
            Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            confirm.setId(R.id.textTv);
            confirm.setOnClickListener(v -> {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            });
        });
        return dialog;
    }
}
