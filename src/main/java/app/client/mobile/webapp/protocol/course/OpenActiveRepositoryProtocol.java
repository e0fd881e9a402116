package app.client.mobile.webapp.protocol.course;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开活动库：客户端没有这个界面，页面给了 url 时以网页打开，否则告诉页面打不开（status 0）
 */
@Protocol(name = "CLIENT_OPEN_ACTIVE_REPOSITORY")
public class OpenActiveRepositoryProtocol extends BaseProtocol {

    public OpenActiveRepositoryProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        String url = null;
        String title = null;
        if (!StringUtils3.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                url = object.optString("url");
                title = object.optString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(url)) {
            sendFailure();
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    private void sendFailure() {
        try {
            JSONObject result = new JSONObject();
            result.put("status", 0);
            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
