package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.imageedit.callback.OperationFlag;
import app.imageedit.ui.StrokePath;

/**
 * Doodle layer over the image: while in operation a finger draws strokes in the current colour
 * and width. The strokes are kept so the last one can be undone, and are drawn into a bitmap of the
 * view's size that the save task lays onto the image.
 */
public class CustomPaintView extends View implements OperationFlag {

    public final List<StrokePath> strokes = new ArrayList<>();
    public Paint paint;
    public Path currentPath;
    public Bitmap paintBit;
    public Canvas paintCanvas;
    public boolean isOperation = false;
    public float lastX;
    public float lastY;

    public CustomPaintView(Context context) {
        this(context, null);
    }

    public CustomPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = createPaint(Color.RED, 6);
    }

    private static Paint createPaint(int color, float width) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(width);
        return p;
    }

    public void setColor(int color) {
        paint = createPaint(color, paint.getStrokeWidth());
    }

    public void setWidth(float width) {
        paint = createPaint(paint.getColor(), width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            if (paintBit != null) {
                paintBit.recycle();
            }
            paintBit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBit);
            redraw();
        }
    }

    /**
     * The strokes drawn so far, in view coordinates; null before the view has a size.
     */
    public Bitmap getPaintBit() {
        return paintBit;
    }

    private void redraw() {
        if (paintCanvas == null) {
            return;
        }
        paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (StrokePath stroke : strokes) {
            paintCanvas.drawPath(stroke.getPath(), stroke.getPaint());
        }
        invalidate();
    }

    /**
     * Removes the last stroke.
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            redraw();
        }
    }

    /**
     * Removes every stroke.
     */
    public void clear() {
        strokes.clear();
        currentPath = null;
        redraw();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paintBit != null) {
            canvas.drawBitmap(paintBit, 0, 0, null);
        }
        if (currentPath != null) {
            canvas.drawPath(currentPath, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isOperation) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    strokes.add(new StrokePath(currentPath, paint));
                    currentPath = null;
                    redraw();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public Boolean getIsOperation() {
        return isOperation;
    }

    @Override
    public void setIsOperation(boolean isOperation) {
        this.isOperation = isOperation;
    }
}
