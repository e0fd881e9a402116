package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;

/**
 * Scholarship resource channel screen opened from the scholarship app entry.
 * It is started without extras and shows its title.
 */
public class ResourceChannelActivity extends BaseActivity {

    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_plain);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(R.string.launch_resource_channel_title);
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
