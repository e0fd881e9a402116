package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elnoren.mobile.R;

/**
 * 亮度提示
 * Shows the screen brightness while the user swipes it on the picture, as a bar of 0 to 100.
 */
public class LiveBrightnessView extends LinearLayout {
    public ProgressBar brightnessBar;

    public LiveBrightnessView(Context context) {
        this(context, null);
    }

    public LiveBrightnessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveBrightnessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_brightness, this);
        brightnessBar = (ProgressBar) findViewById(R.id.live_brightness_bar);
        brightnessBar.setMax(100);
    }

    public void setBrightness(int percent) {
        brightnessBar.setProgress(Math.max(0, Math.min(100, percent)));
    }
}
