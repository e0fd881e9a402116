/*
 * Logs the client in on the web page's request and reports the resulting state through the
 * inherited reportLoginStatus. login keeps the request JSON in pendingLoginJson while a login flow
 * is open. The field is cleared once the status is reported: directly, in the guest confirm
 * callback, or in accountListener's onLoginFinished. The branch taken depends on guest state, on
 * the accountKey field, and on whether that account type is bound and already flagged as logged
 * in.
 */
package d.g.w.t2.c0.login;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import account.AccountCallback;
import account.AccountStateListener;
import account.ConfirmCallback;
import app.base2.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆客户端,并上报登陆状态
 */
@Protocol(name = "CLIENT_LOGIN")
public class ClientLogin extends LoginStatus {

    // 保存网页传递过来的登录信息
    public String pendingLoginJson;

    public ClientLogin(Activity context, WebClient client) {
        super(context, client);
        // The listener is registered once per instance against the fragment, so a login finished
        // after redirectToLogin or openPage still reports the pending JSON.
        AccountManager.getInstance().registerLifecycleCallback(getFragment(), accountListener);
    }

    @Override
    public void handle(String value) {
        login(value);
    }

    /**
     * 选择账号登陆
     */
    public void login(final String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject j = null;
        String accountKey = null;
        try {
            j = new JSONObject(json);
            // optString returns an empty string when the key is missing, so accountKey is non-null
            // once parsing succeeds.
            accountKey = j.optString("accountKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // j stays null only when parsing failed; such input is dropped without any report.
        if (j == null) {
            return;
        }
        // Set before branching so that onLoginFinished can report the request if the flow
        // completes elsewhere.
        pendingLoginJson = json;
        // 一键登陆
        if (AccountManager.getInstance().isGuest()) {
            // A guest first goes through requireLogin. On confirm the status is reported whatever
            // the outcome, and fragments are reloaded only if the user is no longer a guest.
            AccountManager.getInstance().requireLogin(getFragment(), new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    reportLoginStatus(json);
                    if (!AccountManager.getInstance().isGuest()) {
                        WebViewerUtil.getInstance().reloadAllFragments();
                    }
                    pendingLoginJson = null;
                }
            });
            return;
        }
        // 选择账号登陆
        if (StringUtils2.isEmpty(accountKey)) {
            // 无法选择账号的情况
            reportLoginStatus(json);
            pendingLoginJson = null;
        } else {
            // 选择账号登陆
            final int loginId = AccountManager.getInstance().typeIdOf(accountKey);
            // 已绑定账号,未登录,跳转到密码登录
            if (AccountManager.getInstance().isBoundAccount(loginId)) {
                // 已经登陆了的话,直接返回登录信息
                if (AccountManager.getInstance().hasLoginIdFlag(loginId)) {
                    // This type is already logged in, so the status is reported at once. The other
                    // two branches leave pendingLoginJson set for onLoginFinished.
                    reportLoginStatus(json);
                    pendingLoginJson = null;
                } else {
                    // 跳转到登录页面
                    AccountManager.getInstance().redirectToLogin(loginId);
                }
            } else {
                // 一键绑定
                AccountManager.getInstance().openPage(loginId);
            }
        }
    }

    /**
     * 检测登陆的结果
     */
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onLoginFinished() {
            // 登陆流程结束后,上报登陆状态
            if (!TextUtils.isEmpty(pendingLoginJson)) {
                // The field is cleared right after, so each pending request is reported at most
                // once by this listener.
                reportLoginStatus(pendingLoginJson);
                pendingLoginJson = null;
            }
        }
    };
}
