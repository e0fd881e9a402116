/*
 * Answers CLIENT_VOICE_LIVE_STATUS with the current voice live state as JSON. The reply says
 * whether a live is running in the float window, being played by LivePlayer, or neither, and
 * includes that live's id.
 */
package app.webapp.protocol.live;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.util2.StringUtils3;
import app.dalvifen.LivePlayer;
import app.dalvifen.VoiceFloatWindow;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 查询浮窗录音状态
 */
@Protocol(name = "CLIENT_VOICE_LIVE_STATUS")
@NBSInstrumented
public class DalviFenStatusProtocol extends BaseProtocol {

    public DalviFenStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onProtocolCall(String method) {
        // A finishing activity gets no reply.
        if (activity.isFinishing()) {
            return;
        }
        String json = getDalviFenStatus();
        callback(json);
    }

    private String getDalviFenStatus() {
        String floatLiveId = VoiceFloatWindow.getInstance(activity).getLiveId();
        String liveId = LivePlayer.getInstance().getLiveIdValue();
        JSONObject jsonObject = new JSONObject();
        try {
            // The float window takes priority over the player: when both ids are set, the reply is
            // status 1 with the float-window id. If neither is set, the reply is just status 0. If
            // only the player has id L, the reply is liveId L with status 2.
            if (StringUtils3.isEmpty(floatLiveId) && StringUtils3.isEmpty(liveId)) {
                jsonObject.put("status", 0);
            } else if (!StringUtils3.isEmpty(floatLiveId)) {
                //正在录音
                jsonObject.put("liveId", floatLiveId);
                jsonObject.put("status", 1);
            } else if (!StringUtils3.isEmpty(liveId)) {
                //正在播放
                jsonObject.put("liveId", liveId);
                jsonObject.put("status", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(jsonObject);
    }
}
