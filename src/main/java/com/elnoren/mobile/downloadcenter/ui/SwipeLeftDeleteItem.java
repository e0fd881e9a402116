/*
 * A row that slides left to reveal a menu. It expects two children: the menu at index 0 and the
 * content at index 1. The content fills the row, and the menu sits just off its right edge. A
 * ViewDragHelper lets either child be dragged horizontally by up to the menu's width, and each
 * move shifts the other child by the same amount. On release the row settles open, with the
 * content's left edge at -menuWidth, or closed at 0. Every position change recomputes status from
 * the content's left edge, and the listener is told about each transition.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.cache.store.Logger2;

public class SwipeLeftDeleteItem extends FrameLayout {
    public static final String LOG_TAG = "TopicFolderListItem";

    public View menuView;
    public View contentView;
    public ViewDragHelper dragHelper;
    public float slideOffset;
    public int menuWidth;
    public int viewWidth;
    public int viewHeight;
    public Status status = Status.Close; // 初始默认状态为关闭状态
    public SwipeListener swipeListener;
    /**
     * When false, tryCaptureView refuses every child, so the row cannot be dragged at all.
     */
    public boolean canSlide = true;

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public interface SwipeListener {
        void onStartSwipeFromOpen(SwipeLeftDeleteItem swipeLeftDeleteItem);

        void onStartSwipeFromClosed(SwipeLeftDeleteItem swipeLeftDeleteItem);

        void onOpened(SwipeLeftDeleteItem swipeLeftDeleteItem);

        void onClosed(SwipeLeftDeleteItem swipeLeftDeleteItem);
    }

    public void setOnSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public SwipeLeftDeleteItem(Context context) {
        this(context, null);
    }

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    /**
     * All positions here are in this layout's coordinates and rely on menuWidth and viewWidth from
     * onSizeChanged.
     */
    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return canSlide;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {

            // Content may move only between -menuWidth and 0. With viewWidth 1080 and menuWidth
            // 200, a drag to -250 is held at -200.
            if (child == contentView) {
                if (left < -menuWidth)
                    return -menuWidth;
                if (left > 0)
                    return 0;
            } else if (child == menuView) {
                // The menu may move only between viewWidth - menuWidth and viewWidth; with the
                // same sizes, left 800 is held at 880.
                if (left < viewWidth - menuWidth)
                    return viewWidth - menuWidth;
                if (left > viewWidth)
                    return viewWidth;
            }

            return left;
        }

        @Override
        public void onViewDragStateChanged(int state) {
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Moving the other child by the same dx keeps the two children edge to edge whichever
            // one is dragged.
            if (changedView == contentView) {
                menuView.layout(menuView.getLeft() + dx, menuView.getTop(), menuView.getRight() + dx, menuView.getBottom());
            } else if (changedView == menuView) {
                contentView.offsetLeftAndRight(dx);
            }

            // Runs on every frame of a drag or settle, so listener callbacks fire mid-gesture and
            // not only at rest.
            updateStatus();

            invalidate();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal motion past the touch slop as a
            // drag of the child.
            return menuWidth;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // With no velocity the row opens only past half the menu: with menuWidth 200, release
            // at -120 opens and at -80 closes. Any leftward fling opens, and any rightward fling
            // closes, wherever the row is.
            if (xvel == 0 && contentView.getLeft() < -menuWidth * 0.5f)
                open();
            else if (xvel < 0)
                open();
            else
                close();
        }
    };

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling advances a smooth slide one step and returns true while the slide is
        // still moving, so another frame is requested.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            postInvalidate();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child order is fixed: the menu must come first and the content second in the inflated
        // layout.
        menuView = getChildAt(0);
        contentView = getChildAt(1);
    }

    public int downX;
    public int downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only raw down positions are stored here; a move then compares distance on each axis.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = Math.abs((int) ev.getX());
            downY = Math.abs((int) ev.getY());
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(Math.abs(ev.getX()) - downX);
            float dy = Math.abs(Math.abs(ev.getY()) - downY);
            Logger2.getLogger().w(LOG_TAG, "onInterceptTouchEvent: " + dx + "dex" + dy + "dex");
            // A mostly horizontal move stops the parent from intercepting, so the list does not
            // scroll while the row slides; a mostly vertical one returns false and leaves the
            // gesture to the parent.
            if (dx > dy) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                return false;
            }
        }

        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view so the helper sees
        // every event.
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass puts the children back in the closed position, after FrameLayout's own
        // layout.
        layoutChildren(false);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The widths are captured here and used by clamping, layout and open; until the first size
        // change they are 0.
        menuWidth = menuView.getMeasuredWidth();
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    private Rect getContentRect(boolean isOpen) {
        // Closed gives (0, 0, 1080, h); open gives (-200, 0, 880, h) for viewWidth 1080 and
        // menuWidth 200.
        int left = 0;
        if (isOpen)
            left = -menuWidth;
        return new Rect(left, 0, left + viewWidth, 0 + viewHeight);
    }

    private Rect getMenuRect(Rect rect) {
        // The menu starts at the content's right edge: closed gives (1080, 0, 1280, h).
        return new Rect(rect.right, 0, rect.right + menuWidth, 0 + viewHeight);
    }

    private void layoutChildren(boolean isOpen) {
        Rect rect = getContentRect(isOpen);
        contentView.layout(rect.left, rect.top, rect.right, rect.bottom);
        rect = getMenuRect(rect);
        menuView.layout(rect.left, rect.top, rect.right, rect.bottom);
        // Keeps the content at the last child index, drawn above the menu.
        bringChildToFront(contentView);
    }

    public void close(boolean smooth) {
        // smoothSlideViewTo returns true when movement is needed, and computeScroll then drives
        // it. The immediate path moves the views without onViewPositionChanged, so status and the
        // listener are not updated there.
        if (smooth) {
            if (dragHelper.smoothSlideViewTo(contentView, 0, 0))
                ViewCompat.postInvalidateOnAnimation(this);
        } else {
            layoutChildren(false);
        }
    }

    public void open(boolean smooth) {
        if (smooth) {
            // Slides the content to -menuWidth; the menu follows through onViewPositionChanged.
            if (dragHelper.smoothSlideViewTo(contentView, -menuWidth, 0))
                ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Without a smooth slide, this lays the children out open at once.
            layoutChildren(true);
        }
    }

    public void open() {
        open(true);
    }

    public void close() {
        close(true);
    }

    private Status computeStatus() {
        // Exact equality: only the two resting edges count as Close or Open, and every position in
        // between is Swiping.
        int left = contentView.getLeft();
        if (left == 0) {
            return Status.Close;
        }
        if (left == -menuWidth) {
            return Status.Open;
        }
        return Status.Swiping;
    }

    public enum Status {
        Close, Open, Swiping
    }

    public void updateStatus() {
        Status oldStatus = this.status;
        this.status = computeStatus();
        // 状态发生改变的时候才作出回调.
        if (this.status != oldStatus && swipeListener != null) {
            // Entering Swiping reports where the swipe started. A jump straight between Open and
            // Close reports only the new resting state.
            if (this.status == Status.Open) {
                swipeListener.onOpened(this);
            } else if (this.status == Status.Close) {
                swipeListener.onClosed(this);
            } else if (this.status == Status.Swiping) {
                if (oldStatus == Status.Close) {
                    swipeListener.onStartSwipeFromClosed(this);
                } else if (oldStatus == Status.Open) {
                    swipeListener.onStartSwipeFromOpen(this);
                }
            }
        }
    }

    /**
     * A row in mid-swipe is not open.
     */
    public boolean isOpen() {
        return status == Status.Open;
    }
}
