/*
 * Lets the user pick male or female for their account, stored as 1 and 0, and saves the choice
 * through PersonViewModel.updateSex. The account comes from the launching intent's "args" bundle;
 * without it the screen closes at once and no views are set up. Tapping a row only updates the
 * pending selection and the check marks. The toolbar's right action sends the request, showing a
 * loading overlay and disabling itself until the observer answers. Success writes the value into
 * AccountManager, shows a toast and closes; failure shows an error toast and allows a retry.
 */
package com.elnoren.mobile.login.personalInfo;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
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

@NBSInstrumented
public class PersonSexEditActivity extends BaseActivity implements View.OnClickListener {

    public PersonViewModel viewModel;

    public CToolbar toolbar;

    public View maleLayout;
    public TextView maleCheck;
    public View femaleLayout;
    public TextView femaleCheck;

    public View loadingView;

    public Account account;
    /**
     * Pending selection, 1 for male and 0 for female. initViews seeds it from the account, onClick
     * changes it and saveSex reads it.
     */
    public int sex;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PersonSexEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_sex_edit);

        viewModel = ViewModelProviders.of(this).get(PersonViewModel.class);

        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            account = (Account) args.getParcelable("userInfo");

        } else {
            account = null;
        }

        // Returning before initViews leaves no views or listeners. The create end call is still
        // made on this path so the tracing stays paired.
        if (account == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
        toolbar.getRightAction().setText(getString(R.string.comment_done));
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        maleLayout = findViewById(R.id.rlMale);
        maleCheck = (TextView) findViewById(R.id.tvMaleCheck);
        femaleLayout = findViewById(R.id.rlFemale);
        femaleCheck = (TextView) findViewById(R.id.tvFemaleCheck);
        loadingView = findViewById(R.id.pbWait);
        loadingView.setClickable(true);

        toolbar.setTitle("");

        // 既不是男性，也不是女性的情况下则默认显示为男性
        int sex = account.getSex();
        // For example, a stored value of 2 checks the male row. Saving without a tap then sends 1,
        // because 1 differs from the stored 2.
        if (sex != 1 && sex != 0) {
            sex = 1;
        }
        // The local variable is normalised first and only then copied into the field.
        this.sex = sex;
        showSexCheck(sex);

        toolbar.setOnActionClickListener(toolbarListener);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
    }

    /**
     * Any value other than 1 or 0 leaves both marks as they were; the callers here pass only 1 or
     * 0.
     */
    private void showSexCheck(int sex) {
        if (sex == 1) {
            maleCheck.setVisibility(View.VISIBLE);
            femaleCheck.setVisibility(View.GONE);
        } else if (sex == 0){
            maleCheck.setVisibility(View.GONE);
            femaleCheck.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This field initialiser runs before onCreate, so the listener already exists when initViews
     * attaches it. It reads the toolbar field only on a click, which comes after initViews.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == PersonSexEditActivity.this.toolbar.getLeftAction()) {
                finish();
            } else if (actionView == PersonSexEditActivity.this.toolbar.getRightAction()) {
                saveSex();
            }
        }
    };

    private void saveSex() {
        // The final copy gives the observer and matcher the value chosen at save time, even if the
        // user taps another row while the request runs.
        final int selectedSex = sex;

        // An unchanged selection closes the screen without a request.
        if (selectedSex == account.getSex()) {
            finish();
            return;
        }
        toolbar.getRightAction().setClickable(false);

        loadingView.setVisibility(View.VISIBLE);
        viewModel.updateSex(selectedSex, this).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult responseResult) {
                loadingView.setVisibility(View.GONE);
                // A result code of 1 is success. The toast prefers the server's getMsg text and
                // falls back to a fixed message when it is empty.
                if (responseResult.getResult() == 1) {
                    // The matcher sets the saved value on whatever account it receives and accepts
                    // it, so the local account matches the server.
                    AccountManager.getInstance().updateAccount(new AccountMatcher() {
                        @Override
                        public boolean matches(Account matcher) {
                            matcher.setSex(selectedSex);
                            return true;
                        }
                    });
                    String toast = responseResult.getMsg();
                    if (StringUtils2.isEmpty(toast)) {
                        toast = "修改成功";
                    }
                    ToastUtils2.show(PersonSexEditActivity.this, toast);
                    finish();
                } else {
                    String error = responseResult.getErrorMsg();
                    if (StringUtils2.isEmpty(error)) {
                        error = "修改失败";
                    }
                    ToastUtils2.show(PersonSexEditActivity.this, error);
                }
                // Runs on both outcomes, so a failed save can be retried.
                toolbar.getRightAction().setClickable(true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defers entirely to the base class, so key handling is unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Row clicks change only the pending selection and the check marks; nothing is sent until
        // the right toolbar action.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == maleLayout) {
            sex = 1;
            showSexCheck(sex);
        } else if (view == femaleLayout) {
            sex = 0;
            showSexCheck(sex);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    @Override
    public void onStart() {
        // Each lifecycle override only wraps its super call with instrumentation start, stop,
        // resume or restart reports.
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonSexEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    	
    }


    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PersonSexEditActivity.class.getName());
        super.onStop();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonSexEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PersonSexEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
