/*
 * Records whether the page wants a floating ball and shows it when the page closes.
 * parseBallConfig stores showBall and ballType from the request, then refreshes SyncManager.
 * destory runs later on TaskRunner and shows the ball for the page URL when showBall is 1, or
 * requests the needed permission instead. The two fields carry the request's values from
 * handleData to destory.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

import app.util2.StringUtils3;
import app.lib.base.util.PermissionHelper;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.core.course.SyncManager;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 悬浮圆球
 */

@Protocol(name = "CLIENT_SHOW_FLOAT_BALL")
public class FloatBallProtocol extends BaseProtocol {


    /**
     * Both fields are 0 until a request sets them, so a page that never sent a config gets no
     * ball.
     */
    public int showBall;
    public int ballType;

    public FloatBallProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleData(String data) {
        parseBallConfig(data);
    }

    private void parseBallConfig(String data) {
        try {
            if (StringUtils3.isBlank(data)) return;
            JSONObject jsonObject = new JSONObject(data);
            showBall = jsonObject.optInt("showBall");
            ballType = jsonObject.optInt("ballType");
            // The refresh runs after the fields are stored, whatever showBall is.
            SyncManager.getInstance().refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void destory() {
        TaskRunner.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (showBall == 1) {
                    // Without the permission nothing is shown at this point; only the permission
                    // request is made.
                    if (PermissionHelper.hasPermission(activity)) {
                        // Passes the page URL together with both stored values.
                        SyncManager.getInstance().showBall(activity, webViewerParams.getUrl(), showBall, ballType);
                    } else {
                        PermissionHelper.requestPermission(activity);
                    }
                }
            }
        });
    }
}
