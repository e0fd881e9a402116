package app.client.mobile.webapp.protocol.page;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 页面全屏：fullScreen 1 隐藏状态栏和标题栏，0 还原
 */
@Protocol(name = "CLIENT_FULL_SCREEN")
public class FullScreenProtocol extends BaseProtocol {

    public FullScreenProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onInvoke(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            boolean fullScreen = json.optInt("fullScreen", json.optInt("status", 0)) == 1;
            setFullScreen(fullScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFullScreen(boolean fullScreen) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (webFragment != null) {
            if (webFragment.getParams() != null) {
                webFragment.getParams().setFullScreenEnable(fullScreen ? 1 : 0);
            }
            // Leaving full screen shows the title bar again only where the page has one.
            boolean showBar = !fullScreen && webFragment.getParams() != null
                    && (webFragment.getParams().getToolbarType() >= 0
                    ? webFragment.getParams().getToolbarType() != 0
                    : webFragment.getParams().getUseClientTool() != 0);
            webFragment.setTopBarVisible(showBar);
        }
    }
}
