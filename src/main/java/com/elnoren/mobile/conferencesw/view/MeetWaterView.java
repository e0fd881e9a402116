/*
 * Draws a repeating text watermark over its parent and can scroll it sideways. setWatermark stores
 * the text, subtext and modes. rebuildViews fills the view with rows of MeetWaterItemView tiles
 * long enough to span the screen diagonal. updateScrolling starts or stops a main-thread Handler
 * loop, and each loop message invalidates the view so that onDraw shifts the canvas left by one
 * step and wraps the offset after one tile width. onMeasure and onLayout stack the rows from top
 * to bottom, and dispatchTouchEvent returns false so the watermark handles no touches.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.base.util.DisplayUtils;

public class MeetWaterView extends RelativeLayout {

    /**
     * Main and secondary watermark strings; when both are empty, rebuildViews hides the view and
     * adds no rows.
     */
    public String waterText = "";
    public String waterSubText = "";
    /**
     * 1 shows only the middle row; any other value leaves every row visible.
     */
    public int displayMode = 1;
    // 滚动模式，0为不滚动，其他值为滚动
    public int scrollMode = 0;
    /**
     * Horizontal canvas shift in pixels; it drops by scrollStep on each scrolling frame and is
     * reset to 0 on every rebuild.
     */
    public int scrollOffset = 0;
    // 滚动步长，每次刷新移动1dp
    public int scrollStep = DisplayUtils.dpToPx(getContext(), 1.0F);
    /**
     * Screen diagonal in pixels, used so that rows and tiles span at least that length; e.g.
     * 1080x1920 gives sqrt(1080²+1920²) ≈ 2202.
     */
    public int diagonalLength = (int) Math.sqrt(Math.pow(DisplayUtils.getScreenHeight(getContext()), 2.0) + Math.pow(DisplayUtils.getScreenWidth(getContext()), 2.0));
    /**
     * Rows of 194dp needed to span the diagonal, plus one; with 2202 px and 194dp = 582 px at
     * density 3, this is 2202/582 + 1 = 4.
     */
    public int repeatCount = diagonalLength / DisplayUtils.dpToPx(getContext(), 194.0F) + 1;
    public static int REFRESH_WHAT = 888;
    /**
     * Self-repeating refresh loop on the main looper: each message re-posts itself 25 ms later, so
     * the loop runs until updateScrolling removes the pending message.
     */
    public Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == getRefreshWhat()) {
                invalidate();
            }
            sendEmptyMessageDelayed(getRefreshWhat(), 25L);
        }
    };

    public MeetWaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeetWaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetWaterView(Context context) {
        super(context);
    }

    public static int getRefreshWhat() {
        return REFRESH_WHAT;
    }

    /**
     * Discards all rows and rebuilds them from the current strings and displayMode; resetting
     * scrollOffset makes scrolling restart from the unshifted position.
     */
    private void rebuildViews() {
        scrollOffset = 0;
        removeAllViews();
        String namepure = waterText;
        String numpure = waterSubText;
        if (TextUtils.isEmpty(namepure) && TextUtils.isEmpty(numpure)) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        int needShowRow; //对角线长度需要多少行，再取奇数变成上下对称
        needShowRow = repeatCount;
        // Forces an odd row count so that one row sits exactly in the middle; the example's 4
        // becomes 5, with middle index 5/2 = 2.
        if (needShowRow % 2 == 0) {
            needShowRow++;
        }
        for (int i = 0; i < needShowRow; i++) {
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Fixed 194dp row height, matching the divisor used for repeatCount.
            rowParams.height = DisplayUtils.dpToPx(getContext(), 194.0F);
            rowParams.addRule(CENTER_HORIZONTAL);
            addView(lineLayout, rowParams);

            if (displayMode == 1) {//居中显示,只显示中间一行
                if (i == needShowRow / 2) {
                    lineLayout.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the hidden rows' measured height, so the
                    // middle row keeps its vertical position in onLayout's stacking.
                    lineLayout.setVisibility(INVISIBLE);
                }
            }

            // The first tile is built here so that its getNeedWidth can decide how many more tiles
            // the row needs.
            MeetWaterItemView onlineCourseWaterItemView = new MeetWaterItemView(getContext());
            onlineCourseWaterItemView.setNameAndNumber(waterText, waterSubText);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.leftMargin = DisplayUtils.dpToPx(getContext(), 70.0F);
            p.rightMargin = DisplayUtils.dpToPx(getContext(), 70.0F);
            p.gravity = Gravity.CENTER_VERTICAL;
            lineLayout.addView(onlineCourseWaterItemView, p);
            // Extra tiles so the row spans the diagonal, plus one; e.g. diagonal 2202 and
            // need-width 700 add 2202/700 + 1 = 4 tiles, five per row in total.
            int increaseItemCount = (int) (diagonalLength / onlineCourseWaterItemView.getNeedWidth()) + 1;
            for (int j = 0; j < increaseItemCount; j++) {
                addWaterItem(lineLayout);
            }
        }
    }

    /**
     * Stops the loop when scrolling is off or the view is GONE; otherwise it clears any queued
     * message before sending one, so repeated calls keep a single message in flight.
     */
    private void updateScrolling() {
        if (scrollMode == 0 || getVisibility() == GONE) {
            refreshHandler.removeMessages(REFRESH_WHAT);
        } else {
            refreshHandler.removeMessages(REFRESH_WHAT);
            refreshHandler.sendEmptyMessage(REFRESH_WHAT);
        }
    }

    /**
     * Appends one tile with the same strings, the same 70dp side margins and the same vertical
     * centering as the row's first tile.
     */
    private void addWaterItem(LinearLayout lineLayout) {
        MeetWaterItemView onlineCourseWaterItemView = new MeetWaterItemView(getContext());
        onlineCourseWaterItemView.setNameAndNumber(waterText, waterSubText);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.leftMargin = DisplayUtils.dpToPx(getContext(), 70.0F);
        p.rightMargin = DisplayUtils.dpToPx(getContext(), 70.0F);
        p.gravity = Gravity.CENTER_VERTICAL;
        lineLayout.addView(onlineCourseWaterItemView, p);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The tile width used for wrapping is read from the first row's first tile.
        LinearLayout childLayout = (LinearLayout) getChildAt(0);

        if (scrollMode == 0) {
            canvas.save();
            canvas.translate(scrollOffset, 0);
            canvas.restore();
            super.onDraw(canvas);
        } else {
            scrollOffset -= scrollStep;
            canvas.translate(scrollOffset, 0);
            super.onDraw(canvas);

            // One tile period is the measured tile width plus its two 70dp margins; e.g. 300 px +
            // 2×210 px = 720 px at density 3.
            int itemWidth = childLayout.getChildAt(0).getMeasuredWidth() + DisplayUtils.dpToPx(getContext(), 70.0F) * 2;
            // After one full period the pattern repeats, so the offset jumps back by itemWidth;
            // with 3 px steps the offset reaches -720 after 240 frames and becomes 0.
            if (Math.abs(scrollOffset) >= itemWidth) {
                scrollOffset += itemWidth;
                canvas.save();
                canvas.translate(scrollOffset, 0);
                canvas.restore();
                super.onDraw(canvas);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are stacked from top to bottom at x 0 using their measured sizes, e.g. three 582 px
        // rows at y 0, 582 and 1164; the RelativeLayout rules on the rows are not consulted.
        if (getChildCount() <= 0) {
            return;
        }
        Point childPoint = new Point(0, 0);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            v.layout(childPoint.x, childPoint.y, childPoint.x + v.getMeasuredWidth(),
                    childPoint.y + v.getMeasuredHeight());
            childPoint.y += v.getMeasuredHeight();
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass measures the rows first, so the measured widths and heights read
        // below are current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int children = getChildCount();
        MeasureSpec.makeMeasureSpec(heightMeasureSpec,
                MeasureSpec.EXACTLY);

        if (children < 1) {
            return;
        }

        LinearLayout childLayout = (LinearLayout) getChildAt(0);
        int childCount = childLayout.getChildCount();
        if (childCount > 0) {
            // Width is one tile period times the first row's tile count, and height is the row
            // count times the first row's height, e.g. 5 × 720 px and 5 × 582 px.
            int padWidthSpec = MeasureSpec.makeMeasureSpec(
                    (childLayout.getChildAt(0).getMeasuredWidth() + DisplayUtils.dpToPx(getContext(), 70.0F) * 2)
                            * childLayout.getChildCount(),
                    MeasureSpec.EXACTLY);
            int padHeightSpec = MeasureSpec.makeMeasureSpec(children * childLayout.getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
            setMeasuredDimension(padWidthSpec, padHeightSpec);

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        updateScrolling();
    }

    /**
     * Compares the input against the stored values: identical input does nothing, a change of
     * scrollMode alone only starts or stops the loop, and any other change rebuilds all rows
     * before updating the loop; TextUtils.equals treats two nulls as equal.
     */
    public void setWatermark(String text, String subText, int displayMode, int scrollMode) {
        if (TextUtils.equals(waterText, text)
                && TextUtils.equals(waterSubText, subText) && this.displayMode == displayMode
                && this.scrollMode == scrollMode) {
            return;
        } else if (TextUtils.equals(waterText, text)
                && TextUtils.equals(waterSubText, subText) && this.displayMode == displayMode
                && this.scrollMode != scrollMode) {
            this.scrollMode = scrollMode;
            updateScrolling();
        } else {
            waterText = text;
            waterSubText = subText;
            this.displayMode = displayMode;
            this.scrollMode = scrollMode;
            rebuildViews();
            updateScrolling();
        }
    }
}
