package com.elnoren.video.player;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.R;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ListVideoPlayer;

import app.base.lifecycle.BaseActivity;
import app.imaging.GsonProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a video. A local file comes as the intent data (action VIEW); a series comes as the
 * "SeriesInfo" extra, whose title, speaker and abstract are shown. "videoType", "moduleId", "from",
 * "resourceType" and "canTraceAfter" tell where the player was opened from. A web page's video list
 * comes as "videoListString" ({"playPosition":0,"videolist":[{"videoId","videoName","playUrl"}]})
 * and plays in the list player, one video after another.
 */
public class SsvideoPlayerActivity extends BaseActivity {

    public VideoSeriesInfo seriesInfo;
    public int videoType;
    public int moduleId;
    public int resourceType;
    public String from;
    public boolean canTraceAfter;
    public String videoListString;

    public TextView titleView;
    public TextView speakerView;
    public TextView abstractsView;
    public VideoView videoView;
    public ListVideoPlayer listPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssvideo_player);
        titleView = findViewById(R.id.tvTitle);
        speakerView = findViewById(R.id.tvSpeaker);
        abstractsView = findViewById(R.id.tvAbstracts);
        videoView = findViewById(R.id.videoView);
        listPlayer = findViewById(R.id.listVideoPlayer);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            seriesInfo = (VideoSeriesInfo) extras.getSerializable("SeriesInfo");
            videoType = extras.getInt("videoType");
            moduleId = extras.getInt("moduleId");
            resourceType = extras.getInt("resourceType");
            from = extras.getString("from");
            canTraceAfter = extras.getBoolean("canTraceAfter");
            videoListString = extras.getString("videoListString");
        }
        showInfo();
        playData(getIntent().getData());
        playList(videoListString);
    }

    private void showInfo() {
        if (seriesInfo != null) {
            titleView.setText(seriesInfo.getTitle());
            if (!TextUtils.isEmpty(seriesInfo.getKeySpeaker())) {
                speakerView.setText(getString(R.string.launch_video_speaker, seriesInfo.getKeySpeaker(),
                        seriesInfo.getSpeakerPosition() == null ? "" : seriesInfo.getSpeakerPosition()));
            } else {
                speakerView.setVisibility(View.GONE);
            }
            abstractsView.setText(seriesInfo.getAbstracts());
        } else {
            speakerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the web page's video list and plays it from "playPosition" in the list player; the
     * title follows the playing video.
     */
    private void playList(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<VideoItem> items = new ArrayList<>();
        int position = 0;
        try {
            JSONObject object = new JSONObject(json);
            position = object.optInt("playPosition", 0);
            JSONArray array = object.optJSONArray("videolist");
            for (int i = 0; array != null && i < array.length(); i++) {
                SSVideoPlayListBean bean = GsonProvider.getGson().fromJson(array.optString(i), SSVideoPlayListBean.class);
                if (bean == null || TextUtils.isEmpty(bean.getPlayUrl())) {
                    continue;
                }
                ClarityItem clarity = new ClarityItem();
                clarity.setType("");
                clarity.setUrl(bean.getPlayUrl());
                clarity.setClarityString(getString(R.string.clarity_SD));
                List<ClarityItem> clarityList = new ArrayList<>();
                clarityList.add(clarity);
                VideoAddress address = new VideoAddress();
                address.setCarityList(clarityList);
                VideoItem item = new VideoItem();
                item.setAddress(address);
                item.setId(bean.getVideoId());
                item.setName(bean.getVideoName() == null ? "" : bean.getVideoName());
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items.isEmpty()) {
            return;
        }
        videoView.setVisibility(View.GONE);
        listPlayer.setVisibility(View.VISIBLE);
        if (listPlayer.setUpPlaylist(items, false, position < items.size() ? position : 0)) {
            titleView.setText(items.get(listPlayer.getPlayingPosition()).getName());
            listPlayer.startPlayLogic();
        }
    }

    /**
     * A local file or stream given as the intent data starts playing at once; its last path
     * segment is the title when no series was given.
     */
    private void playData(Uri uri) {
        if (uri == null) {
            videoView.setVisibility(View.GONE);
            return;
        }
        if (seriesInfo == null) {
            titleView.setText(uri.getLastPathSegment());
        }
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    public void onPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        listPlayer.onVideoPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
        listPlayer.onReleaseVideo();
        super.onDestroy();
    }
}
