/*
 * Starts or toggles screen recording through ScreenRecordManager from a JSON payload. When enable
 * is 1, it loads the funConfig, attaches this web client and sets a timestamp file name, then
 * starts recording. Any other value calls toggleRecording. Activity results are forwarded to the
 * manager, so the recording permission flow can finish. destory detaches the web client.
 */
package app.screencast.js;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.screenrecord.ScreenRecordManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启屏幕录像
 * {
 * enable: 0 or  1
 * funConfig:''
 * }
 */
@Protocol(name = "CLIENT_SCREEN_RECORDER")
public class ScreenRecorderExecutor extends BaseProtocol {
    public int enable = 0;
    public String funConfig;

    public ScreenRecorderExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenRecordManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void execute(String params) {
        // An empty payload neither starts nor toggles recording.
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(params);
            enable = object.optInt("enable", 0);
            funConfig = object.optString("funConfig");
            // Config, web client and file name are all set before startRecording, so the recording
            // starts with them.
            if (enable == 1) {
                ScreenRecordManager.getInstance().loadConfig(funConfig);
                ScreenRecordManager.getInstance().attachWebClient(webClient);
                ScreenRecordManager.getInstance().setPendingFileName(timestamp());
                // The host activity must be a FragmentActivity. Otherwise the cast throws a
                // ClassCastException, which the JSONException handler does not catch.
                ScreenRecordManager.getInstance().startRecording((FragmentActivity) activity);
            } else {
                // Any enable other than 1, including a missing value, calls toggleRecording.
                ScreenRecordManager.getInstance().toggleRecording();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        ScreenRecordManager.getInstance().detachWebClient();
        super.destory();
    }

    /**
     * Returns the current epoch time in milliseconds as a decimal string.
     */
    public String timestamp() {
        return System.currentTimeMillis() + "";
    }
}
