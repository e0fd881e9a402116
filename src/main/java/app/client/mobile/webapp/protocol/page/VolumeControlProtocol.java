package app.client.mobile.webapp.protocol.page;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 音量键控制：enable 1 时音量键交给页面（WebAppViewerActivity 以 CLIENT_VOLUME_CONTROL 回传
 * status 1 加、2 减），0 还给系统
 */
@Protocol(name = "CLIENT_VOLUME_CONTROL")
public class VolumeControlProtocol extends BaseProtocol {

    public VolumeControlProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onInvoke(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            int enable = json.optInt("enable", 0) == 1 ? 1 : 0;
            // The activity reads its own copy of the params on key presses.
            if (activity instanceof WebAppViewerActivity && ((WebAppViewerActivity) activity).viewerParams != null) {
                ((WebAppViewerActivity) activity).viewerParams.setVolumeEnable(enable);
            }
            if (webFragment != null && webFragment.getParams() != null) {
                webFragment.getParams().setVolumeEnable(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
