/*
 * Lets the user edit their account name. The field is prefilled from an Account passed in the
 * launching intent's "args" bundle, and the toolbar's right action submits the trimmed text
 * through PersonViewModel.updateName. While the request runs, a loading overlay is shown and the
 * save action is unclickable; the observer restores both. On a result of 1 the account held by
 * AccountManager gets the new name and the screen closes; otherwise an error toast appears and the
 * user can try again.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.AccountMatcher;
import app.base.lifecycle.BaseActivity;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.list.KeyboardUtils;

@NBSInstrumented
public class PersonNameEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Upper bound on the name length in characters. The input filter enforces it on the edit
     * field, and the initial name is also cut to this length before it is set.
     */
    public static final int MAX_NAME_LENGTH = 48;

    public PersonViewModel viewModel;
    /**
     * Account supplied by the caller, or null when the intent has no "args" bundle. Both initViews
     * and saveName treat null as an empty name.
     */
    public Account account;

    public CToolbar toolbar;
    public EditText nameEdit;
    public ImageView deleteButton;
    public View loadingView;

    /**
     * Same instance as this. It is kept so the LiveData observer can finish the screen and show
     * toasts.
     */
    public Activity activity;

    public NBSTraceUnit traceUnit;

    /**
     * The left action closes without saving. The right action first hides the soft keyboard, so it
     * is down while the request runs, then starts the save.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == PersonNameEditActivity.this.toolbar.getLeftAction()) {
                finish();
            } else if (actionView == PersonNameEditActivity.this.toolbar.getRightAction()) {
                KeyboardUtils.hideSoftInput(getWindow().getDecorView());
                saveName();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PersonNameEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_name_edit);

        activity = this;
        // ViewModelProviders scopes the model to this activity, so the same PersonViewModel
        // instance is returned across configuration changes.
        viewModel = ViewModelProviders.of(this).get(PersonViewModel.class);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
        toolbar.getRightAction().setText(R.string.commen_Save);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        nameEdit = (EditText) findViewById(R.id.editName);
        nameEdit.requestFocus();
        // Caps typed and pasted input at MAX_NAME_LENGTH characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_NAME_LENGTH)};
        nameEdit.setFilters(filters);

        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        loadingView = findViewById(R.id.pbWait);
        // A clickable overlay absorbs touches, so the views beneath it cannot be used while a save
        // is pending.
        loadingView.setClickable(true);

        toolbar.setTitle("姓名修改");

        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            account = (Account) args.getParcelable("userInfo");
        }
        // A missing bundle, a missing account or a null name all fall back to an empty field.
        // saveName treats a missing account the same way when comparing.
        String text = (account != null) ? account.getName() : "";
        if (text == null) {
            text = "";
        }

        // For example, a stored 60-character name is cut to its first 48 characters, so the field
        // starts within the same limit the filter enforces.
        if (text.length() > MAX_NAME_LENGTH) {
            text = text.substring(0, MAX_NAME_LENGTH);
        }
        nameEdit.setText(text);
        // Places the cursor after the prefilled text.
        nameEdit.setSelection(nameEdit.length());

        toolbar.setOnActionClickListener(toolbarListener);
        deleteButton.setOnClickListener(this);
    }

    private void saveName() {
        // Trimming means a stored "Ann" and a typed "Ann  " compare as equal, so no request is
        // sent.
        String name = nameEdit.getText().toString().trim();

        // An unchanged name closes the screen without a request. A name that was truncated on load
        // no longer equals the stored one, so saving it sends the shorter name.
        if (TextUtils.equals(name, (account != null) ? account.getName() : "")) {
            finish();
            return;
        }
        // Stays disabled until the observer runs, so repeated taps do not start parallel updates.
        toolbar.getRightAction().setClickable(false);
        TextView loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        loadingText.setText("正在修改信息，请稍候…");
        loadingView.setVisibility(View.VISIBLE);
        viewModel.updateName(name, this).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult responseResult) {
                loadingView.setVisibility(View.GONE);
                // A result code of 1 is the success case. Any other code shows the server's error
                // message, or a fixed fallback when that message is empty.
                if (responseResult.getResult() == 1) {
                    // The matcher sets the new name on whatever account it is given and accepts
                    // it, so the locally stored account reflects the change without a reload.
                    AccountManager.getInstance().updateAccount(new AccountMatcher() {
                        @Override
                        public boolean matches(Account matcher) {
                            matcher.setName(name);
                            return true;
                        }
                    });
                    activity.finish();
                } else {
                    String error = responseResult.getErrorMsg();
                    if (StringUtils2.isEmpty(error)) {
                        error = "修改失败";
                    }
                    ToastUtils2.show(activity, error);
                }
                // Runs on both outcomes; after success the activity is already finishing.
                toolbar.getRightAction().setClickable(true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defers entirely to the base class, so key handling is unchanged.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every close, whether from the toolbar or after a successful save, goes through here and
     * hides the keyboard first.
     */
    @Override
    public void finish() {
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        super.finish();
    }

    @Override
    public void onClick(View view) {
        // The delete icon only clears the field; nothing is saved until the right toolbar action.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == deleteButton) {
            nameEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    @Override
    public void onStart() {
        // Each lifecycle override only reports to the instrumentation library around its super
        // call.
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonNameEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    	
    }


    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PersonNameEditActivity.class.getName());
        super.onStop();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonNameEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PersonNameEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
