/*
 * Opens a video player chosen by the "type" field of the page's JSON. Type 1 passes the whole
 * string to SsvideoPlayerActivity, and type 2 parses it as an attachment and opens
 * AttachmentVideoActivity. Other types do nothing, and malformed JSON is printed and ignored.
 */
package app.web.protocol.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.attachment.player.AttachmentParser;

import org.json.JSONObject;

@Protocol(name = "CLIENT_VIDEO_PLAYER_EXTEND")
public class VideoPlayerExtendProtocol extends BaseProtocol {

    public VideoPlayerExtendProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openAttachmentVideo(String videoInfo) {
        Attachment att = AttachmentParser.parseAttachment(videoInfo);
        // An attachment without a video part opens nothing.
        if (att == null || att.getAtt_video() == null) {
            return;
        }
        Intent intent = new Intent(activity, AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", att);
        Activity ac = getActivity();
        ac.startActivity(intent);
    }

    @Override
    public void handle(String videoList) {
        openVideoPlayer(videoList);
    }

    /**
     * type为1时打开网页视频播放器，为2时打开附件视频
     */
    public void openVideoPlayer(String videoList) {
        try {
            JSONObject jb = new JSONObject(videoList);
            // optInt gives 0 for a missing or non-numeric type, which matches neither branch.
            int playType = jb.optInt("type");
            if (playType == 1) {
                Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
                Bundle data = new Bundle();
                // The player receives the raw JSON string unchanged under "videoListString".
                data.putString("videoListString", videoList);
                intent.putExtras(data);
                getActivity().startActivity(intent);
            } else if (playType == 2) {
                openAttachmentVideo(videoList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
