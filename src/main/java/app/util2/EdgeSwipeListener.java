/*
 * Decides whether a single tap lands on the "edge", meaning anywhere outside a top-left rectangle,
 * and answers edge taps through consumeEdgeTap (false here) instead of passing them to the
 * parent's consumeSingleTap. The rectangle is rebuilt from the screen size on every tap, so it
 * follows rotation.
 */
package app.util2;

import android.content.Context;
import android.view.MotionEvent;

public class EdgeSwipeListener extends SwipeGestureListener {
    public Context context;

    public EdgeSwipeListener(Context context) {
        super(context);
        this.context = context;
    }

    // 点击位置不在左上方的区域内时视为边缘
    private boolean isOnEdge(float x, float y) {
        int[] edges = computeEdgeBounds(context);
        // The bounds are strict, so a tap at exactly x = 0 or y = 0 counts as an edge tap. For
        // example, on a 1080x1920 portrait screen a tap at (800, 100) is an edge tap because 800
        // is not below 720.
        return !(x > 0 && x < edges[0] && y > 0 && y < edges[1]);
    }

    @Override
    public void onSwipeRight() {
        super.onSwipeRight();
    }

    public static final int EDGE_NONE = 0;
    public static final int EDGE_ACTIVE = 1;
    public static final int LONG_SWIPE_DISTANCE = 100;

    private int[] computeEdgeBounds(Context context) {
        int[] edges = new int[2];
        int screenWidth = DensityUtils.getScreenWidth(context);
        int screenHeight = DensityUtils.getScreenHeight(context);

        // The landscape branch takes the X bound from the height and the Y bound from the width. A
        // 1920x1080 landscape screen therefore gets {720, 960}, the same numbers as a 1080x1920
        // portrait one.
        if (screenWidth > screenHeight) {// 横屏
            edges[0] = screenHeight * 2 / 3;// X轴边界长度
            edges[1] = screenWidth / 2;// Y轴边界长度
        } else {// 竖屏
            edges[0] = screenWidth * 2 / 3;// X轴边界长度
            edges[1] = screenHeight / 2;// Y轴边界长度
        }

        return edges;
    }

    @Override
    public boolean consumeEdgeTap() {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (isOnEdge(e.getX(), e.getY())) {
            return consumeEdgeTap();
        } else {
            return super.onSingleTapUp(e);
        }
    }

}
