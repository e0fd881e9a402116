package app.client.mobile.webapp.protocol.page;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 设置页面标题栏类型：toolbarType 0 隐藏标题栏，其他值显示
 */
@Protocol(name = "CLIENT_TOOLBAR_TYPE")
public class ToolbarProtocol extends BaseProtocol {

    public ToolbarProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onInvoke(String params) {
        if (StringUtils2.isEmpty(params) || webFragment == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            int toolbarType = json.optInt("toolbarType", json.optInt("type", 1));
            if (webFragment.getParams() != null) {
                webFragment.getParams().setToolbarType(toolbarType);
            }
            webFragment.setTopBarVisible(toolbarType != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
