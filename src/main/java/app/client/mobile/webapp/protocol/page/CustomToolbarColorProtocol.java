package app.client.mobile.webapp.protocol.page;

import android.app.Activity;
import android.graphics.Color;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 自定义标题栏颜色：标题栏背景及状态栏取页面给的颜色，标题文字可另设颜色
 */
@Protocol(name = "CLIENT_TOOLBAR_COLOR")
public class CustomToolbarColorProtocol extends BaseProtocol {

    public CustomToolbarColorProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onInvoke(String params) {
        if (StringUtils2.isEmpty(params) || webFragment == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // Colours are "#RRGGBB" or "#AARRGGBB"; an unparsable one throws and changes nothing.
            String color = json.optString("color");
            String titleColor = json.optString("titleColor");
            if (!StringUtils2.isEmpty(color)) {
                int value = Color.parseColor(color);
                if (webFragment.topBar != null) {
                    webFragment.topBar.setBackgroundColor(value);
                }
                webFragment.setStatusBarColor2(value);
                webFragment.applyStatusBar();
            }
            if (!StringUtils2.isEmpty(titleColor) && webFragment.topBar != null) {
                webFragment.topBar.getTitleView().setTextColor(Color.parseColor(titleColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
