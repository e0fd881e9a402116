/*
 * Lets the user enter a name and saves it to the server for the current account. Tapping OK with
 * non-blank text stores the text in userName, and submitName starts a loader whose args carry an
 * update URL built from the current uid and that name. UserNameLoaderCallbacks creates a
 * DepDataLoader from those args. When the loader reports result 1, it writes the name into the
 * local account and closes the screen. The args bundle's isForceInput flag is read on create and
 * on each new intent; when set, it hides Cancel and makes back presses do nothing, so a successful
 * save is the only way off the screen.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.AccountMatcher;
import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.api.ApiUrls2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

@NBSInstrumented
public class CompleteUserNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Single loader id used by submitName and onLoadFinished, which destroy it before each start
     * and after each result.
     */
    public static final int LOADER_ID = 1;

    public EditText nameEdit;
    public Button okButton;
    public Button cancelButton;
    public String userName;
    public CircleProgressBar loadingBar;
    public NBSTraceUnit traceUnit;
    /**
     * Set only from the intent's args bundle; if a later intent has no bundle, the earlier value
     * stays.
     */
    public boolean forceInput = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CompleteUserNameActivity.class.getName());

        // Touches outside the activity's window do not finish it.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.complete_username);

        StatusBarHelper.with(this).setEnabled(false);

        loadingBar = (CircleProgressBar) findViewById(R.id.pbLoading);
        nameEdit = (EditText) findViewById(R.id.etName);
        okButton = (Button) findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        // Must run after cancelButton is looked up, since it may hide that button.
        initForceInput();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so initForceInput reads the new extras rather than those the
        // activity was first started with.
        setIntent(intent);
        initForceInput();
    }

    private void initForceInput() {
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            forceInput = bundle.getBoolean("isForceInput", false);
        }
        // Hiding is one-way here; no code shown makes Cancel visible again.
        if (forceInput) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // With forceInput set, back presses are ignored, including the Cancel path that calls this
        // method.
        if (forceInput) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.btnOk) {
            // Kept in the field because updateAccountName reads it after the request finishes.
            userName = nameEdit.getText().toString();
            if (StringUtils3.isBlank(userName)) {
                ToastUtils2.show(this, "请输入姓名");
            } else {
                submitName(userName);
            }
        } else if (v.getId() == R.id.btnCancel) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void submitName(String userName) {
        loadingBar.setVisibility(View.VISIBLE);

        // initLoader reuses an existing loader with the same id and ignores new args, so the old
        // loader is destroyed first to make each submit use the newly built URL.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        String url = ApiUrls2.buildUpdateUserUrl(getCurrentUid(), userName);
        args.putString("url", url);
        getSupportLoaderManager().initLoader(LOADER_ID, args, new UserNameLoaderCallbacks());
    }

    private String getCurrentUid() {
        return AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public class UserNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            DepDataLoader<String> l = new DepDataLoader<>(CompleteUserNameActivity.this, args, String.class);
            return l;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Dropping the loader once a result arrives keeps the same result from being delivered
            // again, for example when the activity restarts.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            loadingBar.setVisibility(View.GONE);
            // Only result 1 updates the account and closes; any other value leaves the screen open
            // and shows the server's error message.
            if (data.getResult() == 1) {
                updateAccountName();
                finish();
            } else {
                ToastUtils2.show(CompleteUserNameActivity.this, data.getErrorMsg());
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    private void updateAccountName() {
        // The matcher sets userName on the account it is handed and returns true.
        AccountManager.getInstance().updateAccount(new AccountMatcher() {

            @Override
            public boolean matches(Account account) {
                account.setName(userName);
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // This and the lifecycle overrides below only wrap the superclass call with tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(CompleteUserNameActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CompleteUserNameActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CompleteUserNameActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CompleteUserNameActivity.class.getName());
        super.onStop();
    }
}
