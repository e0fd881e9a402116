/*
 * Lets the signed-in user set or change the account password, and opens a web page for a forgotten
 * password. onCreate fetches the SettingViewModel, wires views and listeners in bindViews, then
 * reads the mode from the launching intent. A submit tap hides the keyboard, validates both fields
 * and hands them to the view model. The returned live result hides the loading overlay and then
 * either closes with RESULT_OK or shows a failure toast. modifyMode is shared by submitPassword
 * and validatePasswords: in mode 0 the old password is dropped and never checked.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.viewmodel.SettingViewModel;
import com.elnoren.mobile.settings.loader.SetPwdResult;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.Locale;

@NBSInstrumented
public class SettingPwdActivity extends BaseActivity implements View.OnClickListener {
    public static final String passwordUrl = "https://passport.example/pwd/getpwdforapp?t=1";
    /**
     * Read from the "modify" intent extra in readModifyMode, defaulting to 0 when the extra is
     * absent.
     */
    public int modifyMode = 0; // 0 : 设置密码 1 : 修改密码
    public NBSTraceUnit traceUnit;

    /**
     * Launches the in-app web viewer on passwordUrl; the parameters travel under the
     * "webViewerParams" extra, so the receiving activity must read that key.
     */
    private void openPasswordPage() {
        Intent intent = new Intent(this, WebAppViewerShowSoftKeyActivity.class);

        WebViewerParams params = new WebViewerParams();
        params.setUrl(passwordUrl);
        params.setUseClientTool(1);

        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Only the left toolbar action is handled, and it finishes the activity without setting a
     * result; taps on other actions are ignored.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == SettingPwdActivity.this.toolbar.getLeftAction()) {
                finish();
            }
        }
    };

    public CToolbar toolbar;
    public EditText oldPwd;
    public EditText newPwd;
    public View vOldPwdContainer;
    public Button btnSubmit;
    public View vWaitLoading;
    public TextView tvForgetPwd;
    public ImageView iv_clearOldPwd;
    public ImageView iv_clearNewPwd;

    /**
     * With no focused view there is no window token to pass, so the keyboard is left as it is.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Must run after setContentView, since each lookup searches the inflated layout, and before
     * readModifyMode, which uses toolbar and vOldPwdContainer.
     */
    private void bindViews() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        oldPwd = (EditText) findViewById(R.id.etAccount_oldPwd);
        newPwd = (EditText) findViewById(R.id.etNewPwd);
        vOldPwdContainer = findViewById(R.id.llOldPwd);
        btnSubmit = (Button) findViewById(R.id.btnSetPwd);
        vWaitLoading = findViewById(R.id.vWaiting);
        tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
        iv_clearOldPwd = (ImageView) findViewById(R.id.ivClearOld);
        iv_clearNewPwd = (ImageView) findViewById(R.id.ivClearNew);

        // Under a Chinese default locale only the last five characters are coloured, otherwise the
        // whole text; for a 12-character label the Chinese branch spans indices 7 to 11, because
        // the end index str.length() is exclusive.
        String str = tvForgetPwd.getText().toString();
        SpannableString sp = new SpannableString(str);
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("zh")) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
            sp.setSpan(foregroundColorSpan, str.length() - 5, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
            sp.setSpan(foregroundColorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvForgetPwd.setText(sp);
        toolbar.setOnActionClickListener(toolbarListener);
        btnSubmit.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);

        // Both fields share the same pattern: the focus listener hides the clear icon when the
        // field loses focus, and the watcher shows or hides it as text changes, so the icon
        // follows both events.
        oldPwd.setOnFocusChangeListener(new FocusClearListener(iv_clearOldPwd, oldPwd));
        oldPwd.addTextChangedListener(new ClearButtonWatcher(iv_clearOldPwd));
        newPwd.setOnFocusChangeListener(new FocusClearListener(iv_clearNewPwd, newPwd));
        newPwd.addTextChangedListener(new ClearButtonWatcher(iv_clearNewPwd));

        // Clear icons route through onClick, which empties the matching field; that change fires
        // the watcher again, which hides the icon.
        iv_clearOldPwd.setOnClickListener(this);
        iv_clearNewPwd.setOnClickListener(this);
    }

    /**
     * Both fields are read before the mode check, so in mode 0 the typed old password is discarded
     * and null is passed on; a failed validation leaves both fields untouched.
     */
    private void submitPassword() {
        String oldPw = oldPwd.getText().toString();
        String newPw = newPwd.getText().toString();

        if (modifyMode == 0) {
            oldPw = null;
        }
        // 密码校验
        if (!validatePasswords(oldPw, newPw)) {
            return;
        }
        setPassword(oldPw, newPw);
    }

    /**
     * Only the mode comes from the intent; the title and the visible old-password row are set the
     * same way whatever value was read.
     */
    private void readModifyMode() {
        modifyMode = getIntent().getIntExtra("modify", 0);

        toolbar.setTitle(getResources().getString(R.string.my_modify_message));
        vOldPwdContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The instrumentation enter call must be matched by one exit call on every path, which is why
     * the early return in the forgot-password branch calls onClickEventExit itself.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == btnSubmit) {
            hideKeyboard();
            submitPassword();
        } else if (v == tvForgetPwd) {
            // The web page opens only when the current account has a phone number or an email;
            // with both empty a toast is shown instead.
            if (StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getPhone()) && StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getEmail())) {
                ToastUtils2.showToast(this, R.string.setpwd_account_null_tip);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            openPasswordPage();
        } else if (v == iv_clearOldPwd) {
            oldPwd.setText("");
        } else if (v == iv_clearNewPwd) {
            newPwd.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SettingPwdActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_pwd);

        viewModel = ViewModelProviders.of(this).get(SettingViewModel.class);

        bindViews();
        readModifyMode();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Shows the clear icon only while its field both has focus and holds text; focus arriving on
     * an empty field, or any loss of focus, hides it.
     */
    public class FocusClearListener implements View.OnFocusChangeListener {
        public ImageView clearView;
        public EditText editText;

        public FocusClearListener(ImageView clearButton, EditText editText) {
            clearView = clearButton;
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int len = editText.getText().toString().length();
            if (hasFocus && len > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike FocusClearListener, the watcher ignores focus: non-empty text after a change shows
     * the icon and empty text hides it.
     */
    public class ClearButtonWatcher implements TextWatcher {
        public ImageView clearView;

        public ClearButtonWatcher(ImageView clearView) {
            this.clearView = clearView;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            String content = arg0.toString();
            int len = content.length();
            if (len > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    }

    public SettingViewModel viewModel;

    /**
     * Guest accounts return before the loading overlay appears, so nothing visible happens for
     * them.
     */
    private void setPassword(String oldPwd, String newPwd) {
        if (AccountManager.getInstance().isGuest())
            return;

        TextView tvLoading = (TextView) vWaitLoading.findViewById(R.id.tvLoading);
        tvLoading.setText("\u6b63\u5728\u8bbe\u7f6e\u5bc6\u7801\u2026");
        vWaitLoading.setVisibility(View.VISIBLE);

        // The overlay is hidden on each delivered result. On success the activity finishes with
        // RESULT_OK. On failure the toast text comes from getMes, else getErrorMsg, else a fixed
        // fallback, so an empty server message never gives a blank toast.
        viewModel.changePassword(oldPwd, newPwd).observe(this, new Observer<SetPwdResult>() {
            @Override
            public void onChanged(@Nullable SetPwdResult setPwdResult) {
                vWaitLoading.setVisibility(View.GONE);
                if (setPwdResult.getResult()) {
                    ToastUtils2.showMessage(SettingPwdActivity.this, getString(R.string.my_modify_message_success));
                    setResult(Activity.RESULT_OK);
                    finish();

                } else {
                    String message = setPwdResult.getMes();
                    if (StringUtils3.isEmpty(message)) {
                        message = setPwdResult.getErrorMsg();
                        if (StringUtils3.isEmpty(message)) {
                            message = "\u4fee\u6539\u5931\u8d25";
                        }
                    }
                    ToastUtils2.showMessage(SettingPwdActivity.this, message);
                }
            }
        });
    }

    /**
     * Checks stop at the first failure, each with its own toast: a missing old password (outside
     * mode 0 only), then an empty new password, then the pattern. The pattern needs 8 to 16
     * characters and rejects text made only of digits, only lowercase or only uppercase letters,
     * so "abcd1234" passes while "12345678" and "abc12" fail.
     */
    private boolean validatePasswords(String oldPwd, String newPwd) {
        if (modifyMode != 0 && StringUtils3.isEmpty(oldPwd)) {
            ToastUtils2.showMessage(this, "\u8bf7\u8f93\u5165\u539f\u5bc6\u7801");
            return false;
        } else if (StringUtils3.isEmpty(newPwd)) {
            ToastUtils2.showMessage(this, getString(R.string.persioninfo_inputpws));
            return false;
        } else if (!newPwd.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$)^.{8,16}$")) {
            ToastUtils2.showMessage(this, getString(R.string.persioninfo_pwd_wrong));
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override wraps the superclass call in begin and end instrumentation calls
     * named after this class; onStart and onStop report to the application state monitor before
     * calling super.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SettingPwdActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SettingPwdActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SettingPwdActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SettingPwdActivity.class.getName());
        super.onStop();
    }
}
