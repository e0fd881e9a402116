/*
 * Answers the web page's CLIENT_SPEED_LESSON_AUDIO_STATUS call with whether floating-window
 * recording is active, sending a small JSON object back through callback.
 */
package app.webapp.protocol.live;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.voicerecord.AudioRecordManager;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 查询浮窗录音状态
 */
@Protocol(name = "CLIENT_SPEED_LESSON_AUDIO_STATUS")
@NBSInstrumented
public class AudioStatusProtocol extends BaseProtocol {

    public AudioStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onProtocolCall(String method) {
        // A finishing activity gets no reply at all.
        if (activity.isFinishing()) {
            return;
        }
        String json = getAudioStatusJson();
        callback(json);
    }

    private String getAudioStatusJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The status defaults to 0 and becomes 1 only while AudioRecordManager reports float
            // recording, so an active recording replies status 1.
            jsonObject.put("status", 0);
            if (AudioRecordManager.getInstance().isFloatRecording()) {
                jsonObject.put("status", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON text is produced through the NBS instrumentation wrapper rather than by calling
        // jsonObject.toString() directly.
        return NBSJSONObjectInstrumentation.toString(jsonObject);
    }
}
