/*
 * Deprecated bridge action that opens nothing and only shows a toast with the deprecated-executor
 * message; params are ignored.
 */
package app.bridge.note;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_HYNOTE")
@Deprecated
public class OpenHynoteExecutor extends BaseProtocol {

    public OpenHynoteExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        ToastUtils2.show(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
