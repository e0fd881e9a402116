/*
 * Accepts the CLIENT_LOGIN_RECORD message from the web page and does nothing with its value.
 */
package d.g.w.t2.c0.login;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 登陆记录
 */
@Protocol(name = "CLIENT_LOGIN_RECORD")
public class LoginRecord extends BaseProtocol {

    public LoginRecord(Activity context, WebClient client) {
        super(context, client);
    }

    @Override
    public void handle(String value) {

    }
}
