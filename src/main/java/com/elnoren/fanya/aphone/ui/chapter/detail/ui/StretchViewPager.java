/*
 * Extends ViewPager with an overscroll stretch at the first and last page. dispatchTouchEvent
 * tracks the active pointer's horizontal delta and decides, once per gesture, whether the drag is
 * a stretch. onTouchEvent then either lets ViewPager page normally or scrolls the pager itself
 * with a damped drag. During that drag, prevView or nextView is attached as a decor child, and
 * onLayout places it beside the current page. On up or cancel, the StretchListener gets
 * onStretchReleased, and a ValueAnimator scrolls back to targetScrollX. After that, onRelease
 * fires and the views are removed. The touch methods print any exception and return false.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import app.cache.store.Logger2;

public class StretchViewPager extends ViewPager implements ValueAnimator.AnimatorUpdateListener {

    public interface StretchListener {

        void onStretching(int stretchDirection, int scrollDistance);

        void onStretchReleased(int stretchDirection, int scrollDistance);

        void onRelease(int stretchDirection);
    }

    public static final String TAG = "StretchViewPager";
    /**
     * These are bit flags: PREV is bit 0 and NEXT is bit 4, so BOTH is 17 and a mode is tested
     * with &.
     */
    public static final int STRETCH_NONE = 0;
    public static final int STRETCH_PREV = 1;
    public static final int STRETCH_NEXT = 1 << 4;
    public static final int STRETCH_BOTH = STRETCH_PREV + STRETCH_NEXT;
    public static boolean DEBUG;

    public StretchListener stretchListener;
    /**
     * Holds the bits for ends that have a stretch view, set by setStretchViews. shouldStretch also
     * accepts ends enabled in stretchModel; either one is enough.
     */
    public int refreshModel = STRETCH_NONE;
    public int stretchModel = STRETCH_BOTH;
    public View prevView;
    public View nextView;

    /**
     * The direction chosen by shouldStretch for the current gesture. It is passed to every
     * listener callback.
     */
    public int stretchDirection = STRETCH_NONE;

    public int lastX = 0;
    /**
     * Movement of the active pointer since the previous move event. It is computed in
     * dispatchTouchEvent and consumed by onTouchEvent.
     */
    public int deltaX = 0;
    public boolean isStretching;

    /**
     * Used only for its animated fraction; the scroll amount itself is computed in
     * onAnimationUpdate.
     */
    public final ValueAnimator animator = ValueAnimator.ofInt(0, 1);
    public int startScrollX = 0;
    /**
     * The page-aligned scroll position the pager returns to after a stretch. Every stretch
     * distance is measured from it.
     */
    public int targetScrollX;
    /**
     * Pixels already scrolled by the running release animation.
     */
    public int animOffset = 0;
    public boolean animating = false;
    /**
     * Tracking a pointer id rather than an index keeps the pointer identifiable when other fingers
     * go down.
     */
    public int activePointerId;

    public StretchViewPager(@NonNull Context context) {
        this(context, null);
    }

    public StretchViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(this);
    }

    public void setStretchModel(int model) {
        this.stretchModel = model;
    }

    public int getRefreshModel() {
        return refreshModel;
    }

    public int getStretchModel() {
        return stretchModel;
    }


    public void setAnimDuration(int duration) {
        animator.setDuration(duration);
    }

    public void setOnStretchListener(StretchListener stretchListener) {
        this.stretchListener = stretchListener;
    }

    public void setAnimInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setStretchViews(View prevView, View nextView) {
        this.prevView = prevView;
        this.nextView = nextView;
        if (prevView != null)
            refreshModel |= STRETCH_PREV;
        if (nextView != null)
            refreshModel |= STRETCH_NEXT;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            int motionEvent = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (motionEvent) {
                case MotionEvent.ACTION_DOWN:
                    // startScrollX anchors the damping in applyDrag for this gesture.
                    startScrollX = getScrollX();
                    int width = getWidth();
                    // Rounds to the nearest page edge: width 1080 and scrollX 2100 give
                    // round(1.94)*1080 = 2160. While a release animation runs, the old target is
                    // kept so the animation still ends where it began.
                    if (!animating)
                        targetScrollX = (int) Math.round(startScrollX * 1.0 / width) * width;
                    lastX = (int) ev.getX();
                    // Each gesture starts as a normal page drag; it becomes a stretch on the first
                    // move that qualifies.
                    isStretching = false;
                    activePointerId = ev.getPointerId(0);
                    break;

                case MotionEvent.ACTION_MOVE:
                    int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (getAdapter() != null && -1 != pointerIndex) {
                        int moveX = (int) ev.getX(pointerIndex);
                        // deltaX is computed here, before ViewPager sees the event, so applyDrag
                        // in onTouchEvent can use it.
                        deltaX = moveX - lastX;
                        lastX = moveX;
                        // Once a gesture becomes a stretch, it stays one until the next down
                        // event.
                        if (!isStretching) {
                            isStretching = shouldStretch(deltaX);
                        }
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // With no children on the first page there is nothing to drag, so the event is
            // declined.
            if (getCurrentItem() == 0 && getChildCount() == 0) {
                return false;
            }
            int motionEvent = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (motionEvent) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A stretch ends in the spring-back animation instead of ViewPager's settling.
                    if (isStretching) {
                        releaseStretch();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (!isStretching) {
                        return super.onTouchEvent(ev);
                    }
                    // During a stretch, a new finger takes over tracking. lastX moves to its
                    // position, so the next delta does not jump by the gap between the fingers.
                    int index = ev.getActionIndex();
                    lastX = (int) ev.getX(index);
                    activePointerId = ev.getPointerId(index);
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    int pointerIndex = ev.findPointerIndex(activePointerId);
                    // Move events are consumed even when the adapter is missing or the tracked
                    // pointer is gone.
                    if (getAdapter() != null && -1 != pointerIndex) {
                        if (!isStretching) {
                            return super.onTouchEvent(ev);
                        }
                        // Replaces ViewPager's paging for the rest of the gesture.
                        applyDrag(deltaX);
                    }
                    return true;
                }
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * PREV is chosen only on the first page with the finger moving right (delta > 0), and NEXT
     * only on the last page with delta < 0; a zero delta gives neither. Any result is refused
     * while the release animation runs. The caller has already checked that the adapter is
     * non-null.
     */
    private boolean shouldStretch(int delta) {
        boolean actionOk = false;
        boolean enablePrev = (refreshModel & STRETCH_PREV) > 0;
        boolean enableNext = (refreshModel & STRETCH_NEXT) > 0;
        boolean enableLoadPrev = (stretchModel & STRETCH_PREV) > 0;
        boolean enableLoadNext = (stretchModel & STRETCH_NEXT) > 0;
        if (enableLoadPrev || enablePrev) {
            if (getCurrentItem() == 0) {
                if (delta > 0) {
                    stretchDirection = STRETCH_PREV;
                    actionOk = true;
                }
            }
        }

        if (!actionOk) {
            if (enableLoadNext || enableNext) {
                if (getAdapter().getCount() == getCurrentItem() + 1) {
                    if (delta < 0) {
                        stretchDirection = STRETCH_NEXT;
                        actionOk = true;
                    }
                }
            }
        }

        if (!actionOk) {
            stretchDirection = STRETCH_NONE;
        }
        actionOk = actionOk & !animating;
        return actionOk;
    }

    private void applyDrag(int deltaX) {
        attachPendingView();
        // For width 1000 the threshold is 800. Offsets up to 720 move 0.75 of the finger delta (a
        // 20 px move scrolls 15 px), offsets from 721 to 800 move 1 px, and past 800 nothing
        // moves.
        int threshold = getWidth() * 8 / 10;
        int scrollX = Math.abs(getScrollX() - startScrollX);
        // damped drag: near the threshold it creeps one pixel at a time, beyond it stops
        double move = scrollX > threshold * 0.9 ? (scrollX > threshold ? 0 : 1) : 0.75 * Math.abs(deltaX);
        // The scroll goes opposite to the finger: a drag to the right lowers scrollX and reveals
        // prevView on the left.
        scrollBy((int) (Math.signum(-deltaX) * move), 0);
        if (stretchListener != null)
            stretchListener.onStretching(stretchDirection, getScrollDistance());
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // attachView appends, so an attached stretch view is the last child. Only that child's
        // position is adjusted after ViewPager's layout.
        View view = getChildAt(getChildCount() - 1);
        if (view != null && (prevView == view || nextView == view)) {
            int viewWidth = getMeasuredWidth();
            // The view sits one full width left or right of the target page; width 1080 and target
            // 2160 put nextView at 3240.
            int left = (view == prevView ? (0 - viewWidth) : viewWidth) + targetScrollX;
            int top = 0;
            view.layout(left, top, left + viewWidth, top + getMeasuredHeight());
        }
    }

    private void startReleaseAnimation() {
        if (animator.isRunning()) {
            animator.cancel();
        }
        animating = true;
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Frames that arrive after reset or completion are ignored.
        if (!animating) return;
        float fraction = animation.getAnimatedFraction();
        int distance = getScrollDistance();
        // distance plus animOffset stays equal to the gap at the start, since distance shrinks by
        // exactly what has been scrolled. For a gap of 200, fraction 0.5 gives value 100 and
        // scrolls 100; fraction 0.8 gives 160 and scrolls only 60 more.
        int value = (int) ((1f < fraction ? 1.0 : fraction) * (distance + animOffset));
        int offset = value - animOffset;
        animOffset += offset;
        scrollBy(offset, 0);
        // Finishes on the last frame or once already at the target. The listener is called first,
        // then the views are detached and the state is cleared for the next stretch.
        if (1f <= fraction || distance == 0) {
            if (stretchListener != null)
                stretchListener.onRelease(stretchDirection);
            removeView(prevView);
            removeView(nextView);
            animOffset = 0;
            animating = false;
        }
    }

    private int getScrollDistance() {
        return targetScrollX - getScrollX();
    }

    private void attachPendingView() {
        // Attaches only the view for the current direction, and only if that view has no parent;
        // the return skips the NEXT check.
        if (STRETCH_PREV == stretchDirection) {
            if (prevView != null && prevView.getParent() == null) {
                attachView(prevView);
                return;
            }
        }
        if (STRETCH_NEXT == stretchDirection) {
            if (nextView != null && nextView.getParent() == null) {
                attachView(nextView);
            }
        }
    }

    private void attachView(View view) {
        LayoutParams layoutParams = new LayoutParams();
        // As a decor view it is not treated as a page by ViewPager, and onLayout positions it.
        layoutParams.isDecor = true;
        addView(view, layoutParams);
    }

    private void releaseStretch() {
        int distance = getScrollDistance();
        if (stretchListener != null) {
            // The listener sees the absolute distance before the animation starts moving the
            // pager.
            stretchListener.onStretchReleased(stretchDirection, Math.abs(distance));
        }
        startReleaseAnimation();
    }

    /**
     * Returns the pager to an idle, unstretched state at scroll 0. Each stretch view is removed
     * only if this pager is its parent.
     */
    public void reset() {
        if (animator.isRunning()) {
            animator.cancel();
        }
        lastX = 0;
        deltaX = 0;
        targetScrollX = 0;
        isStretching = false;
        startScrollX = 0;
        animOffset = 0;
        animating = false;
        if (prevView != null && prevView.getParent() == this) {
            removeView(prevView);
        }
        if (nextView != null && nextView.getParent() == this){
            removeView(nextView);
        }
        scrollTo(0, 0);
    }

    public void log(String message) {
        // Logs only while the static DEBUG flag is set.
        if (DEBUG) {
            Logger2.getLogger().error(TAG, message);
        }
    }
}
