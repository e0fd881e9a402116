/*
 * Gates actions behind the current account's certification status. checkCertify reads that status
 * and takes one of three paths: it calls the confirm callback, or shows a toast and calls the
 * cancel callback, or shows a dialog whose OK button opens a certification web page.
 * requireCertify and requireCertifyWithMessage choose the mode, and the mode is also passed
 * through to build the certification page URL.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.study.account.AccountManager;

import app.api.ApiUrls;
import app.util2.ToastUtils2;

public class RealNameAuthHelper {

    public final static int UNSET = -1;
    public final static int NOT_CERTIFIED = 0;
    public final static int CERTIFIED = 1;

    public final static int MODE_LIVE = 1;
    public final static int MODE_SHARE = 4;

    public static void openCertifyPage(Context context, int from) {
        openCertifyWebView(context, from);
    }

    /**
     * The page opens in a web viewer activity with a fixed title, client tools enabled and scaling
     * off; a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openCertifyWebView(Context context, int from) {
        Intent intent = new Intent(context, WebAppViewerShowSoftKeyActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.authShowUrl(from));
        params.setTitle("实名认证");
        params.setUseClientTool(1);
        params.setScalability(false);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Uses MODE_LIVE with a fixed message and no cancel callback, so a status of 2 only shows the
     * toast.
     */
    public static void requireCertify(Context context, ConfirmListener listener) {
        checkCertify(context, MODE_LIVE, "根据国家相关法律法规需【实名认证】才能开播", listener, null);
    }

    public static void requireCertifyWithMessage(
            Context context, String message,
            ConfirmListener listener, CancelListener listener2)
    {
        checkCertify(context, MODE_SHARE, message, listener, listener2);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * A from value other than MODE_LIVE or MODE_SHARE does nothing and calls neither listener.
     */
    public static void checkCertify(
            Context context, int from, String message,
            ConfirmListener listener, CancelListener listener2)
    {
        if (from == MODE_LIVE) {
            // Because UNSET is not CERTIFIED, this test is simply status != CERTIFIED. In live
            // mode a status of 4 also lands here and, not being 2, shows the dialog.
            if (AccountManager.getInstance().getCurrentAccount().getIsCertify() == UNSET || AccountManager.getInstance().getCurrentAccount().getIsCertify() != CERTIFIED) {
                if (AccountManager.getInstance().getCurrentAccount().getIsCertify() == 2) {
                    ToastUtils2.showToast(context, context.getResources().getString(R.string.live_status_unauthory_doing));
                    if (listener2 != null) {
                        listener2.onCancel();
                    }
                } else {
                    showCertifyDialog(context, from, message, listener2);
                }
            } else {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        } else if (from == MODE_SHARE) {
            // Share mode confirms for status 4 or CERTIFIED. Status 2 gets the toast and any other
            // value gets the dialog.
            if (isCertified()) {
                if (listener != null) {
                    listener.onConfirm();
                }
            } else {
                if (AccountManager.getInstance().getCurrentAccount().getIsCertify() == 2) {
                    ToastUtils2.showToast(context, context.getResources().getString(R.string.live_status_unauthory_doing));
                    if (listener2 != null) {
                        listener2.onCancel();
                    }
                } else {
                    showCertifyDialog(context, from, message, listener2);
                }
            }
        }
    }

    public static boolean isCertified() {
        // The UNSET checks never change the result, since a status equal to 4 or CERTIFIED is
        // already not UNSET; the expression reduces to status 4 or status 1.
        return (AccountManager.getInstance().getCurrentAccount().getIsCertify() != UNSET && AccountManager.getInstance().getCurrentAccount().getIsCertify() == 4)
                || (AccountManager.getInstance().getCurrentAccount().getIsCertify() != UNSET && AccountManager.getInstance().getCurrentAccount().getIsCertify() == CERTIFIED);
    }

    /**
     * Cancel runs the optional cancel listener. OK opens the certification page with the same mode
     * and calls no confirm callback.
     */
    public static void showCertifyDialog(final Context context, final int from, String message, final CancelListener listener) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(message);
        dialog.setCancelButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.setOkButton("去认证", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openCertifyPage(context, from);
            }
        });
        dialog.show();
    }

}
