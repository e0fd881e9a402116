/*
 * Answers a CLIENT_AUDIO_STATE request by posting SubjectAudioManager's current play status back
 * to the page as JSON under the protocol's name.
 */
package app.web.protocol.audio;

import android.app.Activity;

import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.subject.audio.SubjectAudioManager;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_AUDIO_STATE")
@NBSInstrumented
public class AudioStateProtocol extends BaseProtocol {
    public static final String PROTOCOL_NAME = "CLIENT_AUDIO_STATE";

    public AudioStateProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    // 获取浏览器音频的状态
    @Override
    public void handleProtocol(String args) {
        // The content of args is never read, but an empty value still produces no reply.
        if (StringUtils3.isEmpty(args)) return;
        // 获取音频状态
        PlayStatus playStatus = SubjectAudioManager.getInstance().getPlayStatus();
        // With no play status there is no reply at all, so the page gets no message rather than an
        // empty one.
        if (playStatus != null) {
            Gson gson = GsonProvider.getGson();
            postMessage(protocolName, !(gson instanceof Gson) ? gson.toJson(playStatus) : NBSGsonInstrumentation.toJson(gson, playStatus));
        }
    }

}
