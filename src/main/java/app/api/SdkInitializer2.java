package app.api;

import android.app.Application;

import app.push.UmengHelper;

/**
 * The SDKs that may start only once the privacy policy is accepted, or the user is signed in:
 * the push SDK with its channels. Runs once per process.
 */
public class SdkInitializer2 {
    public static boolean initialized;

    public static synchronized void initAll(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        UmengHelper umengHelper = UmengHelper.getInstance();
        umengHelper.initAccs(application);
        umengHelper.init(application);
        umengHelper.initChannels(application);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
