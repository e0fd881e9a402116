package app.group;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Gets the exam's encryption token ("examEnc") before an exam page opens, with a loading dialog
 * meanwhile. The service that hands out the token is not part of this source, so fetchEncrypt
 * reports it as unavailable and the caller opens the exam with its plain address.
 */
public class ExamEncryptHelper {

    public interface Callback {
        void onStart();

        void onError(String error);

        void onSuccess(String examEnc);
    }

    private static ExamEncryptHelper instance;

    public ProgressDialog loadingDialog;

    public static synchronized ExamEncryptHelper getInstance() {
        if (instance == null) {
            instance = new ExamEncryptHelper();
        }
        return instance;
    }

    public void fetchEncrypt(Context context, String url, Callback callback) {
        if (callback == null) {
            return;
        }
        callback.onStart();
        callback.onError("examEnc service unavailable");
    }

    public void showLoading(Context context) {
        hideLoading();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
