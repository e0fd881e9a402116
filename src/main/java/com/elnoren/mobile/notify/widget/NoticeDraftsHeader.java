package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.DensityUtils;

/**
 * An entry row at the top of the notice list (drafts, to be sent, sent by me): an icon, a label, a
 * count badge and a count text. As a list header it stays in the list, so hide() collapses it.
 */
public class NoticeDraftsHeader extends LinearLayout {

    public ImageView iconView;
    public TextView labelView;
    public TextView badgeView;
    public TextView timeView;
    public boolean shown = true;

    public NoticeDraftsHeader(Context context) {
        this(context, null);
    }

    public NoticeDraftsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int iconSize = DensityUtils.dp2px(context, 40f);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        labelView = new TextView(context);
        labelView.setTextSize(16);
        LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        labelParams.leftMargin = DensityUtils.dp2px(context, 12f);
        addView(labelView, labelParams);
        timeView = new TextView(context);
        timeView.setTextSize(13);
        timeView.setTextColor(0xFF999999);
        timeView.setVisibility(View.GONE);
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        badgeView = new TextView(context);
        badgeView.setTextSize(12);
        badgeView.setTextColor(0xFFFFFFFF);
        badgeView.setBackgroundColor(0xFFFF5A5A);
        badgeView.setVisibility(View.GONE);
        addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        show();
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

    /**
     * Shows the entry with its count badge.
     */
    public void showBadge() {
        show();
        badgeView.setVisibility(View.VISIBLE);
    }

    public void setNumber(String number) {
        badgeView.setText(number);
    }

    public void setTvTime(String text) {
        timeView.setText(text);
    }

    /**
     * Shows the count text once one was set.
     */
    public void refreshTime() {
        timeView.setVisibility(timeView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void show() {
        shown = true;
        int padding = DensityUtils.dp2px(getContext(), 12f);
        setPadding(padding, padding, padding, padding);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == iconView || child == labelView) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hide() {
        shown = false;
        setPadding(0, 0, 0, 0);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * True while the entry is shown in the list.
     */
    public boolean hasItems() {
        return shown;
    }
}
