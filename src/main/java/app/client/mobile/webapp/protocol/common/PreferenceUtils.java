package app.client.mobile.webapp.protocol.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.DeviceInfoHelper;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_GET_IP: answers the page with the device's IPv4 address ("" when it
 * has none).
 */
@Protocol(name = "CLIENT_GET_IP")
public class PreferenceUtils extends BaseProtocol {

    public PreferenceUtils(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        try {
            JSONObject json = new JSONObject();
            json.put("ip", DeviceInfoHelper.getIpAddress());
            sendResult(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
