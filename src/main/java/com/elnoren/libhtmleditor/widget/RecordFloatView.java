/*
 * A floating bar of three image buttons (recognize, mark and end) inflated from a layout, passing
 * each tap to one OnRecordRecognizeListener when one is set. addToWindow puts the bar into the
 * WindowManager as a full-width overlay window at the bottom of the screen, and removeFromWindow
 * takes it out again. removeFromWindow uses the windowManager that addToWindow stores, so
 * addToWindow has to run first. setRecognizeDrawable swaps the recognize icon between its start
 * and end images.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.libhtmleditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.DensityUtils;

public class RecordFloatView extends RelativeLayout {
    public ImageView recognizeView;
    public ImageView recordingMarkView;
    public ImageView recordingEndView;
    public OnRecordRecognizeListener recordListener;

    public RecordFloatView(Context context) {
        super(context);
        // Every constructor calls initViews, so the buttons are wired whether the view is made in
        // code or from XML.
        initViews();
    }

    public RecordFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecordFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With this view as root, the layout is attached as its children and the call returns this
        // view, so the lookups below search inside it.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.fra_editor_record_voice, this);
        recognizeView = (ImageView) inflate.findViewById(R.id.iv_recognize);
        recordingMarkView = (ImageView) inflate.findViewById(R.id.iv_recording_mark);
        recordingEndView = (ImageView) inflate.findViewById(R.id.iv_recording_end);

        recognizeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The listener is read at tap time, so it may be set before or after inflation;
                // while it is null, taps do nothing.
                if (recordListener != null) {
                    recordListener.onRecognize();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recordingMarkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (recordListener != null) {
                    recordListener.onRecordMark();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recordingEndView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (recordListener != null) {
                    recordListener.onRecordEnd();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public WindowManager                windowManager;

    public void removeFromWindow() {
        // Precondition: addToWindow must have run, since it is the only place windowManager is
        // assigned.
        windowManager.removeView(this);
    }

    public void addToWindow() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The height comes from DensityUtils.dpToPx with 100, and the width fills the screen.
        int height = DensityUtils.dpToPx(getContext(), 100.0F);
        // 设置LayoutParams相关参数
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                height,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // Before Android O the window type is TYPE_SYSTEM_ALERT and from O on it is
        // TYPE_APPLICATION_OVERLAY, which is what apps must use for overlays there; both need the
        // overlay permission. FLAG_NOT_FOCUSABLE leaves key input with the windows below, and
        // FLAG_NOT_TOUCH_MODAL passes touches outside the bar through to them.
        windowManagerParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // 显示自定义悬浮窗口

        windowManager.addView(this, windowManagerParams);
    }

    public void setOnRecordRecognizeListener(OnRecordRecognizeListener listener) {
        // Only one listener is held; a new one replaces the old, and null turns the taps off.
        recordListener = listener;
    }

    /**
     * true shows the end icon and false shows the start icon; the flag only changes the image.
     */
    public void setRecognizeDrawable(boolean isStop) {
        if (isStop) {
            recognizeView.setImageResource(R.drawable.icon_recognize_end);
        } else {
            recognizeView.setImageResource(R.drawable.icon_recognize_start);
        }
    }

    /**
     * Called from the button click handlers, so every method runs on the UI thread.
     */
    public interface OnRecordRecognizeListener {
        void onRecordMark();

        void onRecordEnd();

        void onRecognize();

    }
}
