package account;

import android.app.Application;
import android.content.Intent;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.SimpleCertificationActivity;

/**
 * Navigator that opens the certification screen itself; the app supplies the login screen, the
 * certification screen class and how results and failures are shown.
 */
public abstract class AccountNavigatorImpl implements AccountNavigator {

    public Application application;

    public AccountNavigatorImpl(Application application) {
        this.application = application;
    }

    @Override
    public void openCertification(String url) {
        // Without a login method the certification screen refreshes the current account.
        openCertificationWithMethod(url, -1);
    }

    @Override
    public void openCertificationWithMethod(String url, int loginMethod) {
        Intent intent = new Intent(application, getActivityClass());
        intent.putExtra(SimpleCertificationActivity.certificationUrlKey, url);
        intent.putExtra(SimpleCertificationActivity.loginMethodKey, loginMethod);
        // Started from the application context, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    @Override
    public void onSessionInvalid() {
        // The stored session can no longer sign in: drop it and ask the user to log in again.
        AccountManager.getInstance().logout();
        openLogin();
    }
}
