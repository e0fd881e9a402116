package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 直播状态层
 * Lies over the picture while the live loads, is interrupted or has ended: a progress ring, a
 * message and a close button that finishes the live.
 */
public class LiveStatusView extends RelativeLayout implements View.OnClickListener {
    public ProgressBar progressBar;
    public TextView messageView;
    public ImageView closeButton;
    public OnLiveStatusListener listener;

    public interface OnLiveStatusListener {
        void onFinish();
    }

    public LiveStatusView(Context context) {
        this(context, null);
    }

    public LiveStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_status, this);
        progressBar = (ProgressBar) findViewById(R.id.live_status_progress);
        messageView = (TextView) findViewById(R.id.live_status_message);
        closeButton = (ImageView) findViewById(R.id.live_status_close);
        closeButton.setOnClickListener(this);
    }

    public LiveStatusView setBgColor(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
        return this;
    }

    public LiveStatusView setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
        return this;
    }

    public LiveStatusView setMessageVisibility(int visibility) {
        messageView.setVisibility(visibility);
        return this;
    }

    public LiveStatusView setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public LiveStatusView setCloseVisibility(int visibility) {
        closeButton.setVisibility(visibility);
        return this;
    }

    public void setOnLiveStatusListener(OnLiveStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_status_close && listener != null) {
            listener.onFinish();
        }
    }
}
