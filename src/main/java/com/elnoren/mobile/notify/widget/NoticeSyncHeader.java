package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;

/**
 * Header of the notice list while notices sync: status 0 shows a spinner and "syncing", status 1
 * shows "synced". As a list header it stays in the list, so hide() collapses it.
 */
public class NoticeSyncHeader extends LinearLayout {

    public ProgressBar progressBar;
    public TextView statusView;

    public NoticeSyncHeader(Context context) {
        this(context, null);
    }

    public NoticeSyncHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = DensityUtils.dp2px(context, 16f);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(size, size));
        statusView = new TextView(context);
        statusView.setTextSize(13);
        statusView.setTextColor(0xFF999999);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtils.dp2px(context, 6f);
        addView(statusView, params);
        hide();
    }

    public void setStatus(int status) {
        int padding = DensityUtils.dp2px(getContext(), 8f);
        setPadding(0, padding, 0, padding);
        statusView.setVisibility(View.VISIBLE);
        if (status == 0) {
            progressBar.setVisibility(View.VISIBLE);
            statusView.setText(R.string.notice_syncing);
        } else {
            progressBar.setVisibility(View.GONE);
            statusView.setText(R.string.notice_synced);
        }
    }

    public void hide() {
        setPadding(0, 0, 0, 0);
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
    }
}
