/*
 * Starts a screen cast with the "message" from the payload through
 * ClassCastScreenManager.startCast. Every status change reported by its callback is sent back to
 * the bridge as a {"status": n} result. Completion and error callbacks are ignored, so the caller
 * only ever sees status values.
 */
package app.screencast.js;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import app.screencast.ScreenCastCallback;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_CAST_STATUS_CHANGED")
public class ScreenCastStatusChangedExecutor extends BaseProtocol {
    public ScreenCastStatusChangedExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        // An empty payload starts no cast.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(params);
            String message = object.optString("message");
            startScreenCast(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startScreenCast(String message) {
        ClassCastScreenManager.getInstance().startCast(activity, message, true, -1, new ScreenCastCallback() {
            @Override
            public void onStatusChanged(int status) {
                // Each callback invocation becomes its own result.
                sendStatus(status);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Wraps the status in a JSON object, e.g. 2 becomes {"status":2}. If building or sending
     * fails, the error is printed and no result is sent.
     */
    public void sendStatus(int status) {
        try {
            JSONObject object = new JSONObject();
            object.put("status", status);
            sendResult(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
