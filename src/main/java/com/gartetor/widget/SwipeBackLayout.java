package com.gartetor.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回: holds a page's content view and lets the user drag it to the right; a drag past a
 * third of the width (or a fling) slides the content out and calls the swipe-back listener,
 * otherwise the content slides back. Dragging may be limited to the left screen edge.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * The content is dragged from the left edge to the right.
     */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    private static final float FINISH_RATIO = 1 / 3f;

    private ViewDragHelper dragHelper;
    private View contentView;
    private OnSwipeBackListener swipeBackListener;
    private OnGestureCallback gestureCallback;
    private boolean forbidSlide;
    private boolean screenEdge;
    private boolean edgeTouched;
    private int edgeOrientation = EDGE_LEFT;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Creates the drag helper; called by the constructors, so the calls of the pages only repeat it.
     */
    public void init() {
        if (dragHelper != null) {
            return;
        }
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeOrientation);
    }

    public void setup() {
        init();
    }

    public void setupSwipe() {
        init();
    }

    public void initSwipeBack() {
        init();
    }

    public void enableSwipe() {
        init();
        setEnableGesture(true);
    }

    /**
     * Puts the view in this layout as the content that is dragged.
     *
     * @return this layout, to be used in place of the view
     */
    public View wrap(View view) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    public View attach(View view) {
        return wrap(view);
    }

    public View attachTo(View view) {
        return wrap(view);
    }

    public View attachContent(View view) {
        return wrap(view);
    }

    public View wrapContentView(View view) {
        return wrap(view);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        contentView = child;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.swipeBackListener = listener;
    }

    public void setSwipeBackListener(OnSwipeBackListener listener) {
        setOnSwipeBackListener(listener);
    }

    public void setCallBackListener(OnSwipeBackListener listener) {
        setOnSwipeBackListener(listener);
    }

    public void setOnGestureCallback(OnGestureCallback callback) {
        this.gestureCallback = callback;
    }

    /**
     * @param forbid true stops all dragging
     */
    public void setForbidSlide(boolean forbid) {
        this.forbidSlide = forbid;
    }

    public void setEnableGesture(boolean enable) {
        setForbidSlide(!enable);
    }

    /**
     * @param edge true lets only a drag that starts at the screen edge move the content
     */
    public void setScreenEdge(boolean edge) {
        this.screenEdge = edge;
    }

    public void setEdgeOrientation(int orientation) {
        this.edgeOrientation = orientation;
        if (dragHelper != null) {
            dragHelper.setEdgeTrackingEnabled(orientation);
        }
    }

    private boolean canDrag() {
        if (forbidSlide || contentView == null) {
            return false;
        }
        return gestureCallback == null || gestureCallback.allowGesture();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            edgeTouched = false;
        }
        if (!canDrag()) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDrag()) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView && (!screenEdge || edgeTouched);
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            edgeTouched = (edgeFlags & edgeOrientation) != 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            boolean finish = releasedChild.getLeft() > width * FINISH_RATIO
                    || xvel > dragHelper.getMinVelocity() * 8;
            dragHelper.settleCapturedViewAt(finish ? width : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                edgeTouched = false;
                if (contentView != null && contentView.getLeft() >= getWidth() && getWidth() > 0) {
                    if (swipeBackListener != null) {
                        swipeBackListener.onSwipeBack();
                    }
                }
            }
        }
    }

    /**
     * Told when the content was dragged out, i.e. the page should close.
     */
    public interface OnSwipeBackListener {
        void onSwipeBack();
    }

    /**
     * The same listener under its other name.
     */
    public interface SwipeBackListener extends OnSwipeBackListener {
    }

    /**
     * Asked before each drag whether the page allows swiping back now.
     */
    public interface OnGestureCallback {
        boolean allowGesture();
    }
}
