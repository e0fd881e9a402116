/*
 * Reports the current ClassCastScreenManager status back to the bridge as a {"status": n} result.
 * The payload is ignored.
 */
package app.screencast.js;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_CAST_STATUS")
public class ScreenCastStatusExecutor extends BaseProtocol {
    public ScreenCastStatusExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        getStatus(params);
    }

    /**
     * params is unused. If reading the status or sending fails, the error is only printed and no
     * result is returned.
     */
    private void getStatus(String params) {
        try {
            int status = ClassCastScreenManager.getInstance().getStatus();
            JSONObject object = new JSONObject();
            object.put("status", status);
            sendResult(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
