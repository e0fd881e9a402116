/*
 * Marked deprecated: whatever the page sends is ignored, and it only shows a toast with the
 * deprecation string resource, without ever calling back to the page.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_POST_DATAINFO")
@Deprecated
public class DeprecatedProtocol extends BaseProtocol {
    public DeprecatedProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String executor) {
        ToastUtils2.show(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
