package app.ui.popup;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * Shows popup windows under their anchor. A window made MATCH_PARENT high would cover the
 * anchor itself on Android 7 and later, so its height is cut to the space below the anchor.
 */
public class PopupUtils {

    public static final long ANIMATION_DURATION = 200;

    /**
     * Shows the window below the anchor, filling the screen from the anchor's bottom edge down
     * when the window was made MATCH_PARENT high.
     */
    public static void show(PopupWindow popupWindow, View anchor) {
        if (popupWindow == null || anchor == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && popupWindow.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            popupWindow.setHeight(screenHeight - visibleFrame.bottom);
        }
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * As show(popupWindow, anchor), then lets the content drop in from the anchor's edge while it
     * fades in.
     */
    public static void show(PopupWindow popupWindow, View anchor, View content) {
        show(popupWindow, anchor);
        if (content != null && popupWindow != null && popupWindow.isShowing()) {
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0));
            animation.addAnimation(new AlphaAnimation(0f, 1f));
            animation.setDuration(ANIMATION_DURATION);
            content.startAnimation(animation);
        }
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor) {
        show(popupWindow, anchor);
    }

    /**
     * Below the anchor, moved by the given offsets; a MATCH_PARENT high window is cut to the
     * space left below its top.
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (popupWindow == null || anchor == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && popupWindow.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            popupWindow.setHeight(screenHeight - visibleFrame.bottom - yoff);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Shows the window at the bottom of the anchor's window, as the sheets that slide up do.
     */
    public static void showPopup(PopupWindow popupWindow, View anchor) {
        if (popupWindow == null || anchor == null) {
            return;
        }
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
