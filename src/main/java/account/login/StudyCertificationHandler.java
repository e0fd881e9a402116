/*
 * Makes StudyCertificationActivity the account screen and routes login and certification
 * callbacks. Login opens a web page through WebLauncher, and a certification result opens its URL
 * in WebAppViewerActivity. An error may toast the URL, and a failure toasts the title and logs the
 * account out. The flow reports itself as neither skippable nor cancelable.
 */
package account.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnoren.mobile.account.StudyCertificationActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;

import account.AccountNavigatorImpl;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.ToastUtils2;
import app.cache.store.Logger2;
import app.web.WebLauncher;

public class StudyCertificationHandler extends AccountNavigatorImpl {

    public StudyCertificationHandler(Application application) {
        super(application);
    }

    @Override
    public Class getActivityClass() {
        return StudyCertificationActivity.class;
    }

    @Override
    public void openLogin() {
        WebLauncher.open(application, null, "http://campus.example/ydd/login");
    }

    @Override
    public Intent createLoginIntent() {
        return new Intent(application, LoginActivity.class);
    }

    /**
     * Starts the viewer from the current activity when one is alive, so that the cx_empty
     * transition can replace the default one; otherwise it starts from the application context.
     */
    @Override
    public void onCertificationResult(String title, String authUrl) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(authUrl);
        params.setToolbarType(2);
        Intent webIntent = new Intent(application, WebAppViewerActivity.class);
        webIntent.putExtra("webViewerParams", params);
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, and throws without it.
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(webIntent);
        } else {
            activity.startActivity(webIntent);
            activity.overridePendingTransition(R.anim.cx_empty, R.anim.cx_empty);
        }
    }

    @Override
    public boolean onCertificationError(String authUrl, boolean needRedirect) {
        Logger2.getLogger().d("onCertificationError: " + authUrl);
        // The URL itself is the toast text. Without needRedirect the error is only logged. The
        // method returns true either way.
        if (needRedirect) {
            ToastUtils2.show(application, authUrl);
        }
        return true;
    }

    @Override
    public boolean onCertificationFailure(String title, boolean interrupt) {
        Logger2.getLogger().d("onCertificationFailure: " + title);
        ToastUtils2.show(application, title);
        // A failure ends the current session through AccountManager after the toast, and the
        // method then reports true unconditionally.
        AccountManager.getInstance().logout();
        return true;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
