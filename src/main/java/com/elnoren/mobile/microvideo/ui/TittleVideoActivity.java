package com.elnoren.mobile.microvideo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;

/**
 * Micro-video (微视频) screen opened from the tittle_video app entry.
 * It is started without extras and shows its title.
 */
public class TittleVideoActivity extends BaseActivity {

    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_plain);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(R.string.launch_tittle_video_title);
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
