/*
 * A ViewPager whose paging can be switched off with setEnableScroll and that takes a gesture from
 * its children on large horizontal steps. While scrollEnabled is false, both interception and
 * touch handling return false, so the pager ignores swipes. Otherwise interception compares each
 * event's x with the previous one before falling back to ViewPager's own logic.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public boolean scrollEnabled = true;
    public int downX = 0;
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled)
            return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                break;
            default:
                // downX is reset after every event, so only a single step over 10 px triggers.
                // Example: down at 100, move to 108 (8, not taken, downX becomes 108), then move
                // to 120 (12, intercepted). UP and CANCEL also pass through this branch.
                int moveX = (int) ev.getX() - downX;
                if (Math.abs(moveX)>10)
                    return true;
                downX = (int) ev.getX();
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so page swipes have no effect while
        // disabled.
        if (!scrollEnabled)
            return false;
        return super.onTouchEvent(ev);
    }

    public void setEnableScroll(boolean enable) {
        this.scrollEnabled = enable;
    }

}
