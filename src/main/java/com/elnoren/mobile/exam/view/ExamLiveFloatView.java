/*
 * Shows a live preview in a draggable window that floats over the app. It is added to and removed
 * from the WindowManager by show and hide. Once attached, the window is sized to the inflated
 * preview and the drag bounds are worked out from the real screen size. The window is then placed
 * at the position stored in SessionIds, or at a default that is then stored there. Each drag step
 * clamps the window inside the screen and writes the new position back to SessionIds, so a later
 * attach restores it.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import app.core.base.util.DisplayUtils;
import collect.ids.SessionIds;

/**
 * 直播悬浮窗
 */
public class ExamLiveFloatView extends FrameLayout {
    public WindowManager windowManager;
    /**
     * Built in initWindowParams, then replaced in hide by the params the attached window was
     * using, so a later show keeps the last size and position.
     */
    public WindowManager.LayoutParams windowParams;
    //引用预览视图
    public TextureView previewView;
    public View rootView;
    //最大坐标
    public int maxX;
    public int maxY;
    //旧的触摸点坐标
    public float touchDownX = 0;
    public float touchDownY = 0;

    public ExamLiveFloatView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ExamLiveFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExamLiveFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        initWindowParams();
        // With this view as root, inflate returns this view, so rootView is the floating view
        // itself.
        rootView = FrameLayout.inflate(getContext(), R.layout.view_streamer_exam, this);
        previewView = findViewById(R.id.sv_previewer);
        previewView.setOpaque(true);
    }

    private void initWindowParams() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Not focusable and not touch-modal, so key input and touches outside the window reach the
        // windows behind it.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.gravity = Gravity.START | Gravity.TOP;
    }

    public void hide() {
        try {
            // Exceptions such as a failed cast, when the view is not attached, are printed and
            // ignored.
            windowParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
            rootView.setVisibility(View.GONE);
            if (isAttachedToWindow()) {
                windowManager.removeView(ExamLiveFloatView.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        // WindowManager rejects adding a view twice, so the view is added only when detached.
        if (!isAttachedToWindow()) {
            windowManager.addView(ExamLiveFloatView.this, windowParams);
        }
        rootView.setVisibility(View.VISIBLE);
    }

    public TextureView getPreviewView() {
        return previewView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so the preview's size is read on a later main-thread turn rather than during
        // attachment. For example, on a 1080x2340 screen with a 300x400 preview, maxX is 780 and
        // maxY is 1940. The default x is then 780 minus 10dp from the left, and y is 85dp.
        post(() -> {
            int xWidth = previewView.getWidth();
            int yHeight = previewView.getHeight();
            windowParams.width = xWidth;
            windowParams.height = yHeight;
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            maxX = screenWidth - xWidth;
            maxY = screenHeight - yHeight;
            if (SessionIds.hasIds()) {
                windowParams.x = SessionIds.getCourseId();
                windowParams.y = SessionIds.getClassId();
            } else {
                int x = maxX - DisplayUtils.dip2px(getContext(), 10.0F);
                int y = DisplayUtils.dip2px(getContext(), 85.0F);
                windowParams.x = x;
                windowParams.y = y;
                SessionIds.setCourseId(x);
                SessionIds.setClassId(y);
            }
            windowManager.updateViewLayout(ExamLiveFloatView.this, windowParams);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Worked example: with the window at x=100 and a move of +50, newX is 150. At
                // x=770, a move of +50 gives 820, which is clamped to maxX 780. Negative results
                // become 0.
                float moveX = event.getRawX() - touchDownX;
                float moveY = event.getRawY() - touchDownY;

                int newX = windowParams.x + (int) moveX;
                int newY = windowParams.y + (int) moveY;

                if (newX < 0) {
                    newX = 0;
                }

                if (newY < 0) {
                    newY = 0;
                }

                if (newX > maxX) {
                    newX = maxX;
                }

                if (newY > maxY) {
                    newY = maxY;
                }

                SessionIds.setCourseId(newX);
                SessionIds.setClassId(newY);

                windowParams.x = newX;
                windowParams.y = newY;
                windowManager.updateViewLayout(ExamLiveFloatView.this, windowParams);

                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        // Every touch is consumed, so touches on the window never reach views behind it.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
