/*
 * Lays out two children as a top panel and a content view. As a nested-scrolling parent, it moves
 * its own scrollY to reveal or hide the top panel before a vertically scrolling descendant gets
 * the remaining distance. In MODE_TOP the top panel sits above the visible area, and scrollY runs
 * from -topHeight (shown) to 0 (hidden). In MODE_BOTTOM the panel sits at the top, and scrollY
 * runs from 0 (shown) to topHeight (hidden). It is also a nested-scrolling child: pre-scrolls are
 * offered to its own ancestors first, and scroll, fling and stop callbacks are forwarded to them
 * through childHelper.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v4.view.NestedScrollingParentHelper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NestedScrollLayout extends FrameLayout implements NestedScrollingParent2 {
    public static final int MODE_TOP = 0;
    public static final int MODE_BOTTOM = 1;

    public View topView;
    public View bottomView;
    public int topHeight;
    public int mode = MODE_TOP;

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run after super() returns and before this line, so childHelper
        // already exists here.
        childHelper.setNestedScrollingEnabled(true);
    }

    // nested scrolling helpers
    public NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    public NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);

    @Override
    public boolean onStartNestedScroll(@NonNull View view, @NonNull View target, int axes, int type) {
        // Accepts any gesture with a vertical component, from any descendant and for both touch
        // and fling input types.
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        childHelper.startNestedScroll(axes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0) {
            // Ancestors get the distance first; if they consume any of it, this layout leaves its
            // own position alone for this step.
            if (!childHelper.dispatchNestedPreScroll(dx, dy, consumed, null, type)) {
                int currentY = getScrollY();
                if (mode == MODE_TOP) {
                    if (currentY < 0 && currentY >= -topHeight) {
                        // Upward finger motion hides the top panel. Example: topHeight 200,
                        // scrollY -150 and dy 40 give offset 40 and scrollY -110; dy 300 is capped
                        // at 150 and stops at 0.
                        int offset = Math.min(dy, -currentY);
                        scrollBy(0, offset);
                        consumed[1] = offset;
                    }
                } else {
                    if (currentY >= 0 && currentY < topHeight) {
                        // Capped at the distance left to topHeight, so scrollY stops exactly at
                        // the fully hidden position.
                        int offset = Math.min(dy, topHeight - currentY);
                        scrollBy(0, offset);
                        consumed[1] = offset;
                    }
                }
            }
        } else {
            if (!childHelper.dispatchNestedPreScroll(dx, dy, consumed, new int[2], type)) {
                int currentY = getScrollY();
                if (mode == MODE_TOP) {
                    if (currentY <= 0 && currentY > -topHeight) {
                        // Pulling down reveals the panel, floored at -topHeight. Example: with
                        // topHeight 200, scrollY 0 and dy -50 give offset -50; scrollY -180 and dy
                        // -50 give only -20.
                        int offset = Math.max(dy, -topHeight - currentY);
                        scrollBy(0, offset);
                        consumed[1] = offset;
                    }
                } else {
                    if (currentY > 0 && currentY <= topHeight) {
                        // Floored at -currentY, so scrollY stops at 0 with the panel fully shown.
                        int offset = Math.max(dy, -currentY);
                        scrollBy(0, offset);
                        consumed[1] = offset;
                    }
                }
            }
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, new int[2], type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View child, int type) {
        parentHelper.onStopNestedScroll(child, type);
        childHelper.stopNestedScroll(type);
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // With any other child count, topView and bottomView stay null and onLayout falls back to
        // plain FrameLayout layout.
        if (getChildCount() == 2) {
            topView = getChildAt(0);
            bottomView = getChildAt(1);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (topView == null || bottomView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // Coordinates are relative to this view. In MODE_BOTTOM the content starts below the panel
        // and extends topHeight past the bottom edge, so it fills the view once scrolled by
        // topHeight.
        topHeight = topView.getMeasuredHeight();
        if (mode == MODE_TOP) {
            topView.layout(0, -topHeight, r - l, 0);
            bottomView.layout(0, 0, r - l, b - t);
        } else {
            topView.layout(0, 0, r - l, topHeight);
            bottomView.layout(0, topHeight, r - l, b - t + topHeight);
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (topView != null)
            topHeight = topView.getMeasuredHeight();
    }

    /**
     * The value is only stored; it takes effect at the next layout and next pre-scroll, and
     * scrollY is not changed here.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
