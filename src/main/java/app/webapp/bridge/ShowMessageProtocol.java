/*
 * Relays a page's CLIENT_SHOW_MESSAGE call as a ForceOprationMsgEvent of type 1 on the default
 * EventBus, carrying the argument's "message" string; any display is left to subscribers of that
 * event.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示提示文字
 */
@Protocol(name = "CLIENT_SHOW_MESSAGE")
public class ShowMessageProtocol extends BaseProtocol {

    public ShowMessageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String argument) {
        // An empty or null argument posts no event at all.
        if (TextUtils.isEmpty(argument)) return;
        String message = "";
        try {
            JSONObject object = new JSONObject(argument);
            message = object.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON still posts an event with the empty message set above, and optString also
        // gives an empty string when the key is absent.
        ForceOprationMsgEvent messageEvent = new ForceOprationMsgEvent(1, message);
        EventBus.getDefault().post(messageEvent);
    }
}
