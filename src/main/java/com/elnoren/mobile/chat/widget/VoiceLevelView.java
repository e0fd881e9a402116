package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bars around the record button that grow with the microphone level (0 to 100).
 */
public class VoiceLevelView extends View {

    private static final int BAR_COUNT = 9;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double level;

    public VoiceLevelView(Context context) {
        this(context, null);
    }

    public VoiceLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF0099FF);
    }

    public void setLevel(double level) {
        this.level = Math.max(0, Math.min(100, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float barWidth = width / (BAR_COUNT * 2f);
        float centerY = height / 2f;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Middle bars are the tallest.
            double weight = 1 - Math.abs(i - (BAR_COUNT - 1) / 2.0) / BAR_COUNT;
            float barHeight = (float) (height * 0.1 + height * 0.9 * weight * level / 100);
            float left = barWidth / 2 + i * barWidth * 2;
            canvas.drawRect(left, centerY - barHeight / 2, left + barWidth, centerY + barHeight / 2, paint);
        }
    }
}
