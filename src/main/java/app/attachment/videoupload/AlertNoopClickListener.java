/*
 * Dialog click listener that ignores every button press; it only keeps the dialog task it was
 * constructed with.
 */
package app.attachment.videoupload;

import android.content.DialogInterface;

public class AlertNoopClickListener implements DialogInterface.OnClickListener {
    private final AppAlertDialogTask task;

    public AlertNoopClickListener(AppAlertDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
