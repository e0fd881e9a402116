/*
 * Shows an account and password form, checks both fields locally, and passes the login to the
 * AccountManager singleton, finishing the activity once login succeeds. onCreate binds the views
 * and listeners, hides the loading view, and registers a state callback that finishes the activity
 * on onStart3 or onSuccess2. The password field's Done action and the sign-in button both lead
 * into attemptLogin. Its listener shows the loading view on start, and on failure hides it again
 * and shows a toast. Back presses do nothing while AccountManager reports a login in progress, and
 * the lifecycle methods are wrapped in tracing instrumentation calls.
 */
package com.elnoren.study.account.sample;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.AccountStateListener;
import account.NoopAccountListener;
import app.base2.util.StringUtils2;

/**
 * 简单的登录界面示例
 */
@NBSInstrumented
public class SampleLoginActivity extends AppCompatActivity {
    public EditText accountInput;
    public EditText passwordInput;
    public Button signInButton;
    public View loadingView;

    /**
     * Submits only for the password field, and only on Done or IME_NULL, which a hardware Enter
     * key sends. It returns true to consume the action and false otherwise, so the default
     * handling still runs for other actions.
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (v.getId() == R.id.et_password && (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_NULL)) {
                attemptLogin();
                return true;
            }
            return false;
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the handler, so the exit call must stay last even
            // if more branches are added.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.btn_sign_in) {
                attemptLogin();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns is the last call, so the
        // whole setup falls between the two.
        NBSTraceEngine.startTracing(SampleLoginActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_account_activity_simple_login);
        accountInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_password);
        passwordInput.setOnEditorActionListener(editorActionListener);
        signInButton = findViewById(R.id.btn_sign_in);
        signInButton.setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading_view);
        // The overlay starts hidden. onLoginStart shows it and onLoginFailed hides it again.
        loadingView.setVisibility(View.GONE);
        performAutoLogin();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 注册登录状态回调
     */
    private void performAutoLogin() {
        // Only onStart3 and onSuccess2 close the screen. onError6 and onFinish2 are empty, so the
        // form stays open for them.
        AccountManager.getInstance().registerLifecycleCallback(this, new AccountStateListener() {
            @Override
            public void onStart3() {
                finish();
            }

            @Override
            public void onSuccess2() {
                finish();
            }

            @Override
            public void onError6() {
            }

            @Override
            public void onFinish2() {
            }
        });
    }

    /**
     * 调用登录接口，执行登录操作
     */
    private void attemptLogin() {
        // Store values at the time of the login attempt.
        String account = accountInput.getText().toString().trim();
        // The account is trimmed but the password is kept as typed. For example, an account of "
        // " becomes "" and fails the empty check, while spaces around a password stay part of it.
        String passwordStr = passwordInput.getText().toString();
        // The account tag passed to login is always null from this screen.
        final String accountTag = null;

        boolean cancel = false;
        View focusView = null;

        // Check that account and password are not empty.
        if (StringUtils2.isEmpty(account)) {
            // Only the first failing field is flagged. An empty account skips the password check
            // entirely, so one error and one focus target are set at a time.
            accountInput.setError("账号不能为空");
            focusView = accountInput;
            cancel = true;
        } else if (StringUtils2.isBlank(passwordStr)) {
            passwordInput.setError("密码不能为空");
            focusView = passwordInput;
            cancel = true;
        }

        if (cancel) {
            // focusView is never null here, because each branch that sets cancel also sets
            // focusView.
            focusView.requestFocus();
        } else {
            AccountManager.getInstance().login(this, account, accountTag, passwordStr, new NoopAccountListener() {
                @Override
                public void onLoginSuccess() {
                    finish();
                }

                @Override
                public void onLoginStart() {
                    // Hides the keyboard through the password field's window token before showing
                    // the overlay, so the keyboard does not cover the loading view.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(),
                            0);
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoginFailed(String message) {
                    // Removes the overlay and shows the listener's message. The entered text is
                    // left in place for another attempt.
                    loadingView.setVisibility(View.GONE);
                    Toast.makeText(SampleLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // While a login runs, back presses are swallowed so the screen cannot close mid-request.
        // Otherwise the default handling closes the activity.
        if (!AccountManager.getInstance().isLoggingIn()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SampleLoginActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SampleLoginActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SampleLoginActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        // Unlike the other lifecycle overrides, the stop report comes before super and has no
        // matching end call.
        NBSApplicationStateMonitor.getInstance().activityStopped(SampleLoginActivity.class.getName());
        super.onStop();
    }
}
