/*
 * Inner list of a two-level nested list. When attached, it finds its enclosing
 * NestedParentRecyclerView. It decides touch ownership between itself and its ancestors, and hands
 * leftover upward fling speed to the outer list. Direction is judged from raw screen coordinates
 * relative to the ACTION_DOWN point in dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent,
 * which toggle requestDisallowInterceptTouchEvent. Horizontal swipes and long downward pulls at
 * the top can go to ancestors, while other vertical scrolling stays here. Fling speed is read
 * through reflection from RecyclerView's internal OverScroller. When a fling toward the top ends
 * because the list reached its start, the remaining speed becomes an upward fling of the parent
 * list.
 */
package com.elnoren.mobile.study.home.mainpage2.widget.nested;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;

import home.nested.NestedPageHost;

import java.lang.reflect.Field;

/**
 * 嵌套滑动的子RecyclerView
 */
public class NestedChildRecyclerView extends MainSwipeRecyclerView {
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_VERTICAL = 1;
    public static final int DIRECTION_HORIZONTAL = 2;

    public NestedParentRecyclerView parentRecyclerView;
    public float downX;
    public float downY;
    public int touchSlop;
    public int scrollDirection = DIRECTION_NONE;
    public OverScroller flingScroller;
    /**
     * True once the list has entered SETTLING, cleared again when a new touch drag starts; the
     * idle handoff requires it.
     */
    public boolean dragging;
    /**
     * True when the last fling started toward the top of the list (negative velocityY); cleared
     * when a drag starts and after every idle.
     */
    public boolean flungUp;

    public NestedChildRecyclerView(Context context) {
        this(context, null);
    }

    public NestedChildRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedChildRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchAndFling();
    }

    private float getCurrVelocityY() {
        // OverScroller.getCurrVelocity gives a magnitude, so direction comes from flungUp; without
        // a scroller this is 0 and no handoff happens.
        return flingScroller != null ? flingScroller.getCurrVelocity() : 0;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindParentRecyclerView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void bindParentRecyclerView() {
        //获取上级嵌套容器
        NestedPageHost nestedPageHost = null;
        ViewParent host = getParent();
        // Walks up to the first NestedParentRecyclerView ancestor. The NestedPageHost kept is the
        // one nearest that parent, or null if none lies between them. If no such parent exists,
        // parentRecyclerView keeps its earlier value.
        while (host instanceof View) {
            if (host instanceof NestedPageHost) {
                nestedPageHost = (NestedPageHost) host;
            } else if (host instanceof NestedParentRecyclerView) {
                parentRecyclerView = (NestedParentRecyclerView) host;
                parentRecyclerView.setChildContainer(nestedPageHost);
                return;
            }
            host = host.getParent();
        }
    }


    private void initTouchAndFling() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                flungUp = velocityY < 0;
                // Returning false lets RecyclerView run its normal fling; the listener only
                // records the direction.
                return false;
            }
        });
        try {
            // Reads RecyclerView's private fling runner and its scroller so the remaining fling
            // speed can be queried when scrolling stops; if a field is not found, the exception is
            // printed and flingScroller stays null.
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


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(e.getRawX() - downX);
                float dy = Math.abs(e.getRawY() - downY);
                if (dx > dy && dx > touchSlop) {
                    scrollDirection = DIRECTION_HORIZONTAL;
                    //水平方向滑动时，允许父View拦截事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (dy > dx && dy > touchSlop) {
                    scrollDirection = DIRECTION_VERTICAL;
                    //竖直方向滑动时，禁止父View拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.onTouchEvent(e);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollDirection = DIRECTION_NONE;
                downX = e.getRawX();
                downY = e.getRawY();
                // A new touch stops any running fling, so the finger takes over at once.
                stopScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(e.getRawX() - downX);
                float dy = Math.abs(e.getRawY() - downY);
                // Takes the gesture from item views once movement is mostly horizontal past
                // touchSlop, or at least as vertical as horizontal and past eight pixels.
                if (dx > dy && dx > touchSlop) {
                    return true;
                } else if (dx == 0 && dy == 0) {
                    return super.onInterceptTouchEvent(e);
                } else if (dy >= dx && dy > 8) {
                    return true;
                }
                break;

        }
        return super.onInterceptTouchEvent(e);
    }


    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        switch (state) {
            // A new touch drag clears both flags; entering SETTLING sets dragging, so a handoff
            // can only follow a settle.
            case RecyclerView.SCROLL_STATE_DRAGGING:
                dragging = false;
                flungUp = false;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                dragging = true;
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                if (parentRecyclerView != null) {
                    float velocity = getCurrVelocityY();
                    //到达触顶后，将velocity传递给外层
                    if (dragging && flungUp && velocity > 0 && !canScrollVertically(-1)) {
                        parentRecyclerView.fling(0, (int) -velocity);
                    }
                }
                flungUp = false;
                break;
        }
    }


    //比较x轴和y轴方向的位移，判断滑动方向
    private String computeDirection(float x, float y) {
        // Ties go to the vertical axis; screen y grows downward, so "d" means the finger moved
        // down.
        if (Math.abs(x) > Math.abs(y)) {
            return x > 0 ? "r" : "l";
        } else {
            return y > 0 ? "d" : "u";
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float x = e.getRawX();
        float y = e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // dispatchTouchEvent runs before the intercept and touch handlers, so ancestors
                // are barred from intercepting from the first event.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                String direction = computeDirection(dx, dy);
                // Example at the top of the list: dx 5 and dy 30 give "d" and 30 is not below 24,
                // so the parent may intercept; dy 10 keeps the gesture here. Horizontal directions
                // leave the earlier request unchanged.
                if ("d".equals(direction)) {
                    // 还能向上滚动时自己处理，否则下拉距离足够大时交给父View
                    if (canScrollVertically(-1)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (dy < 24) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if ("u".equals(direction)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }
}
