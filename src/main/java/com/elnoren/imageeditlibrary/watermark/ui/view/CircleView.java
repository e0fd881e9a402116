/*
 * Draws a round color swatch: a full disc in the color given to setColor, or, when the view is
 * selected, a grey outline ring with a smaller dot inside. White gets the grey outline in both
 * states, and a selected white swatch draws its inner dot with the grey stroke instead of a fill.
 */
package com.elnoren.imageeditlibrary.watermark.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    public Paint fillPaint;
    public Paint strokePaint;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#999999"));
        strokePaint.setStrokeWidth(1);
        strokePaint.setAntiAlias(true);
    }

    public String color;

    @Override
    public void onDraw(Canvas canvas) {
        // The outer ring's radius is half the width minus 1, which keeps the 1px stroke inside the
        // view; for example, a width of 40 gives a radius of 19.
        if (isSelected() || isWhite(color)) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - 1, strokePaint);
        }
        // When selected, the inner dot is a quarter of the width in radius, so a 40-wide view
        // gives a dot of radius 10.
        if (isSelected()) {
            if (isWhite(color)) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 4f, strokePaint);
            } else {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 4f, fillPaint);
            }
        } else {
            // When not selected, the disc has the same radius as the ring; for white, it is drawn
            // after the ring and covers its inner half.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - 1, fillPaint);
        }
    }

    /**
     * 白色时需要加边框
     */
    private boolean isWhite(String color) {
        // This matches only the six- and eight-digit all-F forms, ignoring case; a null color
        // gives false.
        return "#FFFFFF".equalsIgnoreCase(color) || "#FFFFFFFF".equalsIgnoreCase(color);
    }

    /**
     * The string must be one Color.parseColor accepts, or it throws. No redraw is requested here,
     * so the new color appears on the next onDraw.
     */
    public void setColor(String color) {
        this.color = color;
        fillPaint.setColor(Color.parseColor(color));
    }
}
