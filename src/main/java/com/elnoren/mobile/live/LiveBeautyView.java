package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The beauty panel of the pusher: one slider each for skin smoothing, whitening and ruddiness,
 * from 0 to 1. Every change is reported with the whole ratio.
 */
public class LiveBeautyView extends LinearLayout {

    private static final int MAX = 100;

    public LiveBeautyRatio beautyRatio = new LiveBeautyRatio();
    public OnBeautyRatioChangeListener listener;

    public interface OnBeautyRatioChangeListener {
        void onBeautyRatioChanged(LiveBeautyRatio liveBeautyRatio);
    }

    public LiveBeautyView(Context context) {
        super(context);
    }

    public LiveBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveBeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the three sliders at the given ratio, or the defaults when it is null; landscape
     * draws the labels white on the dark panel.
     */
    public void init(boolean landscape, LiveBeautyRatio ratio) {
        if (ratio != null) {
            beautyRatio = ratio;
        }
        removeAllViews();
        setOrientation(VERTICAL);
        int textColor = landscape ? Color.WHITE : Color.parseColor("#333333");
        addSlider(R.string.live_beauty_grind, beautyRatio.grindRatio, textColor, 0);
        addSlider(R.string.live_beauty_whiten, beautyRatio.whitenRatio, textColor, 1);
        addSlider(R.string.live_beauty_ruddy, beautyRatio.ruddyRatio, textColor, 2);
    }

    private void addSlider(int label, float value, int textColor, final int which) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        labelView.setTextColor(textColor);
        row.addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(MAX);
        seekBar.setProgress(Math.round(value * MAX));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float ratio = (float) progress / MAX;
                if (which == 0) {
                    beautyRatio.grindRatio = ratio;
                } else if (which == 1) {
                    beautyRatio.whitenRatio = ratio;
                } else {
                    beautyRatio.ruddyRatio = ratio;
                }
                if (fromUser && listener != null) {
                    listener.onBeautyRatioChanged(beautyRatio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnBeautyRatioChangeListener(OnBeautyRatioChangeListener listener) {
        this.listener = listener;
    }
}
