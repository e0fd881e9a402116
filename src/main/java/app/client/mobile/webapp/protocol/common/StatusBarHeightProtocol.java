package app.client.mobile.webapp.protocol.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.DensityUtils;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_STATUS_BAR_HEIGHT: answers the page with the height of the system
 * status bar, in page pixels (dp) as "height" and in device pixels as "pxHeight".
 */
@Protocol(name = "CLIENT_STATUS_BAR_HEIGHT")
public class StatusBarHeightProtocol extends BaseProtocol {

    public StatusBarHeightProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        int px = DensityUtils.getStatusBarHeight(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        try {
            JSONObject json = new JSONObject();
            json.put("height", Math.round(px / density));
            json.put("pxHeight", px);
            sendResult(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
