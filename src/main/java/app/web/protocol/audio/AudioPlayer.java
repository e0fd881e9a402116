/*
 * Starts playback of an audio playlist that the web page sends as JSON. handle stores the raw text
 * in lastJson and passes it to loadAudioWithPrompt. When StringUtils2 says a mobile-data warning
 * applies, that method first shows a dialog the user cannot dismiss without choosing. Otherwise,
 * or after OK, loadAudioList parses the JSON into an AudioList, starts it through
 * SubjectAudioManager and marks the float window as loading. onActivityResult replays lastJson for
 * this class's requestCode, so lastJson must always hold the latest message.
 */
package app.web.protocol.audio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.Logger2;
import app.base2.util.StringUtils2;
import app.subject.audio.SubjectAudioManager;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;

/**
 * 手机音频播放
 */
@Protocol(name = "CLIENT_AUDIO_PLAYER")
public class AudioPlayer extends BaseProtocol {
    /**
     * onActivityResult matches against this code; a result carrying it re-runs the load for
     * lastJson.
     */
    public static final int requestCode = 0xA010;

    /**
     * JSON格式:
     * {
     * "playMode":"list",
     * "list":[{"id":"242641618","attname":"0455-昆虫遗传-第5讲-性染色体遗传病 11-17-10-17","audioDownloadUrl":"..."},
     * {"id":"242643485","attname":"0455-昆虫遗传-第5讲-性染色体遗传病 4-17-10-17","audioDownloadUrl":"..."}
     * ]
     * }
     */
    public String lastJson;

    public AudioPlayer(Activity fragment, WebClient client) {
        super(fragment, client);
    }

    @Override
    public void handle(String value) {
        // Stored before the empty check, so an empty message still replaces the previous JSON, and
        // a later result with requestCode then loads nothing.
        lastJson = value;
        Logger2.debug("UPLOAD_MEDIA", "-----execute-------------value==" + value);
        if (StringUtils3.isEmpty(value)) {
            return;
        }
        loadAudioWithPrompt(value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the static field, so the constant is qualified with the class
        // name.
        if (requestCode == AudioPlayer.requestCode) {
            loadAudioWithPrompt(lastJson);
        }
    }

    /**
     * 开始加载播放列表,加载之前在非wifi网络下弹出提示框
     *
     * @param json json数据
     */
    private void loadAudioWithPrompt(final String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        AudioList audioList = GsonProvider.getGson().fromJson(json, AudioList.class);
        if (audioList.getList() == null) {
            audioList.setList(new ArrayList<>());
        }
        if (StringUtils2.shouldWarnMobileData(getActivity())) {
            // 提示用户非wifi下播放音频
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setTitle(context.getString(R.string.comment_reminder));
            dialog.setMessage(context.getString(R.string.network_not_wifi_hint));
            // The user must press a button. Only Cancel reports a play status back through
            // sendPlayStatus, while OK goes on to load the list.
            dialog.setCancelable(false);
            dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 非wifi下点击取消,同步播放状态
                    SubjectAudioManager.getInstance().sendPlayStatus(getActivity(), 3);
                }
            });
            dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // json is the final parameter captured by the listener, so OK loads the
                    // message that raised this dialog even if lastJson has changed since.
                    loadAudioList(json);
                }
            });
            dialog.show();
        } else {
            loadAudioList(json);
        }
    }

    private void loadAudioList(String json) {
        // The JSON is parsed again here. A missing list becomes an empty ArrayList, so
        // startPlaylist never receives a null list.
        AudioList audioList = GsonProvider.getGson().fromJson(json, AudioList.class);
        if (audioList.getList() == null) {
            audioList.setList(new ArrayList<>());
        }
        SubjectAudioManager.getInstance().startPlaylist(context, audioList);
        // The float window may not exist yet; when it does, it is set to loading only after the
        // playlist has been started.
        AudioPlayerFloatWindow audioView = AudioPlayerController.getInstance().getFloatWindow();
        if (audioView != null) {
            audioView.setLoadingState(true);
        }
    }
}
