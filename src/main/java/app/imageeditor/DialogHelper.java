/*
 * Builds a ProgressDialog with a message and a cancelable flag; the resource-id overload resolves
 * its text through the context and delegates to the String overload.
 */
package app.imageeditor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import app.base.lifecycle.BaseActivity;

/**
 * @Description dialog辅助类
 */
public class DialogHelper extends BaseActivity {

    /**
     * 创建菊花dialog
     *
     * @param strResId       显示文本资源id
     * @param cancelableFlag true表示可取消
     */
    public static Dialog createProgressDialog(Context context, int strResId, boolean cancelableFlag) {
        // The text comes from context.getString, so strResId must name a string resource or the
        // lookup throws.
        return createProgressDialog(context, context.getString(strResId), cancelableFlag);
    }

    /**
     * 创建菊花dialog
     *
     * @param message         显示文本
     * @param cancelableFlag  true表示可取消
     */
    public static Dialog createProgressDialog(Context context, String message, boolean cancelableFlag) {

        ProgressDialog dialog=new ProgressDialog(context);
        dialog.setCancelable(cancelableFlag);
        dialog.setMessage(message);
        // The dialog is returned unshown; the caller must show and dismiss it.
        return dialog;
    }

}
