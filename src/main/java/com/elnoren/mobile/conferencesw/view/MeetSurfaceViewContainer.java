/*
 * Holds one surface child and remembers it, so callers can find, replace or remove it. The
 * reference is cleared when that child is removed through removeView.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MeetSurfaceViewContainer extends RelativeLayout {
    OnlineCourseCoverImageView coverImageView;
    ViewGroup surfaceView;

    public MeetSurfaceViewContainer(Context context) {
        super(context);
    }

    public MeetSurfaceViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetSurfaceViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewGroup getMeetingSurfaceView() {
        return surfaceView;
    }

    /**
     * The surface is added at index 0, so it is drawn first, beneath any other children.
     */
    public void addSurfaceView(ViewGroup view, ViewGroup.LayoutParams params) {
        surfaceView = view;
        super.addView(view, 0, params);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // Only removal through this method clears the stored reference. removeViewAt and
        // removeViewInLayout just call the parent.
        if (view == surfaceView) {
            surfaceView = null;
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        super.removeViewInLayout(view);
    }

    public void removeSurfaceView() {
        // This does nothing when no surface is held.
        if (surfaceView != null) {
            removeView(surfaceView);
        }
    }
}
