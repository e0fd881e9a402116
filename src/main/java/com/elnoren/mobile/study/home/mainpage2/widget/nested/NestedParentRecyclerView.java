/*
 * Outer list of the two-level nested list. As the nested-scrolling parent of
 * NestedChildRecyclerView, it splits each vertical pre-scroll between its own scroll and the
 * child's by comparing the NestedPageHost's getCurrentIndex() with headerOffset. The child
 * registers the host through setChildContainer when attached, and getCurNestedChildRecyclerView
 * asks that host for the current child. On ACTION_DOWN it decides whether to stay out of the
 * child's gesture. When its own fling ends while the index equals headerOffset, it passes the
 * remaining speed into the child. It also forwards pre-scrolls, scrolls and flings to its own
 * ancestors through childHelper.
 */
package com.elnoren.mobile.study.home.mainpage2.widget.nested;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;

import home.nested.NestedPageHost;

import java.lang.reflect.Field;

public class NestedParentRecyclerView extends MainSwipeRecyclerView implements NestedScrollingParent2 {
    public NestedPageHost childContainer;
    public OnChildScrollListener childScrollListener;
    /**
     * The index value where the split changes; pre-scrolls from above it are clamped so they do
     * not carry past it.
     */
    public int headerOffset = 0;
    public NestedScrollingChildHelper childHelper;
    /**
     * Decided on each ACTION_DOWN and kept for the rest of that gesture.
     */
    public boolean childTouchBlocked;
    public OverScroller flingScroller;
    public boolean dragging;

    public NestedParentRecyclerView(Context context) {
        this(context, null);
    }

    public NestedParentRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedParentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNestedScrolling();
    }

    private float getCurrVelocityY() {
        return flingScroller != null ? flingScroller.getCurrVelocity() : 0;
    }

    private void initNestedScrolling() {
        childHelper = new NestedScrollingChildHelper(this);
        childHelper.setNestedScrollingEnabled(true);
        try {
            Field viewFlinger = RecyclerView.class.getDeclaredField("mViewFlinger");
            viewFlinger.setAccessible(true);
            Object flinger = viewFlinger.get(this);
            Field scroller = flinger.getClass().getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Object flingScroller = scroller.get(flinger);
            if (flingScroller instanceof OverScroller) {
                this.flingScroller = (OverScroller) flingScroller;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChildContainer(NestedPageHost container) {
        this.childContainer = container;
    }

    public NestedChildRecyclerView getCurNestedChildRecyclerView() {
        return childContainer != null ? childContainer.getCurNestedChildRecyclerView() : null;
    }

    public interface OnChildScrollListener {
        void onChildScroll(NestedChildRecyclerView parent, int dx, int dy);
    }

    public void setOnChildScrollListener(OnChildScrollListener childScrollListener) {
        this.childScrollListener = childScrollListener;
    }


    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Only vertical gestures whose target is a NestedChildRecyclerView become nested scrolls
        // here.
        return ((axes & SCROLL_AXIS_VERTICAL) != 0) && target instanceof NestedChildRecyclerView;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        childHelper.startNestedScroll(axes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!(target instanceof NestedChildRecyclerView) || childContainer == null) {
            // Without a child list or a host there is no split to make, so ancestors see the whole
            // pre-scroll.
            childHelper.dispatchNestedPreScroll(dx, dy, consumed, null, type);
            return;
        }
        // Only non-negative dy is offered to ancestors first; if they consume any, this list
        // leaves the rest to the child.
        if (dy >= 0 && childHelper.dispatchNestedPreScroll(dx, dy, consumed, null, type)) {
            return;
        }
        NestedChildRecyclerView child = (NestedChildRecyclerView) target;
        // The child's distance from its own top, used to decide how much of a downward pull the
        // child still needs.
        int scrollOffset = child.computeVerticalScrollOffset();//子rv的滑动偏移量
        int scrollDy = dy;
        if (childContainer.getCurrentIndex() > headerOffset) {
            //子列表已滚动且向下拉时，父列表不滚动
            if (scrollOffset > 0 && dy < 0) {
                scrollDy = 0;
            } else {
                //不能越过headerOffset
                if (childContainer.getCurrentIndex() - dy < headerOffset) {
                    scrollDy = childContainer.getCurrentIndex() - headerOffset;
                }
            }
        } else if (childContainer.getCurrentIndex() == headerOffset) {
            //对齐headerOffset时，只消费子列表滚回顶部后剩余的距离
            if (-scrollDy < scrollOffset) {
                scrollDy = 0;
            } else {
                scrollDy = dy + scrollOffset;
            }
        }
        // Below headerOffset neither case applies, so the parent takes the whole dy; consumed is
        // set before scrolling so the child only gets the remainder.
        if (scrollDy != 0) {
            consumed[1] = scrollDy;
            scrollBy(0, scrollDy);
        }
        if (childScrollListener != null) {
            // Called with the child's original dx and dy on every pre-scroll that reaches the
            // split, even when the parent took nothing.
            childScrollListener.onChildScroll(child, dx, dy);
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, new int[2], type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View child, int type) {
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
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            NestedChildRecyclerView target = getCurNestedChildRecyclerView();
            // Both lists stop their flings on any touch, so a tap halts motion whether or not
            // interception is blocked.
            childTouchBlocked = shouldBlockTouch(e.getRawY(), target);
            stopScroll();
            if (target != null)
                target.stopScroll();
        }
        if (childTouchBlocked) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    private boolean shouldBlockTouch(float rawY, NestedChildRecyclerView target) {
        if (target == null || childContainer == null || !(childContainer instanceof View && ViewCompat.isAttachedToWindow((View) childContainer)))
            return false;
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        // A touch below the child's top edge on screen always blocks; one at or above it blocks
        // only when the index equals headerOffset. Without an attached host nothing is blocked.
        return rawY <= location[1] ? (childContainer.getCurrentIndex() == headerOffset) : true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                // A touch drag clears dragging and entering SETTLING sets it, so a handoff only
                // follows a settle.
                dragging = false;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                dragging = true;
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                if (childContainer == null || childContainer.getCurNestedChildRecyclerView() == null)
                    break;
                float velocity = getCurrVelocityY();
                //将剩余的velocity传递给当前子列表
                if (dragging && velocity > 0 && childContainer.getCurrentIndex() == headerOffset) {
                    childContainer.getCurNestedChildRecyclerView().fling(0, (int) velocity);
                }
                break;
        }
    }
}
