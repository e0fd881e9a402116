package d.g.reader;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

/**
 * Popup of the reader shown against an anchor view. Mode MODE_BELOW shows it offsetY pixels below
 * the anchor, MODE_ABOVE offsetY pixels above it. The animation set by setAnimStyle is an anim
 * resource played on the content each time the window shows. Subclasses look up their views in
 * initViews, which runs before the first show.
 */
public class ReaderPopupWindow extends PopupWindow {

    public static final int MODE_ABOVE = 0;
    public static final int MODE_BELOW = 1;

    public View mPopubView;
    public View mAnchorView;
    public int mode = MODE_BELOW;
    public int offsetY;
    public int animRes;
    public boolean viewsReady;

    public ReaderPopupWindow(View contentView, View anchorView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopubView = contentView;
        mAnchorView = anchorView;
    }

    /**
     * Makes the window take focus and close on a touch outside it.
     */
    public void initViews() {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        viewsReady = true;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setAnimStyle(int animRes) {
        this.animRes = animRes;
    }

    public void show() {
        if (mAnchorView == null || mAnchorView.getWindowToken() == null || isShowing()) {
            return;
        }
        if (!viewsReady) {
            initViews();
        }
        if (mode == MODE_ABOVE) {
            mPopubView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int[] location = new int[2];
            mAnchorView.getLocationInWindow(location);
            showAtLocation(mAnchorView, Gravity.NO_GRAVITY, location[0],
                    location[1] - mPopubView.getMeasuredHeight() - offsetY);
        } else {
            showAsDropDown(mAnchorView, 0, offsetY);
        }
        if (animRes != 0) {
            mPopubView.startAnimation(AnimationUtils.loadAnimation(mAnchorView.getContext(), animRes));
        }
    }
}
