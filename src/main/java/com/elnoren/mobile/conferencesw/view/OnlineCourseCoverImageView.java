/*
 * Image view that logs, under the OnlineCourseSurfaceView tag, whether it became VISIBLE and what
 * its current size is, each time its visibility is set.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.cache.store.Logger2;

public class OnlineCourseCoverImageView extends AppCompatImageView {
    public OnlineCourseCoverImageView(Context context) {
        super(context);
    }

    public OnlineCourseCoverImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The size comes from the last layout, so it reads 0,0 before the view has been laid out.
        Logger2.getLogger().info("OnlineCourseSurfaceView", "imageView-visivility:" + (visibility == VISIBLE) + "  " + getWidth() + "," + getHeight());
    }
}
