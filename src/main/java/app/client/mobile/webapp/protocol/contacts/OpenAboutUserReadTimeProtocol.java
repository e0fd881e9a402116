package app.client.mobile.webapp.protocol.contacts;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.api.ApiUrls;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_OPEN_ABOUTUSER_READTIME: opens the reading-time page, the url the page
 * gives or else the rank list.
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_READTIME")
public class OpenAboutUserReadTimeProtocol extends BaseProtocol {

    public OpenAboutUserReadTimeProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        String url = null;
        if (!StringUtils3.isEmpty(params)) {
            try {
                url = new JSONObject(params).optString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(url)) {
            url = ApiUrls.rankListUrl();
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        activity.startActivity(intent);
    }
}
