package app.client.mobile.webapp.protocol.page;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面生命周期：页面注册后，每次页面显示或离开时告知页面（state 1 显示，0 离开）
 */
@Protocol(name = "CLIENT_WEB_LIFECYCLE")
public class WebLifecycleProtocol extends BaseProtocol {

    public static final int STATE_PAUSE = 0;
    public static final int STATE_RESUME = 1;

    public boolean registered;

    public WebLifecycleProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onInvoke(String params) {
        registered = true;
        if (params != null) {
            try {
                // "register" 0 stops the notices; a missing key keeps them on.
                registered = new JSONObject(params).optInt("register", 1) == 1;
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public void onResume() {
        notifyState(STATE_RESUME);
    }

    @Override
    public void onPause() {
        notifyState(STATE_PAUSE);
    }

    private void notifyState(int state) {
        if (!registered) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("state", state);
            sendResult(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
