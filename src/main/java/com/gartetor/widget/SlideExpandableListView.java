package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose rows slide sideways to show their action buttons. A row is a ViewGroup
 * whose last child holds the buttons; with MODE_RIGHT a swipe to the left scrolls the row by the width
 * of that child, a swipe back (or hideSlideButtons) closes it. Only one row is open at a time.
 */
public class SlideExpandableListView extends ExpandableListView {

    public static final int MODE_NONE = 0;
    public static final int MODE_RIGHT = 1;

    private int slideMode = MODE_NONE;
    private int touchSlop;
    private float downX;
    private float downY;
    private View touchedItem;
    private View openedItem;
    private boolean sliding;

    public SlideExpandableListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
        if (slideMode == MODE_NONE) {
            hideSlideButtons();
        }
    }

    public int getSlideMode() {
        return slideMode;
    }

    public void hideSlideButtons() {
        if (openedItem != null) {
            openedItem.scrollTo(0, 0);
            openedItem = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (slideMode == MODE_NONE) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                int position = pointToPosition((int) downX, (int) downY);
                touchedItem = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (openedItem != null && openedItem != touchedItem) {
                    hideSlideButtons();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (touchedItem instanceof ViewGroup && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    sliding = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            sliding = false;
            float dx = ev.getX() - downX;
            ViewGroup item = (ViewGroup) touchedItem;
            int buttonsWidth = item.getChildCount() > 1 ? item.getChildAt(item.getChildCount() - 1).getWidth() : 0;
            if (dx < 0 && buttonsWidth > 0) {
                hideSlideButtons();
                item.scrollTo(buttonsWidth, 0);
                openedItem = item;
            } else if (item == openedItem) {
                hideSlideButtons();
            }
        }
        return true;
    }
}
