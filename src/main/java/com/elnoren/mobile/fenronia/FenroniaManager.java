/*
 * Wraps a third-party one-key login SDK behind a lazily created singleton. initSdk sets up the SDK
 * and, once init reports code 1022, prefetches the number unless the account is already verified.
 * login checks the network, installs the custom auth page from openAuthView and starts SDK auth,
 * reporting start, success or failure to the caller's callback. On success, prepareLogin builds a
 * FenroniaLoginHelper once and the SDK's auth-page events are forwarded to it. The helper's finish
 * listener and its ON_DESTROY event both call clearState, which drops the helper and the singleton
 * so the next getInstance builds a new manager.
 */
package com.elnoren.mobile.fenronia;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.QuickLoginSelector;
import com.elnoren.study.account.AccountManager;

import app.base.lifecycle.AppLifecycleManager;
import app.cache.store.Logger2;
import app.base2.util.StringUtils2;
import app.mooc.course.net.api.ApiUrls;
import app.web.WebLauncher;
import d.g.w.onekeylogin.LoginViewBuilder;
import d.g.w.onekeylogin.FenroniaLoginHelper;
import app.vendor.quicklogin.QuickLoginSdk;
import app.vendor.quicklogin.listener.AuthPageEventListener;
import app.vendor.quicklogin.listener.InitListener;
import app.vendor.quicklogin.listener.LoginResultListener;
import app.vendor.quicklogin.listener.PreLoginListener;

public class FenroniaManager {

    public static final String TAG = "FenroniaManager";

    /**
     * Volatile so double-checked locking never hands out a partly built object; clearState also
     * resets it to null.
     */
    public static volatile FenroniaManager instance;
    /**
     * Created by prepareLogin on the first successful auth and reset by clearState; while it is
     * null, back clicks and auth-page events do nothing.
     */
    public FenroniaLoginHelper loginHelper;

    public static FenroniaManager getInstance() {
        // The unlocked check avoids taking the class lock on every call; the second check inside
        // the lock stops two threads from both constructing an instance.
        if (instance == null) {
            synchronized (FenroniaManager.class) {
                if (instance == null) {
                    instance = new FenroniaManager();
                }
            }
        }
        return instance;
    }

    /**
     * 关闭调试模式
     */
    public void configureSdk() {
        try {
            // Any SDK exception is printed and swallowed, so the caller continues either way.
            QuickLoginSdk.getInstance().setDebugMode(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预取手机号
     */
    public void prefetchNumber() {
        try {
            // No prefetch request is made when AccountManager reports the login as verified.
            if (!AccountManager.getInstance().isLoginVerified()) {
                QuickLoginSdk.getInstance().preLogin(new PreLoginListener() {
                    @Override
                    public void onResult(int code, String content) {
                        Logger2.getLogger().debug(TAG, "预取号： code:" + code + "   result:" + content);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSdk(Context context, boolean registerMode) {
        QuickLoginSdk.getInstance().setCustomControllerWindow(registerMode);
        QuickLoginSdk.getInstance().init(context, "YOUR_APP_ID", new InitListener() {
            @Override
            public void onResult(int code, String content) {
                Logger2.getLogger().debug(TAG, "fenronia init:code:" + code + " result:" + content);
                // Only result code 1022 triggers the prefetch; any other code is just logged.
                if (code == 1022) {
                    prefetchNumber();
                }
            }
        });
    }

    private void openAuthView(Context context, boolean registerMode) {
        LoginViewBuilder builder = new LoginViewBuilder(context, registerMode);
        builder.setListener(new LoginViewBuilder.LoginViewListener() {
            @Override
            public void onServiceClick() {
                Activity currentActivity = AppLifecycleManager.getInstance().getCurrentActivity();
                // Without a live foreground activity, the service page is not opened.
                if (currentActivity == null || currentActivity.isFinishing()) {
                    return;
                }
                WebLauncher.open(currentActivity, currentActivity.getString(R.string.setting_feedback), ApiUrls.customerServiceUrl);
            }

            @Override
            public void onBackClick() {
                // The helper exists only after a successful auth, so a back click before that has
                // no effect here.
                if (loginHelper != null) {
                    loginHelper.destroy();
                }
            }

            @Override
            public void onOtherLoginClick(boolean registerMode) {
                Activity currentActivity = AppLifecycleManager.getInstance().getCurrentActivity();
                if (currentActivity == null || currentActivity.isFinishing()) {
                    return;
                }
                // The listener's own registerMode argument, which shadows the outer parameter,
                // decides between the register and login screens.
                if (registerMode) {
                    QuickLoginSelector.getInstance().openRegister(currentActivity);
                } else {
                    QuickLoginSelector.getInstance().openLogin(currentActivity);
                }
            }
        });
        // login calls this before loginAuth so the auth page uses this config.
        QuickLoginSdk.getInstance().setCustomUIWithConfig(builder.buildAuthConfig(), null);
    }

    /**
     * The callback may be null. onStart fires before the network check, so an offline caller gets
     * onStart and then onFailure, and no auth page is opened.
     */
    public synchronized void login(Context context, boolean registerMode, QuickLoginSelector.LoginCallback callback) {
        if (callback != null) {
            callback.onStart(registerMode);
        }
        if (!StringUtils2.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFailure(registerMode);
            }
            return;
        }
        openAuthView(context, registerMode);
        QuickLoginSdk.getInstance().loginAuth(false, new LoginResultListener() {
            @Override
            public void onResult(int code, String content) {
                // Only code 1000 counts as success; prepareLogin runs before onSuccess, so the
                // helper already exists when the caller reacts.
                if (1000 == code) {
                    prepareLogin(registerMode);
                    if (callback != null) {
                        callback.onSuccess(registerMode);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(registerMode);
                    }
                }
            }
        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                // Events that arrive before prepareLogin has run are dropped because loginHelper
                // is still null.
                if (loginHelper != null) {
                    loginHelper.onAuthResult(cmd, msg);
                }
            }
        });
    }

    private synchronized void prepareLogin(boolean registerMode) {
        // The helper and its two listeners are set up once per manager; later calls only update
        // its register mode.
        if (loginHelper == null) {
            loginHelper = new FenroniaLoginHelper();
            loginHelper.setListener(new FenroniaLoginHelper.OnFinishListener() {
                @Override
                public void onFinished() {
                    Activity currentActivity = AppLifecycleManager.getInstance().getCurrentActivity();
                    // The login screen is opened only if a foreground activity is still alive, but
                    // the state is cleared in every case.
                    if (currentActivity != null && !currentActivity.isFinishing()) {
                        LoginActivity.start(currentActivity, 3);
                    }
                    clearState();
                }
            });
            loginHelper.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // When the helper's lifecycle reaches ON_DESTROY, the SDK auth page is closed
                    // and the shared state is reset.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dismissAuthPage();
                        clearState();
                    }
                }
            });
        }
        loginHelper.setRegisterMode(registerMode);
    }

    /**
     * Exceptions are swallowed so that callers such as signOut go on to clearState even when the
     * SDK throws.
     */
    public void dismissAuthPage() {
        try {
            QuickLoginSdk.getInstance().dismissLoginAuthActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At sign-out: a one-key login still in progress is ended, its auth page closed, and the
     * manager starts afresh for the next login.
     */
    public synchronized void signOut() {
        if (loginHelper != null) {
            loginHelper.destroy();
        }
        dismissAuthPage();
        clearState();
    }

    /**
     * Clearing instance makes the next getInstance build a fresh manager; code still holding this
     * object keeps a manager whose helper is null.
     */
    private void clearState() {
        loginHelper = null;
        instance = null;
    }
}
