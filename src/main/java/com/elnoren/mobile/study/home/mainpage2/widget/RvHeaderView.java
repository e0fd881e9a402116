/*
 * Header showing a single centered grey title line of 14sp text, truncated with an ellipsis at the
 * end when it is too long; setTitle replaces the text.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class RvHeaderView extends FrameLayout {
    public TextView titleView;

    public RvHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public RvHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RvHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        titleView.setTextColor(Color.parseColor("#999999"));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        // Full width with wrap-content height, so the header is as tall as one line of the title.
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String text) {
        // titleView is created by the constructor, so this can be called right after construction.
        titleView.setText(text);
    }
}
