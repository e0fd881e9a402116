/*
 * Keeps the CLIENT_OPEN_GROUP_TASK name registered but ignores the params; every call only shows a
 * toast with the deprecated-executor string.
 */
package app.group.protocol;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.ToastUtils2;

@Protocol(name = "CLIENT_OPEN_GROUP_TASK")
@Deprecated
public class OpenGroupTaskProtocol extends BaseProtocol {
    public OpenGroupTaskProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        ToastUtils2.showText(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
