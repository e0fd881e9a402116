/*
 * A white panel with 15 dp padding that inflates the offline downloading view into itself and lets
 * callers set its title from text or a string resource.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;

public class RkOffLineDownloadingLayout extends RelativeLayout {
    public TextView titleView;

    public RkOffLineDownloadingLayout(Context context) {
        super(context);
        initView();
    }

    /**
     * All three constructors call this, so the padding, background and titleView exist however the
     * view is created; both title setters need titleView set here.
     */
    private void initView() {
        int padding = DensityUtils.dpToPx(getContext(), 15);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.white));
        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_offline_downloading, this);
        titleView = findViewById(R.id.title);
    }

    public RkOffLineDownloadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RkOffLineDownloadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setTitleRes(int res) {
        titleView.setText(res);
    }
}
