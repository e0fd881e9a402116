/*
 * Runs a three-step friend request against the server. Each step is a DataLoader that fetches the
 * URL stored under apiUrl in its args, and each is answered by its own LoaderCallbacks class. The
 * first step asks whether the target is already a friend; if not, the second asks whether a
 * request may be sent, and only a reply of 2 there reveals the message form. The submit button
 * runs the third step with the trimmed message. Every outcome ends through finishWithResult, which
 * sets RESULT_OK only for 1, except a failed send, which leaves the form up for another try.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import app.api.ApiUrls;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import org.json.JSONObject;

@NBSInstrumented
public class AddFriendsActivity extends BaseActivity2 {

    /**
     * 校验是否已经是好友的Loader
     */
    public static final int LOADER_VERIFY = 0xffe5;
    /**
     * 检测是否可以申请加好友的Loader
     */
    public static final int LOADER_CHECK = 0xffe6;
    /**
     * 发送申请好友请求的Loader
     */
    public static final int LOADER_SEND = 0xffe7;

    /**
     * Created on the main thread with the activity, so runnables posted by finishWithResult run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private LoaderManager loaderManager;

    /**
     * Stays hidden from initViews until the check step answers 2.
     */
    private View contentView;

    /**
     * 提交
     */
    private Button rightButton;

    private EditText messageEdit;

    /**
     * 正在验证是否需要验证
     */
    private View loadingView;

    /**
     * 正在发送好友请求
     */
    private View sendingView;

    /**
     * 好友的UID
     */
    private String friendUid;
    /**
     * 好友的puid
     */
    private String friendPuid;
    private Button leftButton;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddFriendsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);

        // A guest is passed to the not-logged-in handling, and the activity ends before any view
        // or loader is set up; the create trace is still ended on this path.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // The friend ids come from a nested bundle under the args extra, not from top-level
        // extras, and both go into every request URL.
        Bundle args = getIntent().getBundleExtra("args");
        friendUid = args.getString("friendUid");
        friendPuid = args.getString("friendPuid");

        // 检测是否需要发起好友验证

        loaderManager = getSupportLoaderManager();
        // Views come before the first loader because startVerifyLoader shows loadingView.
        initViews();
        startVerifyLoader();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        contentView = findViewById(R.id.rlContainer);
        contentView.setVisibility(View.GONE);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new ButtonClickListener());

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.pcenter_message_addfirend_AddContacts));

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText("提交");
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new ButtonClickListener());

        messageEdit = (EditText) findViewById(R.id.etMsg);
        // The message starts as a greeting with the current account name, and the cursor is moved
        // to its end so typing appends to it.
        messageEdit.setText("我是" + AccountManager.getInstance().getCurrentAccount().getName());
        messageEdit.setSelection(messageEdit.length());

        loadingView = findViewById(R.id.viewLoading);
        sendingView = findViewById(R.id.viewLoading2);
    }

    /**
     * initLoader reuses an existing loader with the same id and ignores new args, so any old
     * loader is destroyed first to make a request with this URL. loadingView stays visible until
     * showFormView hides it or the activity finishes.
     */
    private void startCheckLoader() {
        // 检测是否需要发起好友验证
        loaderManager.destroyLoader(LOADER_CHECK);

        loadingView.setVisibility(View.VISIBLE);

        Bundle args = new Bundle();
        String url = ApiUrls.needValidateUrl(AccountManager.getInstance().getCurrentAccount().getUid(), friendUid, friendPuid);
        args.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_CHECK, args, new CheckFriendCallback());
    }

    /**
     * 启动检测加好友请求
     */
    private void startVerifyLoader() {

        // This is destroyed first for the same reason as in startCheckLoader; a reused loader
        // would keep its old URL and result.
        loaderManager.destroyLoader(LOADER_VERIFY);

        loadingView.setVisibility(View.VISIBLE);

        Bundle args = new Bundle();
        String url = ApiUrls.isFriendUrl(friendUid, friendPuid);
        args.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_VERIFY, args, new VerifyFriendCallback());
    }

    /**
     * 启动发送好友请求
     */
    private void startSendLoader() {

        String msg = messageEdit.getText().toString().trim();

        loaderManager.destroyLoader(LOADER_SEND);

        sendingView.setVisibility(View.VISIBLE);

        Bundle args = new Bundle();
        String url = ApiUrls.buildSendValidateUrl(AccountManager.getInstance().getCurrentAccount().getUid(), friendUid, friendPuid, msg);
        args.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_SEND, args, new SendFriendRequestCallback());
        // The submit button stays disabled until SendFriendRequestCallback re-enables it, so a
        // second tap cannot start another send while one is running.
        rightButton.setEnabled(false);
    }

    /**
     * 显示表格页面
     */
    private void showFormView() {
        // Only the check step's result 2 leads here: the loading view is swapped for the form, and
        // the keyboard opens on the message field.
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    /**
     * 使用完成结果结束页面
     */
    private void finishWithResult(final int result) {
        // Posting delays hiding the keyboard and finishing until the current loader callback or
        // click handler has returned. Only 1 sets RESULT_OK; 0 (back) and -1 (error) leave the
        // default result, which is RESULT_CANCELED unless set elsewhere.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                if (result == 1) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
    }

    public void showKeyboard() {
        // Focus is requested first because showSoftInput acts on the view that has input focus;
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        messageEdit.requestFocus();
        InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(messageEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 检测加好友请求
     */
    private class CheckFriendCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Each callback class builds a loader only for its own id and returns null for any
            // other id.
            if (id == LOADER_CHECK) {
                return new DataLoader(AddFriendsActivity.this, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {

            // Destroying the finished loader means a later initLoader with this id starts a fresh
            // request instead of handing back this result again.
            loaderManager.destroyLoader(LOADER_CHECK);

            try {
                // With no raw body, the loader's own message is shown and the activity finishes
                // without OK.
                if (!StringUtils3.isEmpty(data.getRawData())) {
                    JSONObject json = new JSONObject(data.getRawData());

                    // Result 1 shows msg and finishes with OK, and 2 opens the form. Any other
                    // value, including a missing result that optInt reads as 0, shows errorMsg and
                    // finishes.
                    int result = json.optInt("result");
                    if (result == 1) {
                        String msg = json.optString("msg");
                        ToastUtils2.showToast(AddFriendsActivity.this, msg);
                        finishWithResult(1);
                    } else if (result == 2) {
                        showFormView();
                    } else {
                        String errorMsg = json.optString("errorMsg");
                        ToastUtils2.showToast(AddFriendsActivity.this, errorMsg);
                        finishWithResult(-1);
                    }

                } else {
                    String errorMsg = data.getMessage();
                    ToastUtils2.showToast(AddFriendsActivity.this, errorMsg);
                    finishWithResult(-1);
                }
            } catch (Exception e) {
                // JSON parse errors and any other exception end the activity the same way as a
                // server error.
                e.printStackTrace();
                ToastUtils2.showToast(AddFriendsActivity.this, CommonUtils2.getErrorMessage(AddFriendsActivity.this, e));
                finishWithResult(-1);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }


    /**
     * 加好友时校验是否已经是好友
     */
    private class VerifyFriendCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {

            if (id == LOADER_VERIFY) {
                return new DataLoader(AddFriendsActivity.this, args);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {

            // As in CheckFriendCallback, the loader is dropped so a later start makes a new
            // request.
            loaderManager.destroyLoader(LOADER_VERIFY);

            try {
                if (!StringUtils3.isEmpty(data.getRawData())) {
                    JSONObject json = new JSONObject(data.getRawData());
                    int result = json.optInt("result");

                    if (result == 1) {
                        // Here msg is read as a boolean: true means the two are already friends,
                        // and the activity finishes with OK and no form, while false moves on to
                        // the check step. optBoolean gives false when msg is missing or not
                        // boolean-like, so such a reply also leads to the check step.
                        boolean isfirit = json.optBoolean("msg");

                        if (isfirit) {
                            // 该联系人已经是好友
                            finishWithResult(1);
                        } else {
                            // 检测是否需要发起好友验证
                            startCheckLoader();
                        }
                    } else {
                        String errorMsg = json.optString("errorMsg");
                        ToastUtils2.showToast(AddFriendsActivity.this, errorMsg);
                        finishWithResult(-1);
                    }
                } else {
                    String errorMsg = data.getMessage();
                    ToastUtils2.showToast(AddFriendsActivity.this, errorMsg);
                    finishWithResult(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.showToast(AddFriendsActivity.this, CommonUtils2.getErrorMessage(AddFriendsActivity.this, e));
                finishWithResult(-1);
            }

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    /**
     * 发送好友请求
     */
    private class SendFriendRequestCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {

            if (id == LOADER_SEND) {
                return new DataLoader(AddFriendsActivity.this, args);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {

            // The button and sending view are reset before parsing, so they come back on every
            // outcome, exceptions included.
            rightButton.setEnabled(true);
            sendingView.setVisibility(View.GONE);

            loaderManager.destroyLoader(LOADER_SEND);

            try {
                if (!StringUtils3.isEmpty(data.getRawData())) {
                    JSONObject json = new JSONObject(data.getRawData());

                    int result = json.optInt("result");

                    // Only result 1 finishes. Any other reply, an empty body or an exception keeps
                    // the form open with a toast, so the user can submit again.
                    if (result == 1) {
                        finishWithResult(1);
                    } else {
                        String errorMsg = json.optString("errorMsg");
                        ToastUtils2.showToast(AddFriendsActivity.this, errorMsg);
                    }
                } else {
                    String errorMsg = data.getMessage();
                    ToastUtils2.showToast(AddFriendsActivity.this, errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.showToast(AddFriendsActivity.this, CommonUtils2.getErrorMessage(AddFriendsActivity.this, e));
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    @NBSInstrumented
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Both toolbar buttons share this listener and are told apart by view id; back
            // finishes with 0, so no OK result is set, and submit starts the send step.
            switch (v.getId()) {
                case R.id.btnLeft:
                    finishWithResult(0);

                    break;
                case R.id.btnRight:
                    startSendLoader();

                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only add the NetworkBench agent's hooks around the super calls.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddFriendsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddFriendsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddFriendsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddFriendsActivity.class.getName());
        super.onStop();
    }
}
