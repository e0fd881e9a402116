/*
 * An app bar behaviour that stops the bar's fling whenever a touch goes down or a nested scroll
 * starts. It also cuts a child's non-touch nested scroll once the bar is fully expanded or fully
 * collapsed. To stop the fling it uses reflection on the parent behaviour's private fling runnable
 * and scroller: the runnable is removed from the bar and the scroller is aborted. Every override
 * first passes the event to the default behaviour.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/**
 * 按下或开始嵌套滑动时停止 AppBarLayout 的惯性滑动
 */
public class DSAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public DSAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        int activeMask = ev.getActionMasked();
        if (activeMask == MotionEvent.ACTION_DOWN) {
            stopFling(child);
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // The default behaviour consumes first, so the edge check below sees the offset after this
        // scroll step.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // This passes the unconsumed distance, which is what is left after the child's own scroll.
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        stopFling(child);
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
    }


    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {  // 惯性滑动到达边界时停止嵌套滑动
            final int curOffset = getTopAndBottomOffset();
            // An offset of 0 means fully expanded, and minus the total scroll range means fully
            // collapsed. For example, with a range of 300 and an offset of -300, a fling with dy
            // 12 is stopped, and so is a negative dy at offset 0. Touch scrolls are never cut.
            if ((dy < 0 && curOffset == 0) || (dy > 0 && curOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

    public void stopFling(AppBarLayout abl) {
        try {
            Field mFlingRunnableField = getFlingRunnableField();
            Field mScrollerField = getScrollerField();
            mFlingRunnableField.setAccessible(true);
            mScrollerField.setAccessible(true);
            Runnable mFlingRunnable = (Runnable) mFlingRunnableField.get(this);
            OverScroller mScroller = (OverScroller) mScrollerField.get(this);
            if (mFlingRunnable != null) {
                abl.removeCallbacks(mFlingRunnable);
                mFlingRunnableField.set(this, null);
            }
            if (mScroller != null && !mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        } catch (Exception e) {
            // Any failure to look up or read the fields ends here, and in that case the fling
            // simply continues.
            e.printStackTrace();
        }
    }

    private Field getFlingRunnableField() throws NoSuchFieldException {
        try {
            // This reads the field by name two classes above the runtime class. If that name is
            // absent, it tries the unprefixed name three classes above this class, and a second
            // miss throws to stopFling.
            return getClass().getSuperclass().getSuperclass().getDeclaredField("mFlingRunnable");
        } catch (NoSuchFieldException e) {
            return DSAppBarLayoutBehavior.class.getSuperclass().getSuperclass().getSuperclass().getDeclaredField("flingRunnable");
        }
    }

    private Field getScrollerField() throws NoSuchFieldException {
        try {
            // This uses the same two-step lookup as for the runnable field, applied to the
            // scroller field.
            return getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
        } catch (NoSuchFieldException e) {
            return DSAppBarLayoutBehavior.class.getSuperclass().getSuperclass().getSuperclass().getDeclaredField("scroller");
        }
    }

}
