/*
 * Dialog click listener that, when pressed, asks ChatCmdManager to show an alert built from the
 * manager and data held by its AlertOpenClickListener task.
 */
package app.attachment.videoupload;

import android.content.DialogInterface;

public class AlertOpenClickListener implements DialogInterface.OnClickListener {
    private final AppAlertDialogTask task;

    public AlertOpenClickListener(AppAlertDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatCmdManager.showAlertFor(task.manager, task.data);
    }
}
