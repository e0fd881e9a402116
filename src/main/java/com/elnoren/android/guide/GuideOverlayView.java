/*
 * Draws a translucent overlay across the whole view and cuts clear rounded-rectangle holes over
 * every registered highlight, so the content under the view shows through only at those spots.
 * addGuide and addGuideRect append Highlight entries and invalidate, and clearGuides empties the
 * list. onDraw paints the overlay into an offscreen layer, erases each hole in that layer, then
 * composites it back. When touchEndGuide is true, touches go to guideHelper.dismissCurrent, so
 * setGuideHelper must be called before touches arrive.
 */
package com.elnoren.android.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import d.g.c.guide.GuideManager;
import d.g.c.guide.Highlight;

import java.util.ArrayList;
import java.util.List;

public class GuideOverlayView extends View {

    /**
     * Default overlay color in ARGB form: alpha 0x80 with black RGB, so a roughly half-transparent
     * black.
     */
    public static final int UNSET_COLOR = 0x80000000;

    public int  overlayColor = UNSET_COLOR;
    //是否点击界面关闭引导
    public boolean touchEndGuide;
    public final Paint layerPaint = new Paint();
    public final Paint overlayPaint = new Paint();
    public final Paint holePaint = new Paint();
    public final List<Highlight> guideRects = new ArrayList<>();

    public GuideOverlayView(Context context) {
        this(context, null);
    }

    public GuideOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GuideOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The paint takes the color once here, so later changes must go through setOverlayColor;
        // assigning the public field alone leaves the paint unchanged.
        overlayPaint.setColor(overlayColor);
        holePaint.setAntiAlias(true);
        // CLEAR sets every pixel it touches to fully transparent, which is what turns each rounded
        // rect into a hole.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void addGuide(Rect bounds) {
        addGuideRect(bounds, 0, 0);
    }

    public void addGuideRect(Rect bounds, int radiusX, int radiusY) {
        // The bounds are copied into a float RectF; addGuide passes radii of 0, which gives square
        // corners.
        Highlight guideRect = new Highlight(new RectF(bounds), radiusX, radiusY);
        guideRects.add(guideRect);
        invalidate();
    }

    public void clearGuides() {
        guideRects.clear();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (guideRects.isEmpty()) {
            return;
        }

        // The layer makes CLEAR erase only the overlay drawn inside it; without it the holes would
        // clear the window's own pixels instead of revealing the views below.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        for (Highlight highlight : guideRects) {
            canvas.drawRoundRect(highlight.bounds, highlight.radiusX, highlight.radiusY, holePaint);
        }
        // Restoring composites the overlay-with-holes onto the real canvas.
        canvas.restoreToCount(saveCount);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is consumed and guideHelper must be non-null here; every touch event the view
        // receives calls dismissCurrent.
        if (touchEndGuide) {
            guideHelper.dismissCurrent();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public GuideManager guideHelper;

    public void setGuideHelper(GuideManager guideHelper) {
        this.guideHelper = guideHelper;
    }

    /**
     * Updates the field and the paint together, then redraws.
     */
    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        overlayPaint.setColor(this.overlayColor);
        invalidate();
    }

    public void setTouchEndGuide(boolean touchEndGuide) {
        this.touchEndGuide = touchEndGuide;
    }
}
