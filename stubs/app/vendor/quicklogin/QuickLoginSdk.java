// Stand-in for the one-key (carrier) login SDK. This build has no carrier SDK: init, number
// prefetch and login report "not available" through the listeners, so the app falls back to its
// other login pages.
package app.vendor.quicklogin;

import android.content.Context;

import app.vendor.quicklogin.listener.AuthPageEventListener;
import app.vendor.quicklogin.listener.InitListener;
import app.vendor.quicklogin.listener.LoginResultListener;
import app.vendor.quicklogin.listener.PreLoginListener;
import fenronia.auth.c_2;

public class QuickLoginSdk {

    public static final int CODE_NOT_AVAILABLE = -1;
    public static final String MESSAGE_NOT_AVAILABLE = "one-key login not available";

    private static final QuickLoginSdk instance = new QuickLoginSdk();

    public boolean debugMode;
    public boolean customControllerWindow;
    public c_2 uiConfig;

    public static QuickLoginSdk getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setCustomControllerWindow(boolean customControllerWindow) {
        this.customControllerWindow = customControllerWindow;
    }

    public void init(Context context, String appId, InitListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NOT_AVAILABLE, MESSAGE_NOT_AVAILABLE);
        }
    }

    public void preLogin(PreLoginListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NOT_AVAILABLE, MESSAGE_NOT_AVAILABLE);
        }
    }

    public void setCustomUIWithConfig(c_2 portraitConfig, c_2 landscapeConfig) {
        this.uiConfig = portraitConfig;
    }

    /**
     * No authorisation page can open: the result listener is told the login is not available.
     */
    public void loginAuth(boolean autoFinish, LoginResultListener resultListener, AuthPageEventListener eventListener) {
        if (resultListener != null) {
            resultListener.onResult(CODE_NOT_AVAILABLE, MESSAGE_NOT_AVAILABLE);
        }
    }

    /**
     * Closes the authorisation page; none is ever open here.
     */
    public void dismissLoginAuthActivity() {
        uiConfig = null;
    }
}
