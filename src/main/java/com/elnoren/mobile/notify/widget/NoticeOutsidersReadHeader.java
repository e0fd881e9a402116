package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;

/**
 * Header of the readers list: how many people outside the receivers read the notice. A tap on it
 * opens their list. As a list header it stays in the list, so hide() collapses its content.
 */
public class NoticeOutsidersReadHeader extends LinearLayout {

    public TextView titleView;
    public TextView countView;

    public NoticeOutsidersReadHeader(Context context) {
        this(context, null);
    }

    public NoticeOutsidersReadHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dp2px(context, 15f);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setText(R.string.notice_outsiders_read);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countView = new TextView(context);
        countView.setTextSize(15);
        countView.setTextColor(0xFF999999);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setReaderCount(String count) {
        countView.setText(count);
    }

    public void show() {
        int padding = DensityUtils.dp2px(getContext(), 15f);
        setPadding(padding, padding, padding, padding);
        titleView.setVisibility(View.VISIBLE);
        countView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        setPadding(0, 0, 0, 0);
        titleView.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
    }
}
