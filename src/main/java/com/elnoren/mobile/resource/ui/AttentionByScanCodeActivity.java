/*
 * Handles a scanned user code while showing only a waiting spinner. The uid and puid from the
 * intent are compared with the current account; a match on either opens the page for the current
 * account's ids and closes the screen. Otherwise a mutual-follow request is built and its LiveData
 * observed. Once that request ends, with success or error, the screen opens the other user's page
 * if the account's fid is "0". For any other fid it hands off to a message-limit check that may
 * start a chat, then finishes.
 */
package com.elnoren.mobile.resource.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.net.ApiClient;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.api.ApiUrls;
import app.chat.util.ChatLauncher;
import app.attachment.videoupload.MessageLimitManager;
import app.core.mobile.service.api.UserAuthApi;
import app.invitecode.ActivityLauncher;
import app.util2.StringUtils3;

/**
 * 通过扫码关注的页面
 */
@NBSInstrumented
public class AttentionByScanCodeActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        NBSTraceEngine.startTracing(AttentionByScanCodeActivity.class.getName());
        super.onCreate(bundle);
        setContentView(R.layout.wait_circle_bar_with_text_match_parent_transprent);
        StatusBarHelper.with(this).setLightMode(false);
        // The launching intent must carry extras; a missing uid or puid key yields null, which is
        // then compared with the account ids.
        Bundle args = getIntent().getExtras();
        String uid = args.getString("uid");
        String puid = args.getString("puid");

        handleScanResult(uid, puid);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 处理扫码结果
     *
     * @param myUid  扫码得到的uid
     * @param myPuid 扫码得到的puid
     */
    private void handleScanResult(String myUid, String myPuid) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        String curPuid = account.getPuid();
        String curUid = account.getUid();

        // Matching either id is enough to treat the code as the user's own. That path opens a page
        // and finishes without sending any request.
        if (StringUtils3.isEqual(curPuid, myPuid) || StringUtils3.isEqual(curUid, myUid)) {
            // 如果扫自己的二维码，则进入用户对应的个人动态页面
            ActivityLauncher.launchPageWithExtra(this, curUid, curPuid);
            finish();
        } else {
            requestAttention(curPuid, myUid, myPuid);
        }
    }

    /**
     * Argument order differs from this method's own: the URL builder takes the current puid, then
     * the friend's puid, then the friend's uid.
     */
    private void requestAttention(String myPuid, String friendUid, String friendPuid) {
        String requestUrl = ApiUrls.addUserFollowEachOtherUrl(myPuid, friendPuid, friendUid);
        final Observer<Resource2<ResponseResult>> responseResultObserver = new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> result) {
                // Only the success and error states act, and they act the same way; any other
                // state is ignored, so the screen stays open until the request ends.
                if (result.isSuccess() || result.isError()) {
                    if (result.data == null) {
                        new ResponseResult<>();
                    }
                    String fid = AccountManager.getInstance().getCurrentAccount().getFid();
                    // The fid is read from the current account when the callback runs, not when
                    // the request was sent.
                    if (TextUtils.equals("0", fid)) {
                        // 跳转个人中心页面
                        ActivityLauncher.launchPageWithExtra(AttentionByScanCodeActivity.this, friendUid, friendPuid);
                    } else {
                        // 跳转聊天的页面
                        AttentionByScanCodeActivity.this.attentionUser(friendUid, null);
                    }

                    // finish is called as soon as attentionUser returns; the toast or chat from
                    // its limit check happens in that check's own callback.
                    finish();
                }
            }
        };

        ((ApiClient) null).withBaseUrl("http://learn.example/")
                .create(UserAuthApi.class)
                .request(requestUrl)
                .observe(this, responseResultObserver);
    }

    /**
     * An empty uid shows a toast and stops. Otherwise the person is checked against message
     * limits. A true result only toasts msg when it is not blank, and no chat opens. A false
     * result starts a chat with uid and puid, and puid is null when called from requestAttention.
     * The count and generic result callbacks do nothing.
     */
    private void attentionUser(final String uid, final String puid) {
        if (StringUtils3.isEmpty(uid)) {
            ToastUtils2.show(this, R.string.uid_empty_tip);
            return;
        }
        MessageLimitManager manager = MessageLimitManager.getInstance(AttentionByScanCodeActivity.this);
        manager.checkPersonMessage(uid, new MessageLimitManager.LimitCheckCallback() {
            @Override
            public void onPersonResult(boolean b, String msg) {
                if (b) {
                    if (!StringUtils3.isBlank(msg)) {
                        ToastUtils2.show(AttentionByScanCodeActivity.this, msg, 0, false, 17, 0);
                    }
                } else {
                    ChatLauncher.startChat(AttentionByScanCodeActivity.this, uid, puid);
                }
            }

            @Override
            public void onNumResult(boolean b, int i, String s) {

            }

            @Override
            public void onResult(boolean b, String s) {

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AttentionByScanCodeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AttentionByScanCodeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop report to the app-state monitor before super; restart and resume are
        // bracketed by begin and end instrumentation calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(AttentionByScanCodeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AttentionByScanCodeActivity.class.getName());
        super.onStop();
    }
}
