/*
 * Screen that shows an auto-login layout while AccountManager performs a login, then closes
 * itself. onCreate registers a dismiss listener and a login-state listener, both of which call
 * finish. Only then does it start the login from the intent's URL and method extras. The back key
 * is ignored, so only those callbacks or another finish call close it. Lifecycle methods wrap the
 * super calls with NBS tracing hooks.
 */
package com.elnoren.study.account;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.AccountStateListener;
import app.core.account.auth.DismissListener;
import app.base.lifecycle.BaseActivity;

@NBSInstrumented
public class SimpleCertificationActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate: a string URL and an int method, the latter defaulting to
     * -1.
     */
    public static final String certificationUrlKey = "certificationUrl";
    public static final String loginMethodKey = "login_method";

    public NBSTraceUnit traceUnit;

    /**
     * 通知activity开始登录
     *
     * @param certificationUrl 带认证的url
     * @param loginMethod      登录方式，-1 表示无
     */
    public void loginByUrl(String certificationUrl, int loginMethod) {
        // Both conditions are needed for the URL path. For example, method 2 with a null URL, or
        // any URL with -1, falls to refreshAccount.
        if (loginMethod != -1 && certificationUrl != null) {
            AccountManager.getInstance().syncByUrl(certificationUrl, loginMethod);
        } else {
            AccountManager.getInstance().refreshAccount();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the closing transition animation; it follows super.finish so it
        // applies to this exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        {
            NBSTraceEngine.startTracing(this.getClass().getName());
        }
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the content is laid out behind the status bar, and the stable flag keeps
            // insets fixed as the bars show or hide.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        initLayout();
        // Dismissing the registered dialog finishes this activity.
        AccountManager.getInstance().registerDialog(this, new DismissListener() {
            @Override
            public void dismiss() {
                SimpleCertificationActivity.this.finish();
            }
        });
        bindLoginCallbacks();
        // Both listeners are bound before the login starts, so its outcome can close the screen. A
        // missing method extra gives -1 and thus refreshAccount.
        int loginMethod = getIntent().getIntExtra(loginMethodKey, -1);
        loginByUrl(getIntent().getStringExtra(certificationUrlKey), loginMethod);
        {
            NBSAppInstrumentation.activityCreateEndIns();
        }
    }

    public void bindLoginCallbacks() {
        AccountManager.getInstance().registerLifecycleCallback(this, new AccountStateListener() {
            @Override
            public void onSuccess() {
                // Success, error and cancel all end the same way, by closing the screen; onStart
                // does nothing.
                SimpleCertificationActivity.this.finish();
            }

            @Override
            public void onError() {
                SimpleCertificationActivity.this.finish();
            }

            @Override
            public void onCancel() {
                SimpleCertificationActivity.this.finish();
            }

            @Override
            public void onStart() {
            }
        });
    }

    public void initLayout() {
        setContentView(R.layout.study_account_activity_simple_auto_login);
    }

    @Override
    public int getBaseStatusBarColor() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // 禁止返回键退出
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        {
            NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        }
        super.onRestart();
        {
            NBSAppInstrumentation.activityRestartEndIns();
        }
    }

    @Override
    public void onResume() {
        {
            NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        }
        super.onResume();
        {
            NBSAppInstrumentation.activityResumeEndIns();
        }
    }

    @Override
    public void onStart() {
        // The NBS state monitor is told before super.onStart, while the start-end hook runs after
        // it.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        {
            NBSAppInstrumentation.activityStartEndIns();
        }
    }

    @Override
    public void onStop() {
        {
            NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        }
        super.onStop();
    }

}
