/*
 * Sees every touch before its children do and disables a linked SwipeRefreshLayout once a gesture
 * has moved far enough sideways, then resets it on up or cancel. setupRefreshLayout must be called
 * before the first touch, because every handler dereferences refreshLayout. Events are never
 * consumed here.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 自定义布局，横向拖动时禁用下拉刷新
 */
public class CustomConstraintLayout extends ConstraintLayout {

    public SwipeRefreshLayout refreshLayout;
    public float touchDownX;
    public boolean isDragging;
    public boolean canRefresh;

    public CustomConstraintLayout(Context context) {
        this(context, null);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onTouchDown(MotionEvent event) {
        isDragging = false;
        touchDownX = event.getX();
    }

    private void onTouchMove(MotionEvent event) {
        float dx = Math.abs(event.getX() - touchDownX);
        // The threshold is twice the scaled window touch slop, so with a slop of 16 px a sideways
        // move of 32 px or more disables refresh. Vertical distance is ignored. Once dragging
        // starts, refresh stays off until release.
        if (isDragging || dx >= ViewConfiguration.get(getContext()).getScaledWindowTouchSlop() * 2) {
            isDragging = true;
            refreshLayout.setEnabled(false);
        }
    }

    private void onTouchUp() {
        isDragging = false;
        // This resets to canRefresh, not to true. canRefresh starts false, so refresh stays off
        // after any gesture until setCanRefresh(true) is called.
        refreshLayout.setEnabled(canRefresh);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanRefresh(boolean refresh) {
        canRefresh = refresh;
    }

    public void setupRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }
}
