package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows how much of a download is done as a filled sector of a circle, starting at the top and
 * going clockwise.
 */
public class SectorProgressView extends View {

    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public float percent;

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xCCFFFFFF);
        sectorPaint.setStyle(Paint.Style.FILL);
        sectorPaint.setColor(0xCCFFFFFF);
    }

    /**
     * done of total bytes; a total of 0 or less shows nothing done.
     */
    public void setProgress(long total, long done) {
        percent = total <= 0 ? 0 : Math.max(0, Math.min(1f, (float) done / total));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        canvas.drawOval(bounds, ringPaint);
        float gap = 2 * inset;
        bounds.inset(gap, gap);
        canvas.drawArc(bounds, -90, 360 * percent, true, sectorPaint);
    }
}
