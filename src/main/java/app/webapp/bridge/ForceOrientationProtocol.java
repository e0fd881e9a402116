package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置屏幕横竖方向
 */
@Protocol(name = "CLIENT_FORCE_ORIENTATION")
public class ForceOrientationProtocol extends BaseProtocol {

    /**
     * Turns the host screen to an orientation index (0 portrait, 1 landscape, 2 reverse portrait,
     * 3 reverse landscape, the same values CLIENT_ORIENTATION_EVENT sends).
     */
    public interface OrientationHelper {
        void setOrientation(int orientation);
    }

    public OrientationHelper orientationHelper;

    public ForceOrientationProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // Only the web app viewer keeps an orientation state; other hosts get no helper.
        if (activity instanceof WebAppViewerActivity) {
            final WebAppViewerActivity viewer = (WebAppViewerActivity) activity;
            orientationHelper = orientation -> {
                WebAppViewerActivity.setOrientation(viewer, orientation);
                WebAppViewerActivity.applyOrientation(viewer);
            };
        }
    }

    /**
     * A missing "Orientation" key gives 0; nothing happens when no orientation helper is set.
     */
    private void setForceOrientation(String argument) {
        if (StringUtils3.isEmpty(argument)) return;
        try {
            JSONObject object = new JSONObject(argument);
            int orientation = object.optInt("Orientation", 0);
            if(orientationHelper != null)orientationHelper.setOrientation(orientation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(String argument) {
        setForceOrientation(argument);
    }
}
