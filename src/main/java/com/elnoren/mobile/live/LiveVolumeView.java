package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elnoren.mobile.R;

/**
 * 音量提示
 * Shows the volume while the user swipes it on the picture: an icon and a bar of 0 to 100.
 */
public class LiveVolumeView extends LinearLayout {
    public ImageView volumeImage;
    public ProgressBar volumeBar;

    public LiveVolumeView(Context context) {
        this(context, null);
    }

    public LiveVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_volume, this);
        volumeImage = (ImageView) findViewById(R.id.live_volume_image);
        volumeBar = (ProgressBar) findViewById(R.id.live_volume_bar);
        volumeBar.setMax(100);
    }

    public void setVolume(int percent) {
        volumeBar.setProgress(Math.max(0, Math.min(100, percent)));
    }

    public void setVolumeImage(int resId) {
        volumeImage.setImageResource(resId);
    }
}
