/*
 * Cancel-button handler for the delete dialog. It dismisses the CustomerDialog given at
 * construction, not the DialogInterface passed to onClick, and leaves the topic unchanged.
 */
package group.topic.detail;

import android.content.DialogInterface;

import com.elnoren.core.widget.CustomerDialog;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    public final TopicDeleteClickListener clickListener;
    public final CustomerDialog dialog;

    public CancelDialogListener(TopicDeleteClickListener clickListener, CustomerDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
