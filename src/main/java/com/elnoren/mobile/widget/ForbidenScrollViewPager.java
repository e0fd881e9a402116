package com.elnoren.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages are not changed by swiping; only setCurrentItem (the radio tabs above it)
 * moves between them.
 */
public class ForbidenScrollViewPager extends ViewPager {

    /**
     * While set (the default), swiping does not move the pages.
     */
    public boolean forbidenScroll = true;
    /**
     * While scrolling is forbidden, whether the pager itself consumes the touches.
     */
    public boolean expenseOnTouch;

    public ForbidenScrollViewPager(Context context) {
        super(context);
    }

    public ForbidenScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches go on to the page's own views.
        return forbidenScroll ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return forbidenScroll ? expenseOnTouch : super.onTouchEvent(ev);
    }

    public void setForbidenScroll(boolean forbidenScroll) {
        this.forbidenScroll = forbidenScroll;
    }

    public void setExpenseOnTouch(boolean expenseOnTouch) {
        this.expenseOnTouch = expenseOnTouch;
    }

    @Override
    public void setCurrentItem(int item) {
        // Jumps straight to the page, as there is no swipe to follow.
        super.setCurrentItem(item, false);
    }
}
