package app.api;

import android.app.Application;
import android.os.Build;

import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.study.account.AccountManager;

import app.datalist.NotificationChannelHelper;
import app.service.config.ServiceConfigManager;

/**
 * Module start-up at the end of AppApplication.onCreate. The part that reads user data waits,
 * like SdkInitializer2, until the policy is accepted or the user is signed in.
 */
public class AppBootstrap {
    public static boolean deferredDone;

    public static void initAll(Application application) {
        // Push notifications can arrive before any screen is opened, so the channels are made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.createChannels(application);
        }
        if (PrivacyPolicyHelper.isAccepted(application) || !AccountManager.getInstance().isGuest()) {
            initDeferred(application);
        }
    }

    /**
     * Runs once: loads the cached service config of the account.
     */
    public static synchronized void initDeferred(Application application) {
        if (deferredDone) {
            return;
        }
        deferredDone = true;
        ServiceConfigManager.getInstance(application).loadCachedConfig();
    }
}
