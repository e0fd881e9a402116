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
 * 控制悬浮圆球显示：show 1 显示本页面的圆球，0 收起
 */
@Protocol(name = "CLIENT_CONTROL_FLOATSHOW")
public class ControlFloatShowProtocol extends BaseProtocol {

    public ControlFloatShowProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            if (json.optInt("show") == 1) {
                String url = json.optString("url");
                if (StringUtils3.isEmpty(url) && client != null && client.getWebView() != null) {
                    url = client.getWebView().getUrl();
                }
                if (PermissionHelper.hasPermission(activity)) {
                    SyncManager.getInstance().showBall(activity, url, 1, json.optInt("ballType"));
                } else {
                    PermissionHelper.requestPermission(activity);
                }
            } else {
                SyncManager.getInstance().dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
