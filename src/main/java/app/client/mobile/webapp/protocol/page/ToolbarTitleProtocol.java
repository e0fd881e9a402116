package app.client.mobile.webapp.protocol.page;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 设置页面标题栏的标题
 */
@Protocol(name = "CLIENT_TOOLBAR_TITLE")
public class ToolbarTitleProtocol extends BaseProtocol {

    public ToolbarTitleProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onInvoke(String params) {
        if (StringUtils2.isEmpty(params) || webFragment == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String title = json.optString("title");
            if (webFragment.getParams() != null) {
                webFragment.getParams().setTitle(title);
            }
            if (webFragment.topBar != null) {
                webFragment.topBar.setTitle(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
