/*
 * Handles the deprecated CLIENT_OPEN_MYRES call from the web page by ignoring its JSON and only
 * showing a toast with the deprecation string resource.
 */
package app.webapp.protocol2;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 打开我的资源
 */
@Protocol(name = "CLIENT_OPEN_MYRES")
@Deprecated
public class OpenMyResProtocol extends BaseProtocol {
    public OpenMyResProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void invoke(String json) {
        ToastUtils2.show(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
