/*
 * Builds one channel tab for a MagicIndicator navigator: a frame with 5dp side padding that holds
 * a centered, single-line, 13dp label. The navigator calls onSelected and onDeselected as the page
 * changes, and these switch the label's text color and selected state. The selected state lets a
 * state-list background given to setTitleBackground follow the selection. Both colors must be set
 * before the first selection call, since each int field starts at 0, which is a fully transparent
 * color.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util2.DensityUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class MainChannelTitleView extends FrameLayout implements IMeasurablePagerTitleView {

    public TextView titleView;

    @ColorInt
    public int selectedColor;
    @ColorInt
    public int normalColor;

    public MainChannelTitleView(Context context) {
        super(context);
        // Padding on the frame rather than on the label spaces neighbouring tabs apart, while the
        // label's own padding, set below, sizes the area its background covers.
        int padding = DensityUtils.dp2px(getContext(), 5F);
        setPadding(padding, 0, padding, 0);
        initView();
    }

    private void initView() {
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F);
        titleView.setGravity(Gravity.CENTER);
        int padding1 = DensityUtils.dp2px(getContext(), 8F);
        int padding2 = DensityUtils.dp2px(getContext(), 5F);
        titleView.setPadding(padding1, padding2, padding1, padding2);

        // A long title stays on one line and ends with an ellipsis instead of making the tab
        // taller.
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // WRAP_CONTENT in both directions, so the label keeps its own size and is centered
        // in the frame.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(titleView, layoutParams);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        titleView.setSelected(false);
        titleView.setTextColor(normalColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        titleView.setSelected(true);
        titleView.setTextColor(selectedColor);
    }

    /**
     * Left empty, so the color switches at once on selection, with no blend while the user swipes
     * between pages.
     */
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    /**
     * The content bounds are the frame's own bounds in its parent, so they include the 5dp side
     * padding, not just the text.
     */
    @Override
    public int getContentLeft() {
        return getLeft();
    }

    @Override
    public int getContentTop() {
        return getTop();
    }

    @Override
    public int getContentRight() {
        return getRight();
    }

    @Override
    public int getContentBottom() {
        return getBottom();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a drawable resource id; a state-list drawable follows the selected flag that
     * onSelected and onDeselected set.
     */
    public void setTitleBackground(@DrawableRes int animList) {
        titleView.setBackgroundResource(animList);
    }
}
