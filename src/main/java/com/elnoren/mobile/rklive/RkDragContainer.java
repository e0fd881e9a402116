/*
 * A floating small-window container that the user drags around the screen by changing its
 * RelativeLayout margins, and that reports a tap as a click. It takes every touch from its
 * children and clamps each move so the view stays inside the display, below the status bar. Taps
 * are ignored while the shade overlay is shown.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

import app.core.base.util.DisplayUtils;

/**
 * 直播小窗口 拖拽View
 */
public class RkDragContainer extends RelativeLayout {

    public DisplayMetrics displayMetrics;

    public WindowManager windowManager;

    /**
     * Raw screen position of the last handled event; drag deltas are measured from it.
     */
    public int lastRawX, lastRawY;

    public int statusBarHeight;

    public OnDragClickListener dragClickListener;

    /**
     * Raw position of ACTION_DOWN, compared on release to tell a tap from a drag.
     */
    public int downX, downY;

    public FrameLayout bgContainer, shadeView;

    public RkDragContainer(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());

        inflate(getContext(), R.layout.view_rk_drag_layout, this);
        bgContainer = findViewById(R.id.bg_container);
        shadeView = findViewById(R.id.shade);
        shadeView.setVisibility(GONE);
    }

    public FrameLayout getBgContainer() {
        return bgContainer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes every touch to this view's onTouchEvent, so child views never
        // receive touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Metrics are read on each event, so the bounds follow rotation.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int right = displayMetrics.widthPixels;
        int bottom = displayMetrics.heightPixels;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                lastRawX = downX;
                lastRawY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastRawX;
                int dy = (int)event.getRawY() - lastRawY;

                // The cast requires the parent to be a RelativeLayout.
                LayoutParams rllp = (LayoutParams) getLayoutParams();
                // 左边坐标
                int lm = rllp.leftMargin + dx;
                // 顶部坐标
                int tm = rllp.topMargin + dy;
                // 右边距离
                int rm = right - lm -getMeasuredWidth();
                // 底部距离
                int bm = bottom - statusBarHeight - tm -getMeasuredHeight();
                // Clamping example: display width 1080, view width 300, leftMargin 900 and dx 50
                // give lm 950 and rm -170. The rm check then sets lm to 780 and rm to 0, pinning
                // the view to the right edge.
                if (lm < 0) {
                    lm = 0;
                    rm = right - getMeasuredWidth();
                }
                if (rm < 0) {
                    lm = right - getMeasuredWidth();
                    rm = 0;
                }
                if (tm < 0) {
                    tm = 0;
                    bm = bottom - statusBarHeight - getMeasuredHeight();
                }
                // The vertical bounds subtract the status bar height, so the lowest allowed top
                // margin is the display height minus the status bar minus the view height.
                if (bm < 0) {
                    tm = bottom - statusBarHeight - getMeasuredHeight();
                    bm = 0;
                }

                rllp.leftMargin = lm;
                rllp.topMargin = tm;
                rllp.rightMargin = rm;
                rllp.bottomMargin = bm;
                setLayoutParams(rllp);

                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // lastRawX and lastRawY hold the last move position, so a release within 3 px of
                // the press on both axes counts as a click. No click fires while the shade is
                // visible.
                if (shadeView.getVisibility() != VISIBLE) {
                    int x = Math.abs(lastRawX - downX);
                    int y = Math.abs(lastRawY - downY);
                    if (x < 4 && y < 4) {
                        if (null != dragClickListener) {
                            dragClickListener.onClick();
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Places the view directly; unlike during a drag, these values are not clamped.
     */
    public void setMargins(int l, int t, int r, int b) {
        LayoutParams rllp = (LayoutParams) getLayoutParams();
        rllp.leftMargin = l;
        rllp.topMargin = t;
        rllp.rightMargin = r;
        rllp.bottomMargin = b;
        setLayoutParams(rllp);
    }

    public void setOnDragClickListener(OnDragClickListener l) {
        this.dragClickListener = l;
    }

    public interface OnDragClickListener {
        void onClick();
    }

    public RkDragContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RkDragContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setShadeVisible(boolean visible) {
        shadeView.setVisibility(visible ? VISIBLE : GONE);
    }

}
