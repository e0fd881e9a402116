/*
 * A fixed layout with a cover image, a play icon and a duration label, filled from a VideoItem.
 * bind loads the cover and shows or hides the icon and label according to showPlay and showTime.
 * The two flags are read only inside bind, so their setters take effect only on the next bind.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image3.TimeFormatter2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

import app.core.base.util.DisplayUtils;
import app.media.image.ImageLoader2;

/**
 * 用于展示视频信息(封面，时间)
 */
public class VideoCoverView extends RelativeLayout {

    public ImageView coverImage;
    public ImageView playIcon;
    public TextView timeText;
    public boolean showTime = true;
    public boolean showPlay = true;

    public VideoCoverView(Context context) {
        this(context, null);
    }

    public VideoCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * A half-transparent black rounded rectangle with a 10dp radius, converted to pixels for the
     * current display.
     */
    private GradientDrawable createTimeBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#80000000"));
        drawable.setCornerRadius(DisplayUtils.dp2px(getContext(), 10.0F));
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_main_video_cover, this);
        coverImage = findViewById(R.id.iv_cover);
        playIcon = findViewById(R.id.iv_cover_play);
        timeText = findViewById(R.id.tv_cover_time);

        timeText.setBackground(createTimeBackground());
    }

    public void setShowPlay(boolean showPlay) {
        this.showPlay = showPlay;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void bind(VideoItem videoItem) {
        // A null item gives an empty cover URL and a duration of 0, so the time label is hidden.
        String cover = videoItem != null ? videoItem.getCoverUrl() : "";
        // The video length is scaled by 1000 as a long, which avoids int overflow for large
        // lengths. Example: a length of 75 becomes 75000 before formatting.
        long duration = videoItem != null && videoItem.getAttVideoInfo() != null ? videoItem.getAttVideoInfo().getVideoLength() * 1000L : 0L;

        ImageLoader2.load(getContext(), cover, coverImage, R.drawable.ic_default_image_bg);
        playIcon.setVisibility(showPlay ? VISIBLE : GONE);
        // The label is hidden when showTime is false or the duration is zero or negative, even if
        // showTime is true.
        if (!showTime || duration <= 0) {
            timeText.setVisibility(GONE);
        } else {
            String durationText = TimeFormatter2.format(duration, TimeFormatter2.Format.TT, 2);
            timeText.setText(durationText);
            timeText.setVisibility(VISIBLE);
        }
        // bind always makes the whole cover view visible, including when the item is null.
        setVisibility(VISIBLE);
    }
}
