/*
 * Answers the CLIENT_OPEN_EMAIL bridge call from a web page by showing a toast with the
 * deprecated-executor string; the params string is ignored and nothing is opened.
 */
package app.webapp.jsbridge.actions;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 打开邮箱（已废弃）
 */
@Protocol(name = "CLIENT_OPEN_EMAIL")
@Deprecated
public class DeprecatedEmailAction extends BaseProtocol {

    public DeprecatedEmailAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        // The toast is all that happens, so any page still calling this protocol sees only that
        // message.
        ToastUtils2.show(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }

}
