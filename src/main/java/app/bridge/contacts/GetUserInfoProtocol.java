/*
 * Answers the CLIENT_GET_USERINFO call by converting the account manager's public account to JSON
 * and sending it back through respond. The parameter string is never read, so the reply depends
 * only on the current account state.
 */
package app.bridge.contacts;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.json.GsonFactory;

/**
 * 获取用户信息接口
 */
@Protocol(name = "CLIENT_GET_USERINFO")
public class GetUserInfoProtocol extends BaseProtocol {

    public GetUserInfoProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * 获取当前登录用户的个人信息
     *
     * @param parameterValue 调用时传入的参数值
     */
    @Override
    public void execute(String parameterValue) {
        // Delegates to fetchUserInfo, which other code can also call directly to send the same
        // reply.
        fetchUserInfo(parameterValue);
    }

    public void fetchUserInfo(String parameterValue) {
        respond(GsonFactory.toJson(AccountManager.getInstance().getPublicAccount()));
    }
}
