package app.popup;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinning progress dialog with a message, which back press and outside touches don't close.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }
}
