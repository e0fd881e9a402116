/*
 * Shows a tip bubble with an arrow just above a privacy checkbox. build inflates the layout and
 * creates a focusable, wrap-content PopupWindow that closes on outside touches. showNearCheckBox
 * then lines the arrow up with the checkbox and places the window over the target.
 */
package app.privacy.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.privacy.UserPrivacyView;

import app.common.util.tools.DensityUtil;

import java.util.List;

public class PrivacyTipPopup {

    public PopupWindow popupWindow;
    public ImageView arrowView;

    /**
     * Must run before showNearCheckBox or show, which read popupWindow and arrowView without a
     * null check.
     */
    public PrivacyTipPopup build(Context context, List<String> tips) {
        View view = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_tips_login, null);
        arrowView = view.findViewById(R.id.ivArrow);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showNearCheckBox(UserPrivacyView target) {

        View rootView = popupWindow.getContentView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int[] location = new int[2];
        target.getLocationOnScreen(location);
        int x = location[0];
        // Puts the arrow at the checkbox centre on screen, less 5dp. With x 40, a 60px checkbox
        // and 5dp as 15px, the margin is 40 + 30 - 15 = 55.
        params.leftMargin = x + target.getCheckBoxWidth() / 2 - DensityUtil.dp2px(target.getContext(), 5);
        arrowView.setLayoutParams(params);

        // UNSPECIFIED specs yield the natural size of the content before the window has been
        // shown.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = rootView.getMeasuredWidth();
        int popupHeight = rootView.getMeasuredHeight();
        int xoff = (target.getCheckBoxWidth() - popupWidth) / 2;
        // A negative yoff lifts the popup from below the target to above it. Target height 80 and
        // popup height 120 give -200, so the popup's bottom meets the target's top.
        int yoff = -(target.getHeight() + popupHeight);
        popupWindow.showAsDropDown(target, xoff, yoff);
    }

    public void show(View view) {
        popupWindow.showAsDropDown(view);
    }
}
