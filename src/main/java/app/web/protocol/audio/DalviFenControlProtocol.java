/*
 * Handles a web page's request to control an audio live stream from another window. The JSON
 * payload is parsed into a VoiceControl, whose ControlConfig names the live type and a control
 * code. Type 2 acts on the LivePlayer singleton and type 1 on the VoiceFloatWindow. Each of these
 * two types first checks that the requested live id matches the one currently held, and shows a
 * toast and stops if it does not.
 */
package app.web.protocol.audio;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.dalvifen.ControlConfig;
import com.elnoren.mobile.live.dalvifen.VoiceActivity;
import com.elnoren.mobile.live.dalvifen.VoiceControl;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.ToastUtils2;
import app.imaging.GsonProvider;
import app.dalvifen.LivePlayer;
import app.dalvifen.VoiceFloatWindow;

/**
 * 跨窗口控制音频直播协议
 */

@Protocol(name = "CLIENT_VOICE_LIVE_CONTROL")
public class DalviFenControlProtocol extends BaseProtocol {
    public DalviFenControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String voiceJson) {
        // Stops early on a finishing activity, so no toast or activity launch is attempted on it.
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(voiceJson)) {
            return;
        }
        VoiceControl voiceControl = GsonProvider.getGson().fromJson(voiceJson, VoiceControl.class);
        if (voiceControl == null) {
            return;
        }
        String liveId = voiceControl.getLiveId();
        ControlConfig controlConfig = voiceControl.getControlConfig();
        if (controlConfig == null) {
            return;
        }
        int audioLiveType = controlConfig.getAudioLiveType();

        // The id check runs only for types 1 and 2; any other type value skips both checks and
        // falls to the else branch below, which applies the control code to LivePlayer.
        if (audioLiveType == 2 && !LivePlayer.getInstance().isSameLiveId(liveId)) {
            ToastUtils2.show(activity, R.string.vl_not_same_live);
            return;
        }
        if (audioLiveType == 1 && !VoiceFloatWindow.getInstance(activity).isSameLiveId(liveId)) {
            ToastUtils2.show(activity, R.string.vl_not_same_live);
            return;
        }

        int controlCode = controlConfig.getControlCode();
        // For type 1 the control code is not read: the only action is reopening VoiceActivity with
        // the float window's stored params, and only when both its live id and params are set.
        if (audioLiveType == 1) {
            //弹出音频播放页面
            if (VoiceFloatWindow.getInstance(activity).getLiveId() != null && VoiceFloatWindow.getInstance(activity).getParams() != null) {
                Intent intent = new Intent(activity, VoiceActivity.class);
                intent.putExtra("voiceParams", VoiceFloatWindow.getInstance(activity).getParams());
                activity.startActivity(intent);
            }
        } else {
            // Codes are compared with CCEnum ordinals, so reordering the enum's constants changes
            // which numeric code triggers which action.
            if (ControlConfig.CCEnum.PAUSE.ordinal() == controlCode) {
                LivePlayer.getInstance().pause();
            } else if (ControlConfig.CCEnum.PLAY.ordinal() == controlCode) {
                LivePlayer.getInstance().start();
            } else if (ControlConfig.CCEnum.RELEASE.ordinal() == controlCode) {
                // The player is stopped before it is released.
                LivePlayer.getInstance().stop();
                LivePlayer.getInstance().release();
            } else if (ControlConfig.CCEnum.MUTE.ordinal() == controlCode) {
                LivePlayer.getInstance().setMuted(true);
            } else if (ControlConfig.CCEnum.NOTE_MUTE.ordinal() == controlCode) {
                LivePlayer.getInstance().setMuted(false);
            }
        }
    }
}
