package com.elnoren.core.widget;

import android.content.Context;

import app.base.BaseDialog2;

/**
 * Base of the app's own dialogs in this package.
 */
public class BaseDialog extends BaseDialog2 {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
