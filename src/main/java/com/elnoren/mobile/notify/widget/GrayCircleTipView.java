/*
 * TextView that paints a filled light-gray circle of 8 dp radius centred on itself. The circle is
 * drawn before super.onDraw, so the text sits on top.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util2.DensityUtils;

public class GrayCircleTipView extends TextView{
    public Paint circlePaint;

    public GrayCircleTipView(Context context) {
        super(context);
        initPaint();
    }

    public GrayCircleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        circlePaint = new Paint();
        circlePaint.setColor(0xFFC0C0C0);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Converted on every draw so the size follows screen density. The centre uses integer
        // halves, e.g. a width of 25 gives x 12.
        int radius = DensityUtils.dp2px(getContext(), 8f);
        canvas.drawCircle(width/2, height/2, radius, circlePaint);
        super.onDraw(canvas);
    }
}
