package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;

/**
 * 直播封面
 * Shown before a live starts: the cover picture of the live and the date it is planned for.
 */
public class LiveCover extends RelativeLayout {
    public ImageView coverImage;
    public TextView dateView;

    public LiveCover(Context context) {
        this(context, null);
    }

    public LiveCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_cover, this);
        coverImage = (ImageView) findViewById(R.id.live_cover_image);
        dateView = (TextView) findViewById(R.id.live_cover_date);
    }

    /**
     * Loads the cover picture from its url; a blank url leaves the picture empty.
     */
    public LiveCover setCover(String url) {
        if (url == null || url.trim().length() == 0) {
            coverImage.setImageDrawable(null);
        } else {
            Glide.with(getContext()).load(url).into(coverImage);
        }
        return this;
    }

    public LiveCover setDate(CharSequence date) {
        dateView.setText(date);
        return this;
    }

    public LiveCover setDateVisibility(int visibility) {
        dateView.setVisibility(visibility);
        return this;
    }

    /**
     * Places the date from the left and bottom edges, in pixels.
     */
    public LiveCover setDateMargins(int left, int bottom) {
        LayoutParams lp = (LayoutParams) dateView.getLayoutParams();
        lp.leftMargin = left;
        lp.bottomMargin = bottom;
        dateView.setLayoutParams(lp);
        return this;
    }
}
