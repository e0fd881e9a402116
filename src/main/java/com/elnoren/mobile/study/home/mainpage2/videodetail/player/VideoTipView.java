/*
 * A semi-transparent overlay with two alternative panels: a mobile-data warning with a continue
 * button, and a load-failure message with a retry button. Each show method makes its own panel
 * visible, hides the other and shows the overlay. hideTip hides the whole overlay but leaves the
 * panel states as they were. Button clicks are forwarded to the callback and are ignored while
 * none is set.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.android.util.StorageUnit;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.util.tools.DensityUtil;

@NBSInstrumented
public class VideoTipView extends FrameLayout implements View.OnClickListener {

    public View networkTipLayout, failedLayout;
    public TextView networkTipText, failedText, continueButton, retryButton;
    public VideoTipCallback callback;

    public VideoTipView(@NonNull Context context) {
        this(context, null);
    }

    public VideoTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Being clickable makes the overlay consume touches, so they do not reach views underneath
        // it while it is shown.
        setClickable(true);
        setBackgroundColor(Color.parseColor("#CC000000"));
        inflate(getContext(), R.layout.view_main_video_tip, this);
        initNetworkViews();
        initFailedViews();
    }

    private void initNetworkViews() {
        networkTipLayout = findViewById(R.id.ll_tip_network);
        networkTipText = findViewById(R.id.tv_tip_network);
        continueButton = findViewById(R.id.tv_tip_network_continue);

        // The button text is "continue playing".
        continueButton.setText("继续播放");
        continueButton.setBackground(createButtonBackground());
        continueButton.setOnClickListener(this);
    }

    private void initFailedViews() {
        failedLayout = findViewById(R.id.ll_tip_failed);
        failedText = findViewById(R.id.tv_tip_failed);
        // The failure message, "video failed to load, please retry later", is set once here and
        // never changed afterwards.
        failedText.setText("视频加载失败，请稍后重试");

        retryButton = findViewById(R.id.tv_tip_failed_retry);
        retryButton.setText("点击重试");
        retryButton.setBackground(createButtonBackground());
        retryButton.setOnClickListener(this);
    }

    /**
     * Returns a new drawable on each call, so the continue and retry buttons do not share one
     * drawable's state. Each is a rounded rectangle with a 21dp radius.
     */
    private GradientDrawable createButtonBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtil.dp2px(getContext(), 21.0F));
        drawable.setColor(Color.parseColor("#FF0099FF"));
        return drawable;
    }

    /**
     * The expected traffic is formatted through the BYTES unit of StorageUnit and placed into a
     * message saying the device is not on Wi-Fi and stating the data that full playback will use.
     */
    public void showMobileDataTip(long expectedTraffic) {
        networkTipLayout.setVisibility(VISIBLE);
        failedLayout.setVisibility(GONE);
        networkTipText.setText(String.format("当前非 WiFi 网络，播完预计消耗 %s 流量", StorageUnit.BYTES.size(expectedTraffic)));
        setVisibility(VISIBLE);
    }

    /**
     * Shows the fixed failure message set at init.
     */
    public void showFailedTip() {
        networkTipLayout.setVisibility(GONE);
        failedLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hideTip() {
        setVisibility(View.GONE);
    }

    /**
     * The clicked button is passed to the callback unchanged.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == continueButton) {
            if (callback != null) {
                callback.onContinueClicked(view);
            }
        } else if (view == retryButton) {
            if (callback != null) {
                callback.onRetryClicked(view);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setVideoTipCallback(VideoTipCallback mVideoTipCallback) {
        callback = mVideoTipCallback;
    }

    public interface VideoTipCallback {
        void onContinueClicked(View view);

        void onRetryClicked(View view);
    }
}
