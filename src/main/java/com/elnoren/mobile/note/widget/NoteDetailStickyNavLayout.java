package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The note detail page: a top part (the first child) above a list. Scrolling the list up first
 * scrolls the top part out of sight; scrolling down brings it back once the list is at its top.
 */
public class NoteDetailStickyNavLayout extends LinearLayout implements NestedScrollingParent {

    public NoteDetailStickyNavLayout(Context context) {
        this(context, null);
    }

    public NoteDetailStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Height of the top part, 0 when there is none.
     */
    public int getTopHeight() {
        View top = getChildCount() > 0 ? getChildAt(0) : null;
        return top == null || top.getVisibility() == GONE ? 0 : top.getMeasuredHeight();
    }

    /**
     * True when the top part is out of sight.
     */
    public boolean isTopHidden() {
        return getScrollY() >= getTopHeight();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the list below the top part fills the whole height once the top part is scrolled away
        if (getChildCount() > 1) {
            View content = getChildAt(getChildCount() - 1);
            int used = 0;
            for (int i = 1; i < getChildCount() - 1; i++) {
                used += getChildAt(i).getMeasuredHeight();
            }
            int height = getMeasuredHeight() - used;
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean hideTop = dy > 0 && getScrollY() < getTopHeight();
        boolean showTop = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideTop || showTop) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, getTopHeight())));
    }
}
