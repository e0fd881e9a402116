package app.client.mobile.webapp.protocol.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.monitor.upload2.DeviceInfoProvider;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_DEVICE_ID: answers the page with the id of this device.
 */
@Protocol(name = "CLIENT_DEVICE_ID")
public class DeviceIdProtocol extends BaseProtocol {

    public DeviceIdProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        String deviceId = DeviceInfoProvider.getDeviceId(activity.getApplicationContext());
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId == null ? "" : deviceId);
            sendResult(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
