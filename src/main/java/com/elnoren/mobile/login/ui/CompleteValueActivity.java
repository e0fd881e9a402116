/*
 * Collects one value typed by the user and validates it on the server together with the invitation
 * code and account type passed in the intent. initViews wires the views, and readIntentExtras
 * fills the title, the hint and those two fields. A tap on Save runs submitInvitationCode, which
 * starts a ValidateInvitationTask and branches on the result code it returns. One outcome opens
 * another instance of this same screen with a new title, hint and code under request 885, so
 * entries can chain. When a child returns OK, onActivityResult reloads reader and contact data,
 * forwards the child's extras with isSwitchAccount and finishes this screen as well. backEnabled
 * is cleared while a request runs, so back cannot leave mid-validation.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TMsgNew;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.AccountMatcher;
import app.contacts.ContactManager;
import shared.app.main.login.ValidateInvitationTask;
import app.api.reader.init.ReaderInitializer;
import app.swipeback.BaseActivity2;
import app.async.AsyncCallback;
import app.async.TaskCallback;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

@NBSInstrumented
public class CompleteValueActivity extends BaseActivity2 implements View.OnClickListener {

    public Button saveButton;
    public EditText editText;
    //标题
    public TextView titleView;
    //等待视图
    public View loadingView;
    //邀请码
    public String inviteCode;
    //账号类型
    public int accountType;
    public InputMethodManager inputMethodManager;
    public NBSTraceUnit traceUnit;
    /**
     * Cleared in onPreExecute and set again at the end of onPostExecute; onBackPressed ignores
     * back while it is false.
     */
    public boolean backEnabled = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CompleteValueActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Kept for hideKeyboard, which uses it when the left button closes the screen.
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.edite_folder_name);
        initViews();
        // Has to follow initViews because it writes into titleView and editText.
        readIntentExtras();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * 初始化
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        editText = (EditText) findViewById(R.id.editGroupName);
        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        saveButton = (Button) findViewById(R.id.btnRight);
        saveButton.setText(R.string.btn_right_save);
        saveButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        saveButton.setTextSize(16);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
    }

    private void readIntentExtras() {
        inviteCode = getIntent().getStringExtra("inviteCode");
        // Defaults to 0 when the caller passes no type; the value is forwarded to the task and to
        // any chained child.
        accountType = getIntent().getIntExtra("accountType", 0);
        titleView.setText(getIntent().getStringExtra("title"));
        editText.setHint(getIntent().getStringExtra("hint"));
        // Puts the cursor after any text already in the field.
        editText.setSelection(editText.getText().length());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 885 is the request code openEditorForInvitation starts its child with; the child's
        // extras are passed on to this screen's caller.
        if (requestCode == 885 && resultCode == RESULT_OK) {
            // On a child's success, the reader setup runs again and contacts reload with no
            // callback before the result is returned.
            ReaderInitializer.init(this);
            ContactManager.getInstance(this).loadContactData((AsyncCallback) null);
            Intent resultData = new Intent();
            // Child extras are copied only when present; isSwitchAccount is added either way.
            if (data != null && data.getExtras() != null) {
                resultData.putExtras(data.getExtras());
            }
            resultData.putExtra("isSwitchAccount", true);
            setResultAndFinish(RESULT_OK, resultData);
        }
    }

    private void setResultAndFinish(int resultStatus, Intent data) {
        setResult(resultStatus, data);
        finish();
    }


    /**
     * 提交邀请码
     */
    private void submitInvitationCode() {
        // The text is trimmed, so input of only spaces counts as empty and is rejected with a
        // toast before any request is made.
        String inviteValue = editText.getText().toString().trim();
        if (StringUtils2.isEmpty(inviteValue)) {
            ToastUtils2.show(this, "请输入内容");
            return;
        }
        final ValidateInvitationTask invitationTask = new ValidateInvitationTask(this);
        invitationTask.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                // Runs before the task's work: it blocks back and shows the loading view with the
                // validating text.
                backEnabled = false;
                ((TextView) loadingView.findViewById(R.id.tvLoading)).setText(R.string.validating);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                TMsgNew msgNew = (TMsgNew) result;
                // Result 1: the account's invitation code is written only if it has none yet, and
                // the value written is the inviteCode extra, not the typed text.
                if (msgNew.getResult() == 1) {
                    if (StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getInvitecode())) {
                        AccountManager.getInstance().updateAccount(new AccountMatcher() {
                            @Override
                            public boolean matches(Account account) {
                                account.setInvitecode(inviteCode);
                                return true;
                            }
                        });
                    }
                    finish();
                } else if (msgNew.getResult() == 0) {
                    // Result 0 splits on the error code. No code gives a toast; "-3" logs out and
                    // closes; "-4" shows a dialog; any other code shows a toast, with a default
                    // text when the message is empty.
                    if (msgNew.getErrorCode() == null) {
                        ToastUtils2.show(CompleteValueActivity.this, msgNew.getErrorMsg());
                    } else if (StringUtils3.equals(msgNew.getErrorCode(), "-3")) {
                        ToastUtils2.show(CompleteValueActivity.this, msgNew.getErrorMsg());
                        AccountManager.getInstance().logout();
                        finish();
                    } else if (StringUtils3.equals(msgNew.getErrorCode(), "-4")) {
                        String message = msgNew.getErrorMsg();
                        // With a blank message, nothing is shown for "-4" and the screen stays
                        // open.
                        if (!StringUtils3.isBlank(message)) {
                            new CustomerDialog(CompleteValueActivity.this)
                                    .setMessage(message)
                                    .setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    } else{
                        String errorMessage = msgNew.getErrorMsg();
                        if (StringUtils2.isEmpty(errorMessage)) {
                            errorMessage = "邀请码验证失败";
                        }
                        ToastUtils2.show(CompleteValueActivity.this, errorMessage);
                    }
                } else if (msgNew.getResult() == 2) {
                    // Result 2 shows the success message and returns OK with refreshTabHost set.
                    ToastUtils2.show(CompleteValueActivity.this, msgNew.getMsgOk());
                    Intent resultData = new Intent();
                    resultData.putExtra("refreshTabHost", true);
                    setResultAndFinish(RESULT_OK, resultData);
                } else if (msgNew.getResult() == 3) {
                    // Result 3 only hands the not-logged-in handling to AccountManager; the screen
                    // stays open.
                    clearAccountState();
                } else if (msgNew.getResult() == 4) {
                    // Result 4 opens the next entry screen from the returned
                    // ValidInvitationCodeResult; any other result value only hides the loading
                    // view.
                    openEditorForInvitation((ValidInvitationCodeResult) msgNew.getMsg());
                }
                // Runs after every branch, including those that have already called finish.
                backEnabled = true;
            }
        });
        // The task receives, in order, the intent's invitation code, the account type as a string,
        // and the typed value.
        invitationTask.execute(new String[]{this.inviteCode, String.valueOf(this.accountType), inviteValue});
    }

    private void clearAccountState() {
        AccountManager.getInstance().handleNotLoggedIn();
    }

    private void openEditorForInvitation(ValidInvitationCodeResult invitationResult) {
        // A null result opens nothing and leaves this screen as it is.
        if (invitationResult != null) {
            String description = invitationResult.getDes();
            if (StringUtils3.isBlank(description)) {
                // Without a description the child gets a default title; the hint is the returned
                // field as is, even if it is null.
                description = "请完善信息";
            }
            String inputLabel = invitationResult.getField();
            Intent intent = new Intent(CompleteValueActivity.this, CompleteValueActivity.class);
            intent.putExtra("title", description);
            intent.putExtra("hint", inputLabel);
            intent.putExtra("inviteCode", invitationResult.getInvitecode());
            intent.putExtra("accountType", accountType);
            // The child is this same class, so its success comes back through onActivityResult
            // with request code 885.
            startActivityForResult(intent, 885);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.btnRight) {
            submitInvitationCode();
        } else if (v.getId() == R.id.iv_delete) {
            // The delete icon only clears the field; it does not submit.
            editText.setText("");
        } else if (v.getId() == R.id.btnLeft) {
            // The soft keyboard is hidden before the activity finishes.
            hideKeyboard();
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // Also swallows system back while a validation request is in flight.
        if (!backEnabled) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // This and the lifecycle overrides below only wrap the superclass call with tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(CompleteValueActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CompleteValueActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CompleteValueActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CompleteValueActivity.class.getName());
        super.onStop();
    }
}
