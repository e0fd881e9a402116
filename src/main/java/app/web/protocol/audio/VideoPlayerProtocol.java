/*
 * Opens SsvideoPlayerActivity for the web page, passing the page's video list string unchanged
 * under "videoListString".
 */
package app.web.protocol.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_VIDEO_PLAYER")
public class VideoPlayerProtocol extends BaseProtocol {

    public VideoPlayerProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Sends the same list plus fixed extras: videoType 1, canTraceAfter true, moduleId 6 and from
     * "webapp".
     */
    private void openSsVideo(String videoList) {
        Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
        Bundle data = new Bundle();
        data.putInt("videoType", 1);
        data.putBoolean("canTraceAfter", true);
        data.putInt("moduleId", 6);
        data.putString("from", "webapp");
        data.putString("videoListString", videoList);
        intent.putExtras(data);
        getActivity().startActivity(intent);
    }

    @Override
    public void handle(String videoList) {
        // The request is routed to openWebVideo, which passes the list string without further
        // extras.
        openWebVideo(videoList);
    }

    public void openWebVideo(String videoList) {
        Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
        Bundle data = new Bundle();
        data.putString("videoListString", videoList);
        intent.putExtras(data);
        getActivity().startActivity(intent);
    }
}
