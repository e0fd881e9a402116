/*
 * Builds an option button as a vertical LinearLayout with an icon above a single-line label, both
 * centered horizontally. The child views are created in the constructor, so the setters work
 * immediately after construction. The label uses 11sp dark gray text, is ellipsized at the end,
 * and sits 4dp below the icon. The one-argument setDesc restores that default color, which undoes
 * an earlier custom color from the two-argument form.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.base.util.DisplayUtils;

public class VideoOptionButton extends LinearLayout {

    public ImageView icon;

    public TextView label;

    public VideoOptionButton(Context context) {
        this(context, null);
    }

    public VideoOptionButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoOptionButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        initViews();
    }

    private void initViews() {
        icon = new ImageView(getContext());
        addView(icon, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        label = new TextView(getContext());
        // Text size and color here are the defaults that the one-argument setDesc relies on.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setTextColor(Color.parseColor("#333333"));
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        MarginLayoutParams layoutParams = new MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 4dp gap between icon and label is converted to pixels for the current density.
        layoutParams.topMargin = DisplayUtils.dp2px(getContext(), 4);
        addView(label, layoutParams);
    }

    public void setDesc(String desc) {
        label.setText(desc);
        // Resetting the color returns a button previously given a custom color to the default
        // look.
        label.setTextColor(Color.parseColor("#333333"));
    }

    public void setImage(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

    public void setDesc(String desc, @ColorInt int color) {
        label.setText(desc);
        label.setTextColor(color);
    }
}
