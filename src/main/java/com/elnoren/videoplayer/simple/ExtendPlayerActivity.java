package com.elnoren.videoplayer.simple;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;

import app.base.lifecycle.BaseActivity;
import app.player.orientation.FullscreenHelper;
import lib.media.video.api.listener.PlayerEventListener;

/**
 * 播放一个视频（extra videoItem）；videoCompleteExist 为 true 时播完就关闭
 */
public class ExtendPlayerActivity extends BaseActivity {

    public ExtendVideoPlayer videoPlayer;
    public FullscreenHelper screenHelper;
    public VideoItem videoItem;
    public boolean exitOnComplete;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_video);
        Bundle bundle = getIntent().getExtras();
        videoItem = bundle == null ? null : (VideoItem) bundle.getParcelable("videoItem");
        if (videoItem == null) {
            finish();
            return;
        }
        exitOnComplete = bundle.getBoolean("videoCompleteExist", false);
        videoPlayer = (ExtendVideoPlayer) findViewById(R.id.videoPlayer);
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        screenHelper = new FullscreenHelper(this, videoPlayer);
        videoPlayer.setFullscreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenHelper.toggleFullscreen();
            }
        });
        videoPlayer.setVideoAllCallBack(new PlayerEventListener() {
            @Override
            public void onAutoComplete(String url, Object... objects) {
                if (exitOnComplete) {
                    finish();
                }
            }
        });
        videoPlayer.setVideoSource(videoItem, false, videoItem.getName());
        videoPlayer.startPlayLogic();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
    }

    @Override
    public void onBackPressed() {
        if (videoPlayer != null) {
            videoPlayer.setVideoAllCallBack(null);
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (screenHelper != null) {
            screenHelper.release();
        }
        if (videoPlayer != null) {
            videoPlayer.onReleaseVideo();
        }
        super.onDestroy();
    }
}
