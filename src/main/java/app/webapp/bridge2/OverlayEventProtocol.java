/*
 * Switches WebSpeedManager's overlay handling for the page on request and turns it off when the
 * page closes. parseEvent stores eventType and webUrl, then applies the event. Type 1 registers
 * the activity and saves an empty speed class; any other type clears the activity and saves the
 * stored webUrl. destory applies type 0 on TaskRunner, so the last webUrl received is saved when
 * the page goes away.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

import app.util2.StringUtils3;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.webspeed.WebSpeedManager;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 修改蒙层的交互消失或者展示
 *
 */

@Protocol(name = "CLIENT_CHANGE_OVERLAY_EVENT")
public class OverlayEventProtocol extends BaseProtocol {

    public int eventType;
    /**
     * Kept so destory can save it later; it stays null until a request arrives.
     */
    public String webUrl;

    public OverlayEventProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleData(String data) {
        parseEvent(data);
    }

    @Override
    public void destory() {
        TaskRunner.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                applyOverlayEvent(0);
            }
        });

    }

    private void parseEvent(String data) {
        try {
            if (StringUtils3.isBlank(data)) return;
            JSONObject jsonObject = new JSONObject(data);
            // A missing eventType gives -1, which takes the same path as 0.
            eventType = jsonObject.optInt("eventType",-1);
            webUrl = jsonObject.optString("webUrl");
            applyOverlayEvent(eventType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyOverlayEvent(final int eventType) {
        if (eventType == 1) {
            WebSpeedManager.getInstance().setActivity(activity);
            WebSpeedManager.getInstance().saveSpeedClass(activity, "");
        } else {
            WebSpeedManager.getInstance().setActivity(null);
            WebSpeedManager.getInstance().saveSpeedClass(activity, webUrl);
        }
    }
}
