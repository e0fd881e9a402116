/*
 * Opens the native live screen for CLIENT_OPEN_LIVE_NATIVEUI by passing showInvite, source and
 * sourceKey from the JSON args to LiveLauncher.openLive.
 */
package app.web.protocol.audio;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.live.push.LiveLauncher;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 直播
 */
@Protocol(name = "CLIENT_OPEN_LIVE_NATIVEUI")
public class LiveNativeUiProtocol extends BaseProtocol {

    public Activity activity;

    public LiveNativeUiProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    private void openLiveNativeUi(String params) {
        try {
            // Missing keys become empty strings through optString; malformed args throw here and
            // are only logged, so nothing opens.
            JSONObject param = new JSONObject(params);
            String showTabs = param.optString("showInvite");
            String source = param.optString("source");
            String sourceKey = param.optString("sourceKey");
            LiveLauncher.openLive(activity, showTabs, source, sourceKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void handleProtocol(String args) {
        openLiveNativeUi(args);
    }

}
