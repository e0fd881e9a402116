package app.client.mobile.webapp.protocol.page;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 屏幕常亮：keepScreenOn 1 页面显示时屏幕不熄灭，0 还原；页面关闭时还原
 */
@Protocol(name = "CLIENT_SCREEN_STATE")
public class ScreenStateProtocol extends BaseProtocol {

    public ScreenStateProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onInvoke(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            int keepScreenOn = json.optInt("keepScreenOn", json.optInt("state", 0));
            if (keepScreenOn == 1) {
                addKeepScreenOn();
            } else {
                clearKeepScreenOn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addKeepScreenOn() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void clearKeepScreenOn() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void destory() {
        clearKeepScreenOn();
        super.destory();
    }
}
