package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A one-line header above a list: an optional icon, a label and an optional arrow. Lists add it as
 * a header view and open a page when it is clicked.
 */
public class LabelHeader extends FrameLayout {

    public View labelView;
    public ImageView iconView;
    public TextView textView;
    public ImageView arrowView;

    public LabelHeader(Context context) {
        this(context, null);
    }

    public LabelHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Inflates the label row; calling it again keeps the row already made.
     */
    public void setup() {
        if (labelView != null) {
            return;
        }
        labelView = LayoutInflater.from(getContext()).inflate(R.layout.view_label_header, this, false);
        iconView = labelView.findViewById(R.id.iv_label_icon);
        textView = labelView.findViewById(R.id.tv_label_header);
        arrowView = labelView.findViewById(R.id.iv_label_arrow);
        addView(labelView);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void showIcon() {
        iconView.setVisibility(View.VISIBLE);
    }

    public void setLabel(CharSequence label) {
        textView.setText(label);
    }

    public void setLabelTextColor(int color) {
        textView.setTextColor(color);
    }

    public void showArrow() {
        arrowView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the label row; the header keeps its place in the list either way.
     */
    public void showLabel() {
        labelView.setVisibility(View.VISIBLE);
    }

    public void hideLabel() {
        labelView.setVisibility(View.GONE);
    }
}
