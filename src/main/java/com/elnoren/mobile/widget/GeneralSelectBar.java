package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs with an indicator line under the selected one. The indicator follows the pager:
 * at position 1 with offset 0.5 it sits halfway between the second and the third tab.
 */
public class GeneralSelectBar extends LinearLayout {

    public Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int indicatorHeight;
    public int position;
    public float positionOffset;
    public int indicatorOffsetPixels;

    public GeneralSelectBar(Context context) {
        this(context, null);
    }

    public GeneralSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFF0099FF);
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * Moves the indicator to position plus positionOffset of the next tab; offsetPixels shifts it
     * further by that many pixels.
     */
    public void scrollIndicator(int position, float positionOffset, int offsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        this.indicatorOffsetPixels = offsetPixels;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0 || position < 0 || position >= count) {
            return;
        }
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (positionOffset > 0 && position + 1 < count) {
            View next = getChildAt(position + 1);
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        left += indicatorOffsetPixels;
        right += indicatorOffsetPixels;
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
