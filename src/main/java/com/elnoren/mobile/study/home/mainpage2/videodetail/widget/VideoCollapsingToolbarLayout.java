/*
 * Forces the collapsing toolbar's height from its width and aspectRatio (width divided by height).
 * The ratio is clamped to between 2/3 and 16/9. The minimum height is kept at a 16:9 frame, so
 * collapsing stops there.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.widget;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;
import android.view.View;

public class VideoCollapsingToolbarLayout extends CollapsingToolbarLayout {
    public static final float MAX_RATIO=16/9f;
    public static final float MIN_RATIO=2/3f;

    public float aspectRatio = MAX_RATIO;

    public VideoCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public VideoCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored. A width of 1080 gives 607 at 16/9 and 1620 at 2/3.
        super.onMeasure(
                widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) / aspectRatio), View.MeasureSpec.EXACTLY));
        // Nine sixteenths of the width, for example 1080 gives 607, so a tall video collapses only
        // down to a 16:9 frame.
        setMinimumHeight((int) (getMeasuredWidth()*9*1.f/16));
    }

    /**
     * A ratio of 0 or below falls back to 16/9. Below 2/3 it is raised: 0.5 becomes 0.667. Above
     * 16/9 it is capped: 2.0 becomes 1.778. requestLayout re-measures with the new value.
     */
    public void setAspectRatio(float ratio) {
        if (ratio <= 0) {
            this.aspectRatio = MAX_RATIO;
        } else if (ratio < MIN_RATIO) {
            this.aspectRatio = MIN_RATIO;
        } else {
            this.aspectRatio = Math.min(ratio, MAX_RATIO);
        }
        requestLayout();
    }
}
