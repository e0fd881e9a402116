package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list header row of the groups tab: an icon followed by a title, e.g. the resource center or
 * the group market entry.
 */
public class GroupHeader extends LinearLayout {

    public ImageView iconView;
    public TextView titleView;

    public GroupHeader(Context context) {
        this(context, null);
    }

    public GroupHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        addView(iconView, new LayoutParams(dp(40), dp(40)));
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F);
        textParams.leftMargin = dp(12);
        addView(titleView, textParams);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * The row look of the groups list: white background, 64dp high, side padding and 16sp title.
     */
    public void applyStyle() {
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(dp(64));
        setPadding(dp(16), dp(12), dp(16), dp(12));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
