/*
 * Extends ViewPager so that short taps can be routed to a listener. A gesture counts as a tap when
 * one pointer lifts within 500 ms and within 5 px of where it went down. Tap detection runs only
 * while a listener is set. Swipe interception is turned off while the lesson playback rate is
 * above 1.1.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;

public class MeetViewPager extends ViewPager {
    int downX;
    int downY;
    long downTime;
    ViewTouchListener touchListener;

    public MeetViewPager(@NonNull Context context) {
        super(context);
    }

    public MeetViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getPointerCount() == 1) {
            // The down time and raw screen position are recorded for the tap test on ACTION_UP.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = SystemClock.elapsedRealtime();
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // A release after 500 ms, or more than 5 px away on either axis, is not a tap. For
                // example, a 700 ms press is handled as a normal gesture.
                if (SystemClock.elapsedRealtime() - downTime > 500) {
                    return super.dispatchTouchEvent(ev);
                }
                if (Math.abs(ev.getRawX() - downX) > 5 || Math.abs(ev.getRawY() - downY) > 5) {
                    return super.dispatchTouchEvent(ev);
                }
                if (touchListener != null) {
                    // The UP event is handed straight to every child. The tap callback fires only
                    // when no child consumed it, and the children's result is returned.
                    if (!touchListener.shouldDispatchToChildren()) {
                        boolean result = false;
                        for (int i = 0; i < getChildCount(); i++) {
                            result |= getChildAt(i).dispatchTouchEvent(ev);
                        }
                        if (!result) {
                            touchListener.onSingleTap();
                        }
                        return result;
                    }
                    // Otherwise the listener gets the tap first and consumes it by returning true.
                    // If it does not, normal dispatch continues.
                    if (touchListener.onSingleTap()) {
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Above a 1.1 playback rate, move events are never intercepted, so no page swipe
            // starts and children keep the gesture.
            if (LessonOnlineManager.getInstance(getContext()).getPlaybackRate() > 1.1f) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface ViewTouchListener {
        boolean onSingleTap();

        boolean shouldDispatchToChildren();
    }

    public void setViewTouchListener(ViewTouchListener listener) {
        this.touchListener = listener;
    }
}
