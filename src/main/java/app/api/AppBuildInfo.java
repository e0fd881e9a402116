package app.api;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.base.lifecycle.AppLifecycleManager;
import app.util.UserSessionHolder;

/**
 * The app's UserSessionHolder delegate. The user values come from the current account of
 * AccountManager; the build flags (vip, internal, log) are on for a debuggable build.
 * Before the application and the account manager exist, every value reads as logged out / off.
 */
public class AppBuildInfo implements UserSessionHolder.UserSession {

    private Application getApplication() {
        AppLifecycleManager manager = AppLifecycleManager.getInstance();
        return manager != null ? manager.getApplication() : null;
    }

    private Account getAccount() {
        AccountManager accountManager = AccountManager.getInstance();
        return accountManager != null ? accountManager.getCurrentAccount() : null;
    }

    private boolean isDebuggable() {
        Application application = getApplication();
        return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public boolean isLogin() {
        AccountManager accountManager = AccountManager.getInstance();
        return accountManager != null && !accountManager.isGuest();
    }

    @Override
    public boolean isVip() {
        return isDebuggable();
    }

    /**
     * The numeric uid of the account; 0 for a guest or a uid that is not a number.
     */
    @Override
    public int getUserId() {
        Account account = getAccount();
        if (account == null || account.getUid() == null) {
            return 0;
        }
        try {
            return Integer.parseInt(account.getUid());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getUserName() {
        Account account = getAccount();
        return account != null ? account.getName() : null;
    }

    /**
     * The account keeps no token: requests are signed in through the account cookies.
     */
    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getPhone() {
        Account account = getAccount();
        return account != null ? account.getPhone() : null;
    }

    @Override
    public String getAvatarUrl() {
        Account account = getAccount();
        return account != null ? account.getPic() : null;
    }

    @Override
    public boolean isInternal() {
        return isDebuggable();
    }

    @Override
    public boolean isLogEnabled() {
        return isDebuggable();
    }

    @Override
    public String getApplicationId() {
        Application application = getApplication();
        return application != null ? application.getPackageName() : null;
    }
}
