package app.client.mobile.webapp.protocol.special;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题翻页：打开页面给的专题页 url；没有 url 时回传 status 0
 */
@Protocol(name = "ZHUANTI_TURN_PAGE")
public class FeatureFlags extends BaseProtocol {

    public FeatureFlags(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        String url = null;
        String title = null;
        if (!StringUtils3.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                url = json.optString("url");
                title = json.optString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils3.isEmpty(url) && client != null) {
            client.openUrl(url, title, null);
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("status", 0);
            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
