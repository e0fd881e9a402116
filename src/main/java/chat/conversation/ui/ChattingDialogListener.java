package chat.conversation.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.chat.ui.ChattingActivity;

import app.mobile.util.toast.ToastHelper;
import app.mobile.module.status.helper.ChattingStateChecker;

public class ChattingDialogListener implements DialogInterface.OnClickListener {

    public final ChattingActivity activity;

    public ChattingDialogListener(ChattingActivity mActivity) {
        this.activity = mActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (ChattingStateChecker.check(activity)) {
            ToastHelper.show(activity, "");
            activity.openLocationPicker();
        } else {
            ToastHelper.show(activity, "");
        }
    }
}
