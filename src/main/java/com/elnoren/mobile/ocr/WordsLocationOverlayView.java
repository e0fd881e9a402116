package com.elnoren.mobile.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the boxes of the recognized words over the image: every box is outlined, and the boxes
 * the user picked are filled as well. Boxes are in this view's coordinates.
 */
public class WordsLocationOverlayView extends View {

    public List<Rect> locationList = new ArrayList<>();
    public List<Rect> selectedLocationList = new ArrayList<>();
    public Paint strokePaint;
    public Paint fillPaint;

    public WordsLocationOverlayView(Context context) {
        this(context, null);
    }

    public WordsLocationOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordsLocationOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.parseColor("#3A8BFF"));
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#663A8BFF"));
    }

    /**
     * Shows these boxes and drops the previous selection.
     */
    public void setLocationList(List<Rect> locations) {
        locationList.clear();
        if (locations != null) {
            locationList.addAll(locations);
        }
        selectedLocationList.clear();
        invalidate();
    }

    public void setSelectedLocationList(List<Rect> locations) {
        selectedLocationList.clear();
        if (locations != null) {
            selectedLocationList.addAll(locations);
        }
        invalidate();
    }

    public void clearSelection() {
        selectedLocationList.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Rect rect : locationList) {
            if (rect != null) {
                canvas.drawRect(rect, strokePaint);
            }
        }
        for (Rect rect : selectedLocationList) {
            if (rect != null) {
                canvas.drawRect(rect, fillPaint);
            }
        }
    }
}
