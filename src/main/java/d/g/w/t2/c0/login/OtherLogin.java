/*
 * Opens LoginActivity when the web page asks for another login method. If AccountManager reports a
 * verified login, it only shows a toast saying the user is already logged in.
 */
package d.g.w.t2.c0.login;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 手机其他方式登录登录
 */
@Protocol(name = "CLIENT_OTHERS_LOGIN")
public class OtherLogin extends BaseProtocol {

    public OtherLogin(Activity context, WebClient client) {
        super(context, client);
    }

    @Override
    public void handle(String value) {
        if (AccountManager.getInstance().isLoginVerified()) {
            ToastUtils2.show(getActivity(), "你当前已经登陆");
            return;
        }
        openOtherLogin();
    }

    private void openOtherLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }
}
