/*
 * Passes the "showFloatWindow" value from the JSON payload to
 * ScreenRecordManager.setFloatWindowMode. An empty payload is ignored, and malformed JSON is only
 * printed.
 */
package app.screencast.js;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.screenrecord.ScreenRecordManager;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_RECORDER_STATUS")
public class ScreenRecorderStatusExecutor extends BaseProtocol {

    public ScreenRecorderStatusExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(params);
            // If the key is missing, -1 is passed on unchanged; this method does not check the
            // value.
            int showFloatWindow = object.optInt("showFloatWindow", -1);
            ScreenRecordManager.getInstance().setFloatWindowMode(showFloatWindow);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
