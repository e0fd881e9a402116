package app.shared.reader;

import android.app.Activity;
import android.view.View;

import d.g.reader.ConfirmDialog;

/**
 * The epub reader's dialogs.
 */
public class DialogHelper {

    private static DialogHelper instance;

    public static synchronized DialogHelper get() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * Asks to confirm deleting a mark that has a note; both buttons go to the listener, which
     * tells them apart by the view's id (tv_confirm or tv_cancel).
     */
    public ConfirmDialog showConfirmDialog(Activity activity, View.OnClickListener listener) {
        ConfirmDialog dialog = new ConfirmDialog.Builder(activity, listener)
                .setMessage("删除标注会同时删除它的笔记，确定删除吗？")
                .build();
        dialog.show();
        return dialog;
    }
}
