package com.elnoren.mobile.live;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;

/**
 * 直播回放
 * Plays the replay of a finished live from its m3u8 address. Started by LaunchLiveActivity with
 * the extras "liveParams", "subTitle" and "isStartFromFloatView".
 */
public class ReplayActivity extends BaseActivity {
    public LiveParams liveParams;
    public String subTitle;
    public boolean startFromFloatView;

    public VideoView videoView;
    public TextView tvTitle;
    /**
     * Where the replay stood when the screen was paused, restored on resume.
     */
    public int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_replay);
        Intent intent = getIntent();
        liveParams = (LiveParams) intent.getParcelableExtra("liveParams");
        subTitle = intent.getStringExtra("subTitle");
        startFromFloatView = intent.getBooleanExtra("isStartFromFloatView", false);
        // Coming from the floating window, the replay takes over from it.
        if (startFromFloatView) {
            stopService(new Intent(this, LiveService.class));
        }

        tvTitle = findViewById(R.id.replay_title);
        tvTitle.setText(subTitle != null ? subTitle : liveParams.getLiveTitle());
        findViewById(R.id.replay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView = findViewById(R.id.replay_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils2.showText(ReplayActivity.this, getString(R.string.live_open_error));
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(liveParams.getDownUrl().getM3u8Url()));
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (position > 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
