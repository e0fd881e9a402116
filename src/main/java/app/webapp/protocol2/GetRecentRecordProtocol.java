/*
 * Answers the web page's CLIENT_GET_RECENT_RECORD call with the user's recent resource records.
 * invoke reads an optional count from the JSON and asks ResourceLogManager for that many recent
 * resources. It observes the result on the host activity's lifecycle and sends the list back
 * through callJs as Gson JSON of the form {"list": [...]}.
 */
package app.webapp.protocol2;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import app.imaging.GsonProvider;
import app.resource.sync.ResourceLogManager;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取学习记录
 */
@Protocol(name = "CLIENT_GET_RECENT_RECORD")
public class GetRecentRecordProtocol extends BaseProtocol {

    public GetRecentRecordProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    /**
     * 获取最近的学习记录
     */
    @Override
    public void invoke(final String json) {
        // The fallback of 15 stays in force when the JSON is empty, fails to parse, or lacks
        // numCount.
        int count = 15;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                count = obj.optInt("numCount", 15);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Observing needs a lifecycle owner, so a host that is not an AppCompatActivity gets no
        // reply.
        if (activity instanceof AppCompatActivity) {
            ResourceLogManager.getInstance().loadRecentResources(activity, count).observe((AppCompatActivity) activity, (list) -> {
                // A null result becomes an empty list, so the page still receives {"list":[]}.
                if (list == null) {
                    list = new ArrayList<>();
                }
                Map<String, Object> map = new HashMap<>();
                map.put("list", list);
                Gson gson = GsonProvider.getGson();
                callJs(gson.toJson(map));
            });
        }
    }
}
