/*
 * Answers the page with the service configuration string stored in shared preferences under
 * sp_service_config, or an empty string if none is stored; the argument is ignored.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.image3.PreferenceUtils;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_APP_CONFIG")
public class AppConfigProtocol extends BaseProtocol {
    public AppConfigProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String executor) {
        String config = PreferenceUtils.getString(activity.getApplicationContext(), "sp_service_config", "");
        callback("CLIENT_APP_CONFIG", config);
    }
}
