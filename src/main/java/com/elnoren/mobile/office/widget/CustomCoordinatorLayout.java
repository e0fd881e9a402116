/*
 * A coordinator layout that declines to intercept touches while the page shown in its ViewPager
 * reports that scrolling is idle. The pager is taken from the second child after inflation. On
 * each intercept check the current page is read again from its DailyPagerAdapter. Only
 * DailyPunchRecordFragment and DailyPunchPersonFragment are asked for isScrollIdle, and for any
 * other page the CoordinatorLayout interception applies.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import attendance.statistics.DailyPagerAdapter;
import attendance.statistics.DailyPunchPersonFragment;
import attendance.statistics.DailyPunchRecordFragment;
import app.punch.quick.ObjectUtils;

/**
 * 定制的协调布局
 */
public class CustomCoordinatorLayout extends CoordinatorLayout {

    public Fragment currentFragment;
    public ViewPager viewPager;

    public CustomCoordinatorLayout(Context context) {
        this(context, null);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private boolean shouldInterceptTouch(MotionEvent ev) {
        // Resolved on every touch so that it follows the page currently shown.
        updateCurrentFragment(viewPager);
        // currentFragment stays null until a page is resolved. With no pager or adapter it keeps
        // whatever page it last held.
        if (ObjectUtils.isNull(currentFragment)) return false;
        if (currentFragment instanceof DailyPunchRecordFragment) {
            return ((DailyPunchRecordFragment) currentFragment).isScrollIdle();
        } else if (currentFragment instanceof DailyPunchPersonFragment) {
            return ((DailyPunchPersonFragment) currentFragment).isScrollIdle();
        }
        return false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The child at index 1 must be a ViewPager and its adapter must be a DailyPagerAdapter,
        // otherwise the casts throw.
        viewPager = (ViewPager) getChildAt(1);
        updateCurrentFragment(viewPager);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means this layout does not intercept, so gestures go to the children
        // while the page is idle.
        if (shouldInterceptTouch(ev)) return false;
        return super.onInterceptTouchEvent(ev);
    }

    private void updateCurrentFragment(ViewPager viewPager) {
        if (ObjectUtils.nonNull(viewPager) && ObjectUtils.nonNull((DailyPagerAdapter) viewPager.getAdapter())) {
            currentFragment = ((DailyPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        }
    }


}
