/*
 * Lets the signed-in user edit a short description, stored in the account's dept field. initViews
 * loads the current value from the "userInfo" account in the "args" bundle and caps input at
 * MAX_LENGTH characters. Tapping the toolbar's Done action calls submitDescription, which asks
 * PersonViewModel to send the change and watches the returned LiveData. On success it updates the
 * cached account and closes; on failure it shows an error and enables Done again.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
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
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.common.util.StringUtils;
import app.list.KeyboardUtils;

@NBSInstrumented
public class PersonDescriptionEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both for the input filter and for the toast text about the length limit.
     */
    public static final int MAX_LENGTH = 50;
    public NBSTraceUnit _nbs_trace;

    public CToolbar toolbar;
    public EditText descriptionEdit;
    public ImageView clearButton;
    public View loadingView;

    public Activity activity;
    public PersonViewModel viewModel;
    public Account account;
        @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PersonDescriptionEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_name_edit);
        activity = this;
        // Scoped to this activity, so the same ViewModel instance is returned after a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(PersonViewModel.class);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        toolbar = findViewById(R.id.topBar);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
        toolbar.getRightAction().setText(R.string.done);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        descriptionEdit = findViewById(R.id.editName);
        descriptionEdit.setHint(R.string.description_edit_hint);
        descriptionEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MAX_LENGTH) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // LengthFilter returns null when all of source fits, and otherwise the
                        // part that fits. For example, with 48 characters present and 5 pasted, it
                        // returns the first 2, which differ from source, so the toast is shown and
                        // only 2 characters are kept.
                        CharSequence filter = super.filter(source, start, end, dest, dstart, dend);
                        if (filter == null) {
                            return null;
                        }
                        if (!TextUtils.equals(filter, source)) {
                            ToastUtils2.showText(activity, String.format(getString(R.string.commen_tip_text_more), MAX_LENGTH));
                        }
                        return filter;
                    }
                }
        });
        descriptionEdit.requestFocus();
        clearButton = findViewById(R.id.iv_delete);
        loadingView = findViewById(R.id.pbWait);
        toolbar.setTitle(R.string.description_edit_title);
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            // If the bundle or the "userInfo" entry is missing, account stays null and the field
            // starts empty.
            account = (Account) bundle.getParcelable("userInfo");
        }
        String descriptionStr = "";
        if (account != null && !StringUtils.isEmpty(account.getDept())) {
            descriptionStr = account.getDept();
            // Cuts an over-long stored value down to the limit so it fits the field without
            // setting off the filter's toast.
            if (!StringUtils.isEmpty(descriptionStr) && descriptionStr.length() > 50) {
                descriptionStr = descriptionStr.substring(0, MAX_LENGTH);
            }
        }
        descriptionEdit.setText(descriptionStr);
        // Places the cursor after the loaded text.
        descriptionEdit.setSelection(descriptionStr.length());
        toolbar.setOnActionClickListener(toolbarActionListener);
        clearButton.setOnClickListener(this);
    }

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View v) {
            // The back action just closes the screen; finish also hides the keyboard. Done hides
            // the keyboard first, then submits.
            if (v == toolbar.getLeftAction()) {
                finish();
            } else if (v == toolbar.getRightAction()) {
                KeyboardUtils.hideKeyboard(getWindow().getDecorView());
                submitDescription();
            }
        }
    };

    private void submitDescription() {
        // The trimmed text is compared with the account's current dept. If nothing changed, a tip
        // is shown and no request is sent.
        String descriptionMsg = descriptionEdit.getText().toString().trim();
        if (TextUtils.equals(descriptionMsg, account.getDept())) {
            ToastUtils2.showTextRes(this, R.string.description_edit_tip);
            return;
        }
        // Disables Done while the request is running to block a second submit. The observer turns
        // it back on in both branches.
        toolbar.getRightAction().setClickable(false);
        TextView tvLoading = loadingView.findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.description_edit_wait);
        loadingView.setVisibility(View.VISIBLE);
        // The observer is bound to this activity's lifecycle, so it gets no callbacks after the
        // activity is destroyed.
        viewModel.updateDescription(descriptionMsg, this).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult response) {
                loadingView.setVisibility(View.GONE);
                // A result of 1 means success. Any other value is treated as a failure.
                if (response.getResult() == 1) {
                    // The matcher writes the new description onto the account it is given and
                    // returns true, so the locally held account matches the server without a
                    // reload.
                    AccountManager.getInstance().updateAccount(new AccountMatcher() {
                        @Override
                        public boolean matches(Account account) {
                            account.setDept(descriptionMsg);
                            return true;
                        }
                    });
                    activity.finish();
                } else {
                    String errorMsg = response.getErrorMsg();
                    // Falls back to a generic failure message when the server sends no error text.
                    String toastMsg = StringUtils.isEmpty(errorMsg) ? getString(R.string.description_deit_fail) : errorMsg;
                    ToastUtils2.showText(activity, toastMsg);
                }
                toolbar.getRightAction().setClickable(true);
            }
        });
    }

    @Override
    public void finish() {
        // Hides the keyboard before closing, both on back and after a successful save, so it does
        // not stay open on the screen beneath.
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        super.finish();
    }

    @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == clearButton) {
            // Clearing the field passes through the length filter, but empty input never triggers
            // the toast.
            descriptionEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRestart() {
        // Each lifecycle override below calls the superclass between the NBS begin and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(PersonDescriptionEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonDescriptionEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonDescriptionEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PersonDescriptionEditActivity.class.getName());
        super.onStop();
    }

}
