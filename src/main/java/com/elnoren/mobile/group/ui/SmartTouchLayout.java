package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Image viewer frame: with move-exit on, a single-finger vertical drag moves the content and a
 * drag past a quarter of the height closes the screen (a shorter one springs back); with zoom on,
 * a pinch scales the content.
 */
public class SmartTouchLayout extends FrameLayout {

    public boolean moveExitEnable;
    public boolean zoomEnable;
    public float downX;
    public float downY;
    public boolean dragging;
    public float scale = 1F;
    public final int touchSlop;
    public final ScaleGestureDetector scaleDetector;

    public SmartTouchLayout(Context context) {
        this(context, null);
    }

    public SmartTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1F, Math.min(4F, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setMoveExitEnable(boolean enable) {
        this.moveExitEnable = enable;
    }

    public void setZoomEnable(boolean enable) {
        this.zoomEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (zoomEnable && event.getPointerCount() > 1) {
            return true;
        }
        if (!moveExitEnable || event.getPointerCount() > 1) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnable) {
            scaleDetector.onTouchEvent(event);
        }
        if (!moveExitEnable || !dragging) {
            return zoomEnable || super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationY(event.getRawY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (Math.abs(getTranslationY()) > getHeight() / 4F) {
                    Activity activity = findActivity(getContext());
                    if (activity != null) {
                        activity.finish();
                        return true;
                    }
                }
                animate().translationY(0F).setDuration(200L).start();
                break;
            default:
                break;
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
