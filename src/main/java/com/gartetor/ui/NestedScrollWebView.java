/*
 * A WebView that acts as a nested-scrolling child. Every NestedScrollingChild2 method hands off to
 * a NestedScrollingChildHelper that each constructor creates. onTouchEvent tracks raw pointer
 * positions and starts a vertical nested scroll on touch down. On a mostly vertical move it offers
 * the delta to the parent, lets the WebView scroll, and then reports what the WebView took and
 * what it left. Up, cancel and pointer changes stop the nested scroll. The helper must exist
 * before any of these methods runs, so initScrollHelper is called right after each super
 * constructor.
 */
package com.gartetor.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild2;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild2 {
    public static final String TAG = NestedScrollWebView.class.getSimpleName();

    /**
     * Set by initScrollHelper. Every nested-scrolling method below calls it without a null check.
     */
    public NestedScrollingChildHelper scrollHelper;
    /**
     * These output arrays are reused on every move. scrollOffset is passed to both the pre-scroll
     * and the scroll dispatch of the same move.
     */
    public final int[] scrollConsumed = new int[2];
    public final int[] scrollOffset = new int[2];

    public NestedScrollWebView(Context context) {
        super(context);
        initScrollHelper();
    }
    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initScrollHelper();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScrollHelper();
    }


    /**
     * Nested scrolling is enabled here, once the helper exists, because setNestedScrollingEnabled
     * goes through the helper.
     */
    private void initScrollHelper(){
        scrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    /**
     * lastX and lastY hold the raw screen coordinates of the previous event. Raw values keep
     * deltas steady even if a parent moves this view while consuming scroll.
     */
    public int lastX;
    public int lastY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (MotionEventCompat.getActionMasked(event)){
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    // The deltas are previous minus current, so a finger moving up gives a
                    // positive dy: lastY=500 and y=480 give dy=20.
                    int dx = lastX - x;
                    int dy = lastY - y;
                    lastX = x;
                    lastY = y;
                    // A tie counts as vertical (dx=5, dy=-5 gives 0). A mostly horizontal move
                    // breaks out and goes to the WebView at the end with no nested dispatch.
                    if (Math.abs(dx) - Math.abs(dy) <= 0) {
                        dispatchNestedPreScroll(0,dy, scrollConsumed, scrollOffset);
                        int scrollY = getScrollY();
                        // web_scrollY is the part of dy reported to the parent as not consumed.
                        // With scrollY=0 and dy=-30 it is -30, so 0 is reported consumed and -30
                        // left over. With scrollY=100 and dy=-30, 70 is not negative, so it is 0
                        // and all -30 counts as consumed. With scrollY=20 and dy=-50 it is -30, so
                        // -20 is consumed and -30 left over.
                        int web_scrollY = scrollY == 0 ? dy : (scrollY + dy >= 0 ? 0 : scrollY + dy);
                        // The WebView scrolls between the two dispatches. Returning its result
                        // here skips the final super call, so the move is not handled twice.
                        boolean result = super.onTouchEvent(event);
                        dispatchNestedScroll(0,dy - web_scrollY,0,web_scrollY,scrollOffset);
                        return result;
                    }else{
                        break;
                    }
                // Any pointer count change ends the nested scroll as well as lifting or
                // cancelling. ACTION_DOWN of the next gesture starts a new one.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    stopNestedScroll();
                    break;
            }
        } catch (Exception e) {
            // On an exception the trace is printed and the event still falls through to the
            // WebView below.
            e.printStackTrace();
        }
        // Reached for down, up, cancel, pointer changes, horizontal moves and other actions, and
        // after a caught exception.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollHelper.isNestedScrollingEnabled();
    }

    /**
     * initScrollHelper calls this during construction, so it depends on scrollHelper having just
     * been assigned.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        scrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return scrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        scrollHelper.stopNestedScroll();
    }

    /**
     * The typed overloads from NestedScrollingChild2 also go to the helper. onTouchEvent uses the
     * untyped ones, which the support helper treats as the touch type.
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        return scrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed,dxUnconsumed,dyUnconsumed,offsetInWindow,type);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return scrollHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return scrollHelper.startNestedScroll(axes,type);
    }

    @Override
    public void stopNestedScroll(int type) {
        scrollHelper.stopNestedScroll(type);
    }

}
