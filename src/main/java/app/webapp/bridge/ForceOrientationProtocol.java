package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置屏幕横竖方向
 */
@Protocol(name = "CLIENT_FORCE_ORIENTATION")
public class ForceOrientationProtocol extends BaseProtocol {

    public ForceOrientationProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * A missing "Orientation" key gives 0; nothing happens when no orientation helper is set.
     */
    private void setForceOrientation(String argument) {
        if (StringUtils3.isEmpty(argument)) return;
        try {
            JSONObject object = new JSONObject(argument);
            int orientation = object.optInt("Orientation", 0);
            if(orientationHelper != null)orientationHelper.setOrientation(orientation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(String argument) {
        setForceOrientation(argument);
    }
}
