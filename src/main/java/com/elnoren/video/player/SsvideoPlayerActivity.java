package com.elnoren.video.player;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.R;
import com.elnoren.video.document.VideoSeriesInfo;

import app.base.lifecycle.BaseActivity;

/**
 * Plays a video. A local file comes as the intent data (action VIEW); a series comes as the
 * "SeriesInfo" extra, whose title, speaker and abstract are shown. "videoType", "moduleId", "from",
 * "resourceType", "canTraceAfter" and "videoListString" tell where the player was opened from.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssvideo_player);
        titleView = findViewById(R.id.tvTitle);
        speakerView = findViewById(R.id.tvSpeaker);
        abstractsView = findViewById(R.id.tvAbstracts);
        videoView = findViewById(R.id.videoView);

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
            // A web page hands over its video list as raw JSON, which is shown as it came.
            abstractsView.setText(videoListString);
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
        super.onPause();
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
