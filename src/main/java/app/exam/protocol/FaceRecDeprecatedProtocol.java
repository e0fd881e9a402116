/*
 * Bridge handler for the web call named CLIENT_FACE_REC. It now does nothing except tell the user
 * the call is deprecated.
 */
package app.exam.protocol;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_FACE_REC")
@Deprecated
public class FaceRecDeprecatedProtocol extends BaseProtocol {

    public FaceRecDeprecatedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        // Ignores the params and returns no result to the page. It only shows the localized
        // deprecation toast.
        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
