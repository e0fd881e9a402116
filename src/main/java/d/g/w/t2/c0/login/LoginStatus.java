/*
 * Reports to the web page whether the client is logged in for a given account type. handle passes
 * the request JSON to reportLoginStatus, which ClientLogin also calls. That method echoes the
 * request back through sendResult with an added status field of 1 or 0.
 */
package d.g.w.t2.c0.login;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 获取客户端的登陆状态
 */
@Protocol(name = "CLIENT_LOGIN_STATUS")
public class LoginStatus extends BaseProtocol {

    public LoginStatus(Activity context, WebClient client) {
        super(context, client);
    }

    @Override
    public void handle(String value) {
        reportLoginStatus(value);
    }

    /**
     * 主动上报登陆结果
     */
    public void reportLoginStatus(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Nothing is sent when the fragment is missing or not attached.
        if (getFragment() == null || !getFragment().isAdded()) {
            return;
        }
        try {
            JSONObject j = new JSONObject(json);
            String accountKey = j.optString("accountKey");
            int loginId = j.optInt("loginId");
            boolean status = false;
            if (!AccountManager.getInstance().isGuest()) {
                // 先判断账号是否已绑定
                if (StringUtils2.isNotEmpty(accountKey)) {
                    // A non-empty accountKey overrides loginId. For example,
                    // {"accountKey":"k","loginId":5} checks typeIdOf("k") rather than 5.
                    loginId = AccountManager.getInstance().typeIdOf(accountKey);
                }
                // Status becomes 1 only for a non-guest whose account type is both bound and
                // flagged as logged in; a guest always gets 0.
                status = AccountManager.getInstance().isBoundAccount(loginId);
                if (status) {
                    status = AccountManager.getInstance().hasLoginIdFlag(loginId);
                }
            }
            j.put("status", status == true ? 1 : 0);
            sendResult(j.toString());
        } catch (Exception e) {
            // On a parse or put error the trace is printed and no result is sent.
            e.printStackTrace();
        }
    }
}
