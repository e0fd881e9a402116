/*
 * Static helpers that read the window decor view's child count once it has been measured, and that
 * compare a layout's position and measured width with those of a child view.
 */
package app.punch.quick;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

public class DecorViewUtils {
    public static final String TAG = "w";

    /**
     * Before the decor view has a measured height, it registers a one-time pre-draw listener that
     * reruns this method, and it returns 2 at once. After measuring, it returns the child count of
     * a ViewGroup decor, or 2 otherwise.
     */
    public static int getDecorChildCount(@NonNull final Window window) {
        final View decorView = window.getDecorView();
        if (decorView.getMeasuredHeight() <= 0) {
            decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the listener fires only once per registration; returning
                    // true lets the pending draw go ahead.
                    decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                    getDecorChildCount(window);
                    return true;
                }
            });
        } else {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            if (decorView instanceof ViewGroup) {
                return ((ViewGroup) decorView).getChildCount();
            }
        }
        return 2;
    }

    /**
     * 判断 layout 是否从顶部开始、与 child 等宽且底部高于 child 的底部
     */
    public static boolean isPinnedAboveBottom(@NonNull View child, @NonNull View layout) {
        // Example: top 0, both views 1080 wide, layout bottom 200 and child bottom 1920 gives
        // true.
        return layout.getTop() == 0 && layout.getMeasuredWidth() == child.getMeasuredWidth() && layout.getBottom() < child.getBottom();
    }

    /**
     * 判断 layout 是否低于 child 的顶部、与 child 等宽且底部对齐
     */
    public static boolean isBelowSameBottom(@NonNull View child, @NonNull View layout) {
        // Example: layout top 300 against child top 0, equal widths and both bottoms at 1920 gives
        // true.
        return layout.getTop() > child.getTop() && layout.getMeasuredWidth() == child.getMeasuredWidth() && layout.getBottom() == child.getBottom();
    }

}
