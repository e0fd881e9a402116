/*
 * Applies a play-state change sent by the web page: a non-empty JSON value is parsed with the
 * shared Gson instance into a PlayStatus and passed to the SubjectAudioManager singleton.
 */
package app.web.protocol.audio;

import android.app.Activity;

import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.subject.audio.SubjectAudioManager;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 音频播放控制
 */
@Protocol(name = "CLIENT_AUDIO_CONTROL")
public class AudioControl extends BaseProtocol {

    public AudioControl(Activity fragment, WebClient client) {
        super(fragment, client);
    }

    @Override
    public void handle(String value) {
        if (StringUtils3.isEmpty(value)) {
            return;
        }
        PlayStatus playStatus = GsonProvider.getGson().fromJson(value, PlayStatus.class);
        // A JSON value that Gson maps to null is ignored. Malformed JSON is not caught here, so
        // the parse exception reaches the caller.
        if (playStatus != null) {
            SubjectAudioManager.getInstance().applyPlayStatus(playStatus);
        }
    }
}
