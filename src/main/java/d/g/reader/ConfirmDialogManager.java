/*
 * Holds one shared instance, created when the nested holder class is first loaded, and shows a
 * confirm dialog with no message, so the layout's default text appears.
 */
package d.g.reader;

import android.content.Context;
import android.view.View;

public class ConfirmDialogManager {

    public static ConfirmDialogManager getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static ConfirmDialogManager INSTANCE = new ConfirmDialogManager();
    }

    public ConfirmDialog showConfirmDialog(Context context, View.OnClickListener listener) {
        ConfirmDialog dialog = new ConfirmDialog.Builder(context, listener).build();
        dialog.show();
        return dialog;
    }
}
