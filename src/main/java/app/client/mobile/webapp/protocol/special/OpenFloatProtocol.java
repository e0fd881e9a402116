package app.client.mobile.webapp.protocol.special;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.core.course.SyncManager;
import app.lib.base.util.PermissionHelper;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开悬浮窗：把页面（或页面给的 url）收成悬浮圆球，点圆球重新打开；没有悬浮窗权限时先申请，
 * 回传 status 1 已显示，0 未显示
 */
@Protocol(name = "CLIENT_OPEN_FLOAT")
public class OpenFloatProtocol extends BaseProtocol {

    public OpenFloatProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        String url = null;
        int ballType = 0;
        if (!StringUtils3.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                url = json.optString("url");
                ballType = json.optInt("ballType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(url) && client != null && client.getWebView() != null) {
            url = client.getWebView().getUrl();
        }
        boolean shown = false;
        if (!StringUtils3.isEmpty(url)) {
            if (PermissionHelper.hasPermission(activity)) {
                SyncManager.getInstance().showBall(activity, url, 1, ballType);
                shown = true;
            } else {
                PermissionHelper.requestPermission(activity);
            }
        }
        try {
            JSONObject result = new JSONObject();
            result.put("status", shown ? 1 : 0);
            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
