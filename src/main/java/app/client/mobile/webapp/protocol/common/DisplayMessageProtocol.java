package app.client.mobile.webapp.protocol.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_DISPLAY_MESSAGE: shows the page's "message" on the page's loading
 * view until the page sends CLIENT_DISMISS_MESSAGE.
 */
@Protocol(name = "CLIENT_DISPLAY_MESSAGE")
public class DisplayMessageProtocol extends BaseProtocol {

    public DisplayMessageProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        String message = null;
        if (!StringUtils3.isEmpty(params)) {
            try {
                message = new JSONObject(params).optString("message", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webClient.showLoading(message);
    }
}
