/*
 * Answers the CLIENT_OPEN_PAY bridge call by showing a toast with the deprecated-executor string;
 * the params string is ignored and no payment starts.
 */
package app.webapp.jsbridge.features;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 支付（已废弃）
 */
@Protocol(name = "CLIENT_OPEN_PAY")
@Deprecated
public class DeprecatedPayAction extends BaseProtocol {

    public DeprecatedPayAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        // The toast is the whole effect, so a page calling this protocol sees only that message.
        ToastUtils2.show(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }

}
