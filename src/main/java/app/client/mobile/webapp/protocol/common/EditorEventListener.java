package app.client.mobile.webapp.protocol.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_INTERNATIONAL_PHONE: the client has no screen of its own for choosing
 * an international phone area code, so the page's "url" (its chooser page) is opened as a web
 * page; without one the page is answered with "result" 0.
 */
@Protocol(name = "CLIENT_INTERNATIONAL_PHONE")
public class EditorEventListener extends BaseProtocol {

    public EditorEventListener(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        String url = null;
        String title = null;
        if (!StringUtils3.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                url = json.optString("url");
                title = json.optString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(url)) {
            sendResult("{\"result\":0,\"msg\":\"not available\"}");
            return;
        }
        webClient.openUrl(url, title, null);
    }
}
