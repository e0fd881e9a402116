/*
 * RelativeLayout that keeps its measured size while the soft keyboard is shown. Each measure pass
 * compares the height of the window's visible frame with the display height. When more than a
 * quarter of the screen is hidden, it measures with the specs saved from the last pass where the
 * keyboard was closed. Otherwise it saves the incoming specs and measures with them.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout {

    /**
     * These fields are refreshed on every measure pass and are not read anywhere else.
     */
    public int screenWidth;
    public int screenHeight;
    public Rect visibleFrame;
    public DisplayMetrics displayMetrics;
    public WindowManager windowManager;
    /**
     * Both stay zero until the first pass with the keyboard closed. Zero in both means no spec has
     * been saved yet.
     */
    public int savedWidthSpec;
    public int savedHeightSpec;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initFields();
    }

    private void initFields() {
        screenWidth = screenHeight = 0;
        visibleFrame = new Rect();
        windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        displayMetrics = new DisplayMetrics();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The visible frame excludes screen area covered by the keyboard and system decorations.
        this.getWindowVisibleDisplayFrame(visibleFrame);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // On a 1920 px screen, a visible height of 1000 leaves 920 hidden, which is more than 480,
        // so the keyboard counts as open. A visible height of 1800 leaves 120, so it counts as
        // closed.
        int visibleHeight = visibleFrame.bottom - visibleFrame.top;
        //若可见高度小于屏幕高度的3/4，则认为键盘弹出，反之关闭
        if (screenHeight - visibleHeight > screenHeight / 4) {
            //直接使用之前的
            if (savedWidthSpec == 0 && savedHeightSpec == 0) {
                // If the first pass already happens with the keyboard open, there is nothing
                // saved, so the incoming specs are used.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                super.onMeasure(savedWidthSpec, savedHeightSpec);
            }
        } else {
            //保存测量参数
            savedWidthSpec = widthMeasureSpec;
            savedHeightSpec = heightMeasureSpec;
            // Saved specs come only from passes with the keyboard closed, so the open branch
            // reuses the latest full-height measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
