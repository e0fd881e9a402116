/*
 * Shows a dialog for a pushed alert, built from the alert's info, when the task is run. Empty OK
 * and Cancel labels fall back to string resources. The alert type chooses between one button and
 * an OK/Cancel pair. Each listener receives this task, so it can reach the stored manager,
 * activity and alert data.
 */
package app.attachment.videoupload;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.push.po.AppAlert;
import com.elnoren.mobile.push.po.AppAlertData;
import com.elnoren.mobile.push.po.AppAlertInfo;

public class AppAlertDialogTask implements Runnable {
    final ChatCmdManager manager;
    final Activity activity;
    final AppAlertInfo info;
    final AppAlert alert;
    final AppAlertData data;

    public AppAlertDialogTask(ChatCmdManager manager, Activity activity, AppAlertInfo info, AppAlert alert, AppAlertData data) {
        this.manager = manager;
        this.activity = activity;
        this.info = info;
        this.alert = alert;
        this.data = data;
    }

    @Override
    public void run() {
        CustomerDialog dialog = new CustomerDialog(activity);
        String okTitle = info.getOkTitle();
        if (TextUtils.isEmpty(okTitle)) {
            // Fallback labels are read through the manager's context, not through the activity
            // that hosts the dialog.
            okTitle = ChatCmdManager.contextOf(manager).getString(R.string.ok_button);
        }
        String cancelTitle = info.getCancelTitle();
        if (TextUtils.isEmpty(cancelTitle)) {
            cancelTitle = ChatCmdManager.contextOf(manager).getString(android.R.string.cancel);
        }

        if (!TextUtils.isEmpty(info.getTitle())) {
            dialog.setTitleText(info.getTitle());
        }

        // Only type 1 gets the single button, so any other value gets two buttons. The cancel
        // label computed above is used only in that two-button branch.
        if (alert.getType() == 1) {
            dialog
                    .setMessage(info.getMsg())
                    .setSingleButtonText(okTitle, new AlertNoopClickListener(this))
                    .show();
        } else {
            // Cancel is passed a null listener, so only OK has a handler of its own.
            dialog
                    .setMessage(info.getMsg())
                    .setOkButton(okTitle, new AlertOpenClickListener(this))
                    .setCancelButton(cancelTitle, null).show();
        }
    }
}
