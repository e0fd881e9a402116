package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An action slot of the web toolbar: an icon and a text label side by side. The page's menu
 * protocols set either or both; an empty part is hidden.
 */
public class WebActionView extends LinearLayout {
    public ImageView iconView;
    public TextView labelView;

    public WebActionView(Context context) {
        this(context, null);
    }

    public WebActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(iconView, new LayoutParams(size, size));
        labelView = new TextView(context);
        labelView.setTextColor(Color.parseColor("#333333"));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        labelView.setSingleLine(true);
        labelView.setVisibility(GONE);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getIcon() {
        return iconView;
    }

    public TextView getLabel() {
        return labelView;
    }

    public void setActionText(String text) {
        labelView.setText(text);
        labelView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setActionText(int resId) {
        setActionText(getResources().getString(resId));
    }

    public void setActionIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }
}
