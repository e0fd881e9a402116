/*
 * Signs the user in with parameters carried in the launching intent's data URI, then leaves.
 * onCreate parses the URI, registers a login listener bound to this activity and starts the login.
 * The listener opens the main tab screen once login completes, and every callback path finishes
 * this screen. The back key does nothing while this runs, so the screen closes through those
 * callbacks or through a failed parse.
 */
package com.elnoren.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.AccountCallback;
import account.NoopAccountListener;
import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import account.login.LoginUriParser;

import java.util.Map;

/**
 * 第三方登录
 */
@NBSInstrumented
public class ThirdPartyLoginActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ThirdPartyLoginActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);
        StatusBarHelper.of(this).setDarkMode(false);
        Map<String, String> loginParams = LoginUriParser.parseLoginParams(getIntent().getData());
        // A URI that yields no parameters ends the screen at once; the trace end call is repeated
        // here so this early return still closes the trace begun above.
        if (loginParams == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Added before loginWithParams is called, so it is already in place when the login starts;
        // a logged-in event sends the user to MainTabActivity, while a cancel just closes.
        AccountManager.getInstance().addLoginListener(this, new AccountCallback() {
            @Override
            public void onLoggedIn() {
                Intent intent = new Intent(ThirdPartyLoginActivity.this, MainTabActivity.class);
                ThirdPartyLoginActivity.this.startActivity(intent);
                ThirdPartyLoginActivity.this.finish();
            }

            @Override
            public void onLoginCanceled() {
                ThirdPartyLoginActivity.this.finish();
            }
        });
        // Success and failure both close the screen; moving on to the main tab is left to the
        // listener registered above.
        AccountManager.getInstance().loginWithParams(this, loginParams, new NoopAccountListener() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure(String error) {
                finish();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The empty body keeps the back key from dismissing the screen while login is running.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * NBSInstrumented Begin
     */
    public  NBSTraceUnit _nbs_trace;

        public  boolean  onKeyDown(int  keyCode,  KeyEvent  event)  {
            return  super.onKeyDown(keyCode,  event);
        }
        public  void  onRestart()  {
            NBSAppInstrumentation.activityRestartBeginIns(ThirdPartyLoginActivity.class.getName());
            super.onRestart();
            NBSAppInstrumentation.activityRestartEndIns();
        }

    public void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(ThirdPartyLoginActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

        public void onStart() {
            NBSApplicationStateMonitor.getInstance().activityStarted(ThirdPartyLoginActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

        public void onStop() {
            NBSApplicationStateMonitor.getInstance().activityStopped(ThirdPartyLoginActivity.class.getName());
            super.onStop();
        }
    /**
     * NBSInstrumented End
     */
}
