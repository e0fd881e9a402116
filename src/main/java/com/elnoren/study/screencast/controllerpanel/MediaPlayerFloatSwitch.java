package com.elnoren.study.screencast.controllerpanel;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 媒体播放最小化后的悬浮按钮：播放中旋转，点击切回播放浮窗
 */
public class MediaPlayerFloatSwitch {

    public interface SwitchListener {
        void onSwitch();
    }

    private final Context context;
    private final WindowManager windowManager;
    private final ImageView iconView;
    private final ObjectAnimator rotateAnimator;
    private SwitchListener switchListener;
    private boolean atLeft;
    private boolean showing;

    public MediaPlayerFloatSwitch(Context context) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        iconView = new ImageView(this.context);
        iconView.setImageResource(android.R.drawable.ic_media_play);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#E6222222"));
        iconView.setBackground(background);
        int padding = (int) (10 * this.context.getResources().getDisplayMetrics().density);
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setOnClickListener(v -> {
            if (switchListener != null) {
                switchListener.onSwitch();
            }
        });
        rotateAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0f, 360f);
        rotateAnimator.setDuration(4000L);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * @param atLeft 停靠在屏幕左侧，否则停靠右侧
     */
    public void setup(boolean atLeft) {
        this.atLeft = atLeft;
    }

    public void setOnSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void startAnimation() {
        if (!rotateAnimator.isStarted()) {
            rotateAnimator.start();
        } else if (rotateAnimator.isPaused()) {
            rotateAnimator.resume();
        }
    }

    public void stopAnimation() {
        if (rotateAnimator.isRunning()) {
            rotateAnimator.pause();
        }
    }

    public void show() {
        if (showing || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
            return;
        }
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = (atLeft ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL;
        windowManager.addView(iconView, params);
        showing = true;
    }

    public void hide() {
        if (!showing) {
            return;
        }
        windowManager.removeView(iconView);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        rotateAnimator.cancel();
        hide();
        switchListener = null;
    }
}
