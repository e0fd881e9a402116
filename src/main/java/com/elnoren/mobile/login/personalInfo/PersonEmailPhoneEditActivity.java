/*
 * Lets a signed-in user replace the phone number on their account. The user picks a country
 * calling code, types a new number, requests a verification code (a voice code is offered only
 * after the resend countdown ends), and submits. The launching intent must carry the current
 * Account as "userInfo" inside its "args" bundle, or the screen closes at once. Submission goes
 * through PersonViewModel. Its LiveData result either saves the number locally and finishes, or,
 * when the number is already taken, opens an action sheet whose choice sends a change or merge URL
 * back through the view model.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.study.account.NationalCode;
import com.elnoren.mobile.study.account.NationalCodeActivity;
import com.elnoren.mobile.study.bean.LoginConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.AccountMatcher;
import account.login.LoginCallback;
import app.core.util.lang.StringUtil;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import account.login.LoginConfigHolder;
import app.core.mobile.login.MicroCourseSaver;
import app.login.invitecode.text.SpannableTextBuilder;
import app.login.invitecode.text.StyledText;
import app.list.KeyboardUtils;
import app.options.ActionSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱手机验证
 */
@NBSInstrumented
public class PersonEmailPhoneEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to NationalCodeActivity. onActivityResult matches it before reading the
     * chosen calling code from the returned extras.
     */
    public static final int REQUEST_NATIONAL_CODE = 47873;

    /**
     * Set to this in onCreate. Anonymous callbacks use it to show toasts, set the result and
     * finish.
     */
    public Activity activity;
    public CToolbar toolbar;
    public EditText phoneEdit;
    public EditText validCodeEdit;
    public Button getCodeButton;
    public Button okButton;//确定按钮
    public View loadingView;
    public TextView tipText;
    public ImageView deleteIcon;
    public TextView voiceCodeText;
    public TextView nationalCodeText;
    public PersonViewModel viewModel;
    public NBSTraceUnit traceUnit;
    // 国际码
    public String nationalCode = "86";
    /**
     * Read once when the activity is constructed and can be null if the config has not loaded yet.
     * In that case onCreate observes the holder and calls loadConfig.
     */
    public LoginConfig loginConfig = LoginConfigHolder.getInstance().getConfigData().getValue();
    // 用户信息
    public Account account;
    /**
     * Passed to countdown.start with a step of 1. onTick shows each count followed by "s".
     */
    public int countdownSeconds = 60;
    /**
     * Created in onCreate after initViews and given countdownCallback. It is started only after
     * requestValidCode succeeds.
     */
    public MicroCourseSaver countdown;

    /**
     * Looks up the views and wires their listeners. It must run after setContentView and after
     * account is set, because it reads account.getPhone() and account.getStudentcode() to pick the
     * title. With no phone and a non-empty student code, the tip is shown and the "add phone"
     * title is used; every other combination uses the "validate phone" title.
     */
    private void initViews() {
        this.toolbar = findViewById(R.id.topBar);
        this.phoneEdit = findViewById(R.id.etEmail_phone);
        this.phoneEdit.requestFocus();
        this.validCodeEdit = findViewById(R.id.etValid_code);
        this.getCodeButton = findViewById(R.id.getValidCode);
        this.voiceCodeText = findViewById(R.id.tv_request_code_by_voice);
        // Builds a grey prefix followed by a clickable voice-code link. Tapping the link opens a
        // confirmation dialog before any request is sent.
        SpannableString string = SpannableTextBuilder.create()
                .appendStyled(StyledText.builder(getString(R.string.login_request_code_try_))
                        .addSpanWithFlags(new ForegroundColorSpan(0xff999999), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .build())
                .appendStyled(StyledText.builder(getString(R.string.login_request_by_voice))
                        .addSpanWithFlags(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                // The exit hook runs as soon as show() returns, not after the
                                // dialog is answered.
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                new AlertDialog.Builder(PersonEmailPhoneEditActivity.this)
                                        .setTitle(R.string.login_request_voice_code)
                                        .setMessage(R.string.login_request_voice_code_hint)
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .setPositiveButton(R.string.login_answer, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Only the positive button requests a voice code;
                                                // the cancel button has no listener.
                                                requestVoiceCode();
                                            }
                                        }).show();
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(0xff0099ff);
                                ds.setUnderlineText(false);
                            }
                        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .build())
                .toSpannable();
        this.voiceCodeText.setText(string);
        // LinkMovementMethod is required for the ClickableSpan to receive taps. The transparent
        // highlight hides the press tint.
        this.voiceCodeText.setMovementMethod(LinkMovementMethod.getInstance());
        this.voiceCodeText.setHighlightColor(Color.TRANSPARENT);
        // INVISIBLE keeps the space in the layout reserved. Only countdownCallback.onFinish makes
        // the link visible.
        this.voiceCodeText.setVisibility(View.INVISIBLE);
        this.loadingView = findViewById(R.id.pbWait);
        this.deleteIcon = findViewById(R.id.iv_delete);
        this.nationalCodeText = findViewById(R.id.tv_national_code);
        this.okButton = findViewById(R.id.btnOk);
        this.tipText = findViewById(R.id.tvTip);
        // Example: an account with an empty phone and student code "S1" shows tipText and the
        // add-phone title. An account with a phone or with neither value gets the validate title.
        if (StringUtil.isEmpty(account.getPhone())) {
            if (!StringUtil.isEmpty(account.getStudentcode())) {
                tipText.setVisibility(View.VISIBLE);
                toolbar.setTitle(R.string.title_add_phone);
            } else {
                toolbar.setTitle(R.string.title_vali_phone);
            }
        } else {
            toolbar.setTitle(R.string.title_vali_phone);
        }

        phoneEdit.setHint(R.string.input_new_phone);
        nationalCodeText.setVisibility(View.VISIBLE);
        nationalCodeText.setOnClickListener(this);
        // Hides the clear icon when the field starts empty. The watcher added next keeps the icon
        // in step with later edits.
        if (StringUtil.isEmpty(phoneEdit.getText().toString())) {
            deleteIcon.setVisibility(View.GONE);
        }
        bindClearButton(phoneEdit, deleteIcon);
        getCodeButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        toolbar.setOnActionClickListener(toolbarActionListener);
        okButton.setOnClickListener(this);
    }

    /**
     * Only the toolbar's left action is handled, and it behaves like back. Any other action is
     * ignored.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == PersonEmailPhoneEditActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    //邮箱手机更换成功刷新并关闭
    private void refreshAndFinish() {
        String url = "https://sso.example/apis/login/userLogin4Uname.do";
        // Reached only after a successful merge (type 3) in verifyAndApply. Here the account is
        // reloaded through AccountManager instead of being patched locally as in
        // savePhoneAndFinish.
        AccountManager.getInstance().reloadAccount(url, 3);
        // The 150 ms delay gives reloadAccount a moment before the page returns RESULT_OK
        // with "refreshFromNet" in the "args" bundle. The caller reads that flag to refresh from
        // the network.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("refreshFromNet", true);
                in.putExtra("args", bundle);
                activity.setResult(RESULT_OK, in);
                activity.finish();
            }
        }, 150);
    }

    //保存手机保存并finish当前页面
    private void savePhoneAndFinish() {
        // Reads the field again at save time rather than using the number sent to the server.
        final String phone = phoneEdit.getText().toString();
        // The matcher writes the new phone to both the account it is handed and this activity's
        // copy, and returns true for every account it sees.
        AccountManager.getInstance().updateAccount(new AccountMatcher() {
            @Override
            public boolean matches(Account account) {
                PersonEmailPhoneEditActivity.this.account.setPhone(phone);
                account.setPhone(phone);
                return true;
            }
        });
        // Finishes without setting a result, unlike refreshAndFinish, which returns RESULT_OK.
        activity.finish();
    }

    /**
     * Shown whenever an item in the phone-exists action sheet is clicked. Its confirm button has
     * no listener.
     */
    private void showBindTipDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.bind_account_dialog_tip);
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.show();
    }

    /**
     * Shown by getInputPhone when the typed number equals the account's current phone.
     */
    private void showBindCommonTipDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.bind_account_common_tip);
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.show();
    }

    /**
     * getInputPhone already shows its own toast or dialog when it returns null, so an empty phone
     * just returns here; an empty code gets a toast. Otherwise the toolbar's right action is made
     * unclickable and the loading view shown. handlePhoneEditResult later reverses both.
     */
    private void submitPhoneEdit() {
        String phone = getInputPhone();
        String validCode = validCodeEdit.getText().toString();
        if (StringUtil.isEmpty(phone)) {
            return;
        }
        if (StringUtil.isEmpty(validCode)) {
            ToastUtils2.show(this, R.string.input_validcode);
            return;
        }
        toolbar.getRightAction().setClickable(false);
        TextView tvLoading = loadingView.findViewById(R.id.tvLoading);
        tvLoading.setText("正在修改信息，请稍候…");
        loadingView.setVisibility(View.VISIBLE);
        // Each submission observes a new LiveData bound to this activity's lifecycle, so results
        // arriving after destruction are not delivered.
        viewModel.submitPhoneChange(getApplicationContext(), nationalCode, phone, validCode)
                .observe(this, new Observer<PhoneEditResult>() {
                    @Override
                    public void onChanged(@Nullable PhoneEditResult phoneEditResult) {
                        handlePhoneEditResult(phoneEditResult);
                    }
                });
    }

    /**
     * Passes "voice" as the type, where requestValidCode passes null. Only errors are reported,
     * and no countdown is started.
     */
    private void requestVoiceCode() {
        String phone = getInputPhone();
        if (StringUtil.isEmpty(phone)) {
            return;
        }
        AccountManager.getInstance().sendValidCode(this, phone, nationalCode, "voice", new LoginCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onError(String msg) {
                ToastUtils2.show(activity, msg);
            }
        });
    }

    /**
     * Builds the two action-sheet entries. onItemSelected in showPhoneExistDialog matches the
     * chosen item by these same title strings, so the titles must stay in step with it. The second
     * entry also carries a tip icon.
     */
    private List<BottomItem> buildBottomItems() {
        BottomItem bi1 = new BottomItem();
        bi1.setTitle(getString(R.string.update_this_phone));

        BottomItem bi2 = new BottomItem();
        bi2.setRight(R.drawable.bind_account_tip);
        bi2.setTitle(getString(R.string.bind_this_phone));

        List<BottomItem> items = new ArrayList<>();
        items.add(bi1);
        items.add(bi2);
        return items;
    }

    /**
     * onStart disables the button and onError re-enables it. onSuccess starts the countdown, whose
     * callback keeps the button disabled until the countdown finishes.
     */
    private void requestValidCode() {
        String phone = getInputPhone();
        if (StringUtil.isEmpty(phone)) {
            return;
        }
        AccountManager.getInstance().sendValidCode(this, phone, nationalCode, null, new LoginCallback() {
            @Override
            public void onSuccess(String msg) {
                countdown.start(countdownSeconds, 1);
                ToastUtils2.show(activity, msg);
            }

            @Override
            public void onError(String msg) {
                setGetCodeEnabled(true);
                ToastUtils2.show(activity, msg);
            }

            @Override
            public void onStart() {
                setGetCodeEnabled(false);
            }
        });
    }

    /**
     * Acts only on REQUEST_NATIONAL_CODE with RESULT_OK and non-null data. Example: picking code
     * "1" shows "+1" and hides a visible voice link. Switching back to "86" does not bring the
     * link back until the next countdown ends.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NATIONAL_CODE && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            NationalCode nationalCode = bundle.getParcelable("nationalCode");
            this.nationalCodeText.setText("+" + nationalCode.getCode());
            this.nationalCode = nationalCode.getCode();
            if (!"86".equals(this.nationalCode) && this.voiceCodeText.getVisibility() == View.VISIBLE) {
                this.voiceCodeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the soft keyboard before finishing and sets no result.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        finish();
    }

    /**
     * Dispatches by view identity across the four views registered in initViews. The tracing enter
     * and exit calls bracket every branch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == getCodeButton) {
            requestValidCode();
        } else if (v == deleteIcon) {
            phoneEdit.setText("");
        } else if (v == nationalCodeText) {
            NationalCodeActivity.start(this, REQUEST_NATIONAL_CODE);
        } else if (v == okButton) {
            KeyboardUtils.hideKeyboard(getWindow().getDecorView());
            submitPhoneEdit();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The order of steps matters: the content view and view model must exist before the account is
     * read, and initViews needs the account. When the args bundle or its "userInfo" is missing,
     * the activity finishes early but still closes the create trace.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PersonEmailPhoneEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_email_validate);
        activity = this;
        viewModel = ViewModelProviders.of(this).get(PersonViewModel.class);
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            this.account = bundle.getParcelable("userInfo");
        }
        if (account == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initViews();

        // Created after initViews because its callback touches getCodeButton and voiceCodeText.
        countdown = new MicroCourseSaver();
        countdown.setCallback(countdownCallback);

        if (loginConfig == null) {
            // Registered only when the config was null at construction. Each value the holder
            // publishes replaces loginConfig, which countdownCallback.onFinish reads to decide
            // whether voice codes are allowed.
            LoginConfigHolder.getInstance().getConfigData().observe(this, new Observer<LoginConfig>() {
                @Override
                public void onChanged(@Nullable LoginConfig loginConfig) {
                    PersonEmailPhoneEditActivity.this.loginConfig = loginConfig;
                }
            });
            LoginConfigHolder.getInstance().loadConfig();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Returns the raw, untrimmed text, or null after giving feedback. A blank field produces a
     * toast. Example: if the account phone is "123" and the user types "123", the common tip
     * dialog is shown and null is returned.
     */
    public String getInputPhone() {
        String s = this.phoneEdit.getText().toString();
        if (StringUtil.isBlank(s)) {
            ToastUtils2.show(activity, R.string.input_phone);
            return null;
        }
        if (!s.equals(account.getPhone())) {
            return s;
        } else {
            showBindCommonTipDialog();
            return null;
        }
    }

    /**
     * Result 1 with type 1 saves and finishes, while result 1 with any other type opens the
     * phone-exists sheet. Any other result shows the server message, or "修改失败" when it is empty.
     * The loading view and the toolbar's right action are restored on every path.
     */
    private void handlePhoneEditResult(PhoneEditResult result) {
        loadingView.setVisibility(View.GONE);
        if (result.getResult() == 1) { //更换
            if (result.getType() == 1) { //直接更换
                savePhoneAndFinish();
            } else {//弹框处理
                showPhoneExistDialog(result);
            }
        } else {
            String error = result.getErrorMsg();
            error = StringUtil.isEmpty(error) ? "修改失败" : error;
            ToastUtils2.show(activity, error);
        }
        toolbar.getRightAction().setClickable(true);
    }

    /**
     * Changes only clickability and text colour; countdownCallback sets the label.
     */
    private void setGetCodeEnabled(boolean enabled) {
        if (enabled) {
            getCodeButton.setClickable(true);
            getCodeButton.setTextColor(Color.parseColor("#0099ff"));
        } else {
            getCodeButton.setClickable(false);
            getCodeButton.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * onStart and onFinish toggle the button. onFinish also relabels it "重新获取" and reveals the
     * voice link, but only for code "86" and when a loaded config allows voice.
     */
    public MicroCourseSaver.CountdownCallback countdownCallback = new MicroCourseSaver.CountdownCallback() {
        @Override
        public void onStart() {
            setGetCodeEnabled(false);
        }

        @Override
        public void onTick(int count) {
            getCodeButton.setText(count + "s后重新获取");
        }

        @Override
        public void onFinish() {
            setGetCodeEnabled(true);
            getCodeButton.setText("重新获取");
            if ("86".equals(nationalCode)
                    && loginConfig != null && loginConfig.isAllowVoice()) {
                voiceCodeText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Only afterTextChanged acts: the icon is visible exactly when the text is non-empty, so
     * clearing the field from onClick hides it too.
     */
    private void bindClearButton(EditText editText, final ImageView clearIcon) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isEmpty(s.toString())) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * onItemSelected maps the chosen title to a URL and type: "update" uses the change URL with
     * type 1, and "bind" uses the merge URL with type 3. A title matching neither keeps an empty
     * URL and type 1. The item listener also shows the bind tip dialog on every item click.
     */
    private void showPhoneExistDialog(final PhoneEditResult result) {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.show(this, buildBottomItems(), getString(R.string.phone_exist_tip), false);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemSelected(String item) {
                String url = "";
                int type = 1;
                if (getString(R.string.update_this_phone).equals(item)) {
                    url = result.getChangeUrl();

                } else if (getString(R.string.bind_this_phone).equals(item)) {
                    url = result.getMergeUrl();
                    type = 3;
                }
                verifyAndApply(url, type);
            }

            @Override
            public void onCancel() {

            }
        });
        actionSheet.setItemListener(new ActionSheet.ActionSheetItemListener() {
            @Override
            public void onItemClick(String s, int which) {
                showBindTipDialog();
            }

            @Override
            public void onItemDismissed(String s, int which) {

            }
        });
        actionSheet.show(findViewById(R.id.rlParent));
    }


    /**
     * Shows the loading view while the URL is applied. A result of 1 saves locally for type 1 or
     * reloads the account for type 3. Anything else shows the server message, or "失败了，稍后重试吧" when
     * it is empty.
     */
    private void verifyAndApply(String url, final int type) {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.applyPhoneChangeUrl(getApplicationContext(), url).observe(this, new Observer<ReponseResult>() {
            @Override
            public void onChanged(@Nullable ReponseResult res) {
                loadingView.setVisibility(View.GONE);
                if (res.getResult() == 1) {
                    if (type == 1) {//直接修改
                        savePhoneAndFinish();
                    } else if (type == 3) {//合并
                        refreshAndFinish();
                    }
                } else {
                    String error = res.getErrorMsg();
                    error = StringUtil.isEmpty(error) ? "失败了，稍后重试吧" : error;
                    ToastUtils2.show(activity, error);
                }
            }
        });
    }

    /**
     * Delegates unchanged to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each remaining lifecycle override only wraps the base call with tracing instrumentation and
     * adds no behaviour of its own.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PersonEmailPhoneEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonEmailPhoneEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonEmailPhoneEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PersonEmailPhoneEditActivity.class.getName());
        super.onStop();
    }
}
