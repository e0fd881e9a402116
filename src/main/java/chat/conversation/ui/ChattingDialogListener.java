package chat.conversation.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.chat.ui.ChattingActivity;

import app.util2.ToastUtils2;
import app.mobile.module.status.helper.ChattingStateChecker;

public class ChattingDialogListener implements DialogInterface.OnClickListener {

    public final ChattingActivity activity;

    public ChattingDialogListener(ChattingActivity mActivity) {
        this.activity = mActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (ChattingStateChecker.check(activity)) {
            ToastUtils2.show(activity, "");
            activity.openLocationPicker();
        } else {
            ToastUtils2.show(activity, "");
        }
    }
}
