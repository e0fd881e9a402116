/*
 * Sorts a fling into right, left, long down or down, calls the matching deprecated onSwipe hook,
 * and returns the matching consume method's answer. Single taps are answered by consumeSingleTap.
 * Each hook and consume method here does nothing or returns false, so a subclass overrides the
 * ones it needs, as EdgeSwipeListener does for taps.
 */
package app.util2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener implements GestureDetector.OnGestureListener {
    public static final int SWIPE_MIN_DISTANCE = 50;
    public static final int SWIPE_MIN_VELOCITY = 50;
    public static final int SWIPE_ANGLE_MIN = -70;
    public Context context;

    public SwipeGestureListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (null == e1 || null == e2) {
            return false;
        }

        // 直线
        boolean isLineH = (e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY()));
        // A swipe counts as mainly horizontal when its X travel exceeds its Y travel. For example,
        // dx = 120 and dy = 30 is a right swipe.
        boolean isLineHReverse = (e1.getX() - e2.getX() > Math.abs(e2.getY() - e1.getY()));
        boolean isLineV = (e2.getY() - e1.getY() > Math.abs(e2.getX() - e1.getX()));
        boolean isVDown = (e2.getY() - e1.getY() > 0);

        // 滑动
        if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_MIN_VELOCITY && isLineH) {
            onSwipeRight();// 右
            return consumeSwipeRight();
        } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_MIN_VELOCITY && isLineHReverse) {
            onSwipeLeft();// 左
            return consumeSwipeLeft();
        } else if (e2.getY() - e1.getY() > 100
                && Math.abs(velocityY) > SWIPE_MIN_VELOCITY && isLineV) {
            onSwipeDownLong();// 下长
            return consumeSwipeDownLong();
        } else if (isVDown) {
            onSwipeDown();// 下
            return consumeSwipeDown();
        }
        // Upward flings that are not mainly horizontal, and flings too short for the left or right
        // branch that do not move down, end here unhandled.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // EdgeSwipeListener overrides onSingleTapUp so that edge taps go to consumeEdgeTap
        // instead.
        return consumeSingleTap();
    }

    public boolean consumeSwipeRight() {
        return false;
    }

    /** @deprecated 用consumeSwipeRight替换 */
    @Deprecated
    public void onSwipeRight() {
    }

    public boolean consumeSwipeLeft() {
        return false;
    }

    /** @deprecated 用consumeSwipeLeft替换 */
    @Deprecated
    public void onSwipeLeft() {
    }

    public boolean consumeSwipeDownLong() {
        return false;
    }

    /** @deprecated 用consumeSwipeDownLong替换 */
    @Deprecated
    public void onSwipeDownLong() {
    }

    public boolean consumeSwipeDown() {
        return false;
    }

    /** @deprecated 用consumeSwipeDown替换 */
    @Deprecated
    public void onSwipeDown() {
    }

    public boolean consumeSingleTap() {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    /**
     * Nothing in this class calls it; EdgeSwipeListener returns its result for taps outside its
     * top-left area.
     */
    public boolean consumeEdgeTap() {
        return false;
    }
}
