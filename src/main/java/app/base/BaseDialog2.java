/*
 * Thin AppCompatDialog subclass that also declares DialogInterface; each of its three constructors
 * passes its arguments straight to the matching superclass constructor.
 */
package app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;

public class BaseDialog2 extends AppCompatDialog implements DialogInterface {

    public BaseDialog2(Context context) {
        super(context);
    }

    public BaseDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog2(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
