/*
 * Sets the web fragment's status bar color and its root view background to one ARGB color. The
 * color is built from the integer "alpha", "red", "green" and "blue" fields of a JSON request.
 * Empty input is ignored, and malformed JSON is caught and printed.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.base2.util.StringUtils2;

import org.json.JSONObject;

@Protocol(name = "CLIENT_CHANGE_STATUS_BAR_COLOR")
public class ChangeStatusBarColorProtocol extends BaseProtocol {
    public ChangeStatusBarColorProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String param) {
        if (StringUtils2.isEmpty(param)) return;

        try {
            JSONObject paramObj = new JSONObject(param);
            // Each channel defaults to 0 when missing and is expected in 0–255. For example,
            // {"red":255} alone gives alpha 0, a fully transparent red.
            int aplha = paramObj.optInt("alpha");
            int red = paramObj.optInt("red");
            int green = paramObj.optInt("green");
            int blue = paramObj.optInt("blue");
            WebAppViewerFragment webAppViewerFragment = getWebFragment();
            // The color is set on the fragment before applyStatusBar is called to apply it.
            webAppViewerFragment.setStatusBarColor2(Color.argb(aplha,red,green,blue));
            webAppViewerFragment.applyStatusBar();
            View rootView = webAppViewerFragment.getRootView();
            // The background only changes when the fragment has a root view.
            if (rootView != null) {
                rootView.setBackgroundColor(Color.argb(aplha, red, green, blue));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
