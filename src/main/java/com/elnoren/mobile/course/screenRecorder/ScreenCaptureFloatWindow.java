package com.elnoren.mobile.course.screenRecorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 录屏悬浮窗: floats over every screen while the screen is recorded, shows the elapsed time and a
 * button that stops the recording.
 */
public class ScreenCaptureFloatWindow extends LinearLayout {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public TextView progressText;
    public TextView stopButton;
    public OnWindowClickListener listener;
    public boolean added;

    public ScreenCaptureFloatWindow(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        progressText = new TextView(context);
        progressText.setTextColor(Color.WHITE);
        progressText.setText("00:00");
        addView(progressText);

        stopButton = new TextView(context);
        stopButton.setTextColor(Color.WHITE);
        stopButton.setText(R.string.screen_record_stop);
        stopButton.setPadding(padding, 0, 0, 0);
        addView(stopButton);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        });
    }

    /**
     * Builds the window parameters; with showStop false the stop button is hidden.
     */
    public void setup(boolean showStop) {
        stopButton.setVisibility(showStop ? VISIBLE : GONE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.y = (int) (80 * getResources().getDisplayMetrics().density);
    }

    public void setOnClickListener(OnWindowClickListener listener) {
        this.listener = listener;
    }

    public void setProgressText(String progress) {
        progressText.setText(progress);
    }

    public void show() {
        if (layoutParams == null) {
            setup(true);
        }
        if (!added) {
            try {
                windowManager.addView(this, layoutParams);
                added = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void dismiss() {
        if (added) {
            windowManager.removeViewImmediate(this);
            added = false;
        }
    }

    public interface OnWindowClickListener {
        void onClick();

        void onStop();
    }
}
