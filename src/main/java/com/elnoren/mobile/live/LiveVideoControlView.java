/*
 * Turns touches on the player area into playback callbacks: taps and double taps go through a
 * GestureDetector, while drags are classified once per gesture as seek, volume or brightness and
 * then reported as fractions of the view size. onTouchEvent records the start point on down,
 * classifies and dispatches on each move, and clears the swipe mode on up. Every event is also
 * passed to the detector, whose result is returned. Each callback is skipped while no listener is
 * set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.live.push.PlaybackListener;

public class LiveVideoControlView extends FrameLayout {
    public PlaybackListener listener;
    /**
     * Minimum horizontal movement in pixels, counted from the last reported seek point, before
     * another seek callback fires.
     */
    public static final float SWIPE_THRESHOLD = 2.5f;
    public float lastX;
    public float lastY;
    /**
     * Platform touch slop for this context; assigned in every constructor because the field is
     * final.
     */
    public final float touchSlop;
    /**
     * At most one of these three flags is true at a time, since setSwipeState writes all three
     * together; they stay set until ACTION_UP.
     */
    public boolean isVolumeSwipe;
    public boolean isBrightnessSwipe;
    public boolean isSeekSwipe;

    public GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

        // Returning true on down lets the detector go on to recognise taps and double taps, and
        // makes onTouchEvent return true for ACTION_DOWN so this view receives the rest of the
        // gesture.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (null != listener) {
                listener.onDoubleClick();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (null != listener) {
                listener.onSingleClick();
            }
            return super.onSingleTapConfirmed(e);
        }
    });

    public LiveVideoControlView(Context context) {
        super(context);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public LiveVideoControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public LiveVideoControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = currentX;
                lastY = currentY;
                if (listener != null) {
                    listener.onTouchStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = currentX - lastX;
                float deltaY = currentY - lastY;

                // The direction is decided only while no mode is set; once chosen it holds for the
                // rest of the drag.
                if (!isVolumeSwipe
                        && !isBrightnessSwipe
                        && !isSeekSwipe) {

                    detectDirection(Math.abs(deltaX), Math.abs(deltaY));
                }

                dispatchSwipe(deltaX, deltaY, currentX, currentY);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchEnd();
                }
                break;
            case MotionEvent.ACTION_UP:
                setSwipeState(false, false, false);
                if (listener != null) {
                    listener.onTouchEnd();
                }
                break;
        }

        return gestureDetector.onTouchEvent(event);
    }

    public void setOnLiveOperationListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * 检测用户是否有意识滑动播放器，超过触摸阈值后确定手势类型
     *
     * @param deltaX 水平移动距离的绝对值
     * @param deltaY 垂直移动距离的绝对值
     */
    private void detectDirection(float deltaX, float deltaY) {
        // Moves under the touch slop on both axes leave the gesture unclassified. Horizontal wins
        // whenever it reaches the slop, even if the vertical move is larger: with slop 24, dx 30
        // and dy 60 gives seek.
        if (deltaX < touchSlop && deltaY < touchSlop) {
            return;
        }

        if (deltaX >= touchSlop) {
            setSwipeState(false, false, true);
        } else {
            // lastX is still the down position here. A start in the left half (0 < lastX <
            // width/2) means volume; anything else, including x exactly 0, means brightness.
            if (lastX > 0 && lastX < getWidth() * 0.5f) {
                setSwipeState(true, false, false);
            } else {
                setSwipeState(false, true, false);
            }
        }
    }

    private void setSwipeState(boolean isVolumeSwipe, boolean isBrightnessSwipe, boolean isSeekSwipe) {
        this.isVolumeSwipe = isVolumeSwipe;
        this.isBrightnessSwipe = isBrightnessSwipe;
        this.isSeekSwipe = isSeekSwipe;
    }

    /**
     * Each fraction is the move since the last reported point divided by the view size. Seek
     * reports only once |dx| reaches SWIPE_THRESHOLD and only then moves lastX, so small moves add
     * up; dx 50 on a 1000 px width gives 0.05. Vertical modes negate dy so an upward drag is
     * positive: moving up 40 px on an 800 px height gives 0.05, and lastY moves on every event.
     */
    private void dispatchSwipe(float deltaX, float deltaY, float currentX, float currentY) {
        if (isSeekSwipe) {
            if (Math.abs(deltaX) >= SWIPE_THRESHOLD) {
                float percent = deltaX / getWidth();
                if (listener != null) {
                    listener.onSeek(percent);
                }
                lastX = currentX;
            }
        } else if (isVolumeSwipe) {
            float percent = -deltaY / getHeight();
            if (listener != null) {
                listener.onVolumeChange(percent);
            }
            lastY = currentY;
        } else if (isBrightnessSwipe) {
            float percent = -deltaY / getHeight();
            if (listener != null) {
                listener.onBrightnessChange(percent);
            }
            lastY = currentY;
        }
    }
}
