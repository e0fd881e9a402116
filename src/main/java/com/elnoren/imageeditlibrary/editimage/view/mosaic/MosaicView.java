package com.elnoren.imageeditlibrary.editimage.view.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.imageedit.callback.OperationFlag;

/**
 * Mosaic brush over the image: while in operation a finger paints the chosen effect layer over
 * the image. Strokes are kept in image pixels so the last one can be undone; the painted layer
 * (getMosaicBit) has the image's size and is shown stretched over the image rect.
 */
public class MosaicView extends View implements OperationFlag {

    /**
     * One stroke: its path in image pixels, the effect it paints and its width in image pixels.
     */
    public static class MosaicStroke {
        public final Path path = new Path();
        public final MosaicUtil.Effect effect;
        public final float width;

        public MosaicStroke(MosaicUtil.Effect effect, float width) {
            this.effect = effect;
            this.width = width;
        }
    }

    public volatile HashMap<MosaicUtil.Effect, Bitmap> mosaicResource = new HashMap<>();
    public volatile MosaicUtil.Effect mosaicEffect = MosaicUtil.Effect.MOSAIC;
    public volatile int brushWidth = 20;
    public Bitmap backgroundBitmap;
    public Bitmap mosaicBit;
    public Canvas mosaicCanvas;
    public final List<MosaicStroke> strokes = new ArrayList<>();
    public MosaicStroke currentStroke;
    public RectF imageRect;
    public final Matrix imageMatrix = new Matrix();
    public final Matrix inverseMatrix = new Matrix();
    public boolean isOperation = false;
    public float lastX;
    public float lastY;

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The image the effects are painted over; the painted layer is made at its size.
     */
    public void setMosaicBackgroundResource(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        strokes.clear();
        if (mosaicBit != null) {
            mosaicBit.recycle();
            mosaicBit = null;
            mosaicCanvas = null;
        }
        if (bitmap != null) {
            mosaicBit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mosaicCanvas = new Canvas(mosaicBit);
        }
        updateImageRect();
        invalidate();
    }

    /**
     * The effect layers by effect; may be set from a worker thread.
     */
    public void setMosaicResource(HashMap<MosaicUtil.Effect, Bitmap> resource) {
        mosaicResource = resource != null ? resource : new HashMap<MosaicUtil.Effect, Bitmap>();
        postInvalidate();
    }

    public void setMosaicEffect(MosaicUtil.Effect effect) {
        mosaicEffect = effect;
    }

    public MosaicUtil.Effect getMosaicEffect() {
        return mosaicEffect;
    }

    /**
     * Brush width in view pixels.
     */
    public void setMosaicBrushWidth(int width) {
        brushWidth = width;
    }

    /**
     * The painted layer, in image pixels; null without a background image.
     */
    public Bitmap getMosaicBit() {
        return mosaicBit;
    }

    /**
     * Where the image is shown in the view; null without a background image or size.
     */
    public RectF getImageRect() {
        return imageRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
    }

    /**
     * Fits the image in the center of the view, as the image view shows it.
     */
    private void updateImageRect() {
        if (backgroundBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            imageRect = null;
            return;
        }
        RectF src = new RectF(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        imageMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageMatrix.invert(inverseMatrix);
        imageRect = new RectF(src);
        imageMatrix.mapRect(imageRect);
    }

    private void redraw() {
        if (mosaicCanvas == null) {
            return;
        }
        mosaicCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (MosaicStroke stroke : strokes) {
            drawStroke(stroke);
        }
        invalidate();
    }

    private void drawStroke(MosaicStroke stroke) {
        Bitmap effectBitmap = mosaicResource.get(stroke.effect);
        if (mosaicCanvas == null || effectBitmap == null || effectBitmap.isRecycled()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.width);
        paint.setShader(new BitmapShader(effectBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        mosaicCanvas.drawPath(stroke.path, paint);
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
        currentStroke = null;
        redraw();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mosaicBit != null && imageRect != null) {
            canvas.drawBitmap(mosaicBit, null, imageRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isOperation || mosaicCanvas == null || imageRect == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float scale = backgroundBitmap.getWidth() / imageRect.width();
                currentStroke = new MosaicStroke(mosaicEffect, brushWidth * scale);
                currentStroke.path.moveTo(point[0], point[1]);
                lastX = point[0];
                lastY = point[1];
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.quadTo(lastX, lastY, (point[0] + lastX) / 2, (point[1] + lastY) / 2);
                    lastX = point[0];
                    lastY = point[1];
                    redraw();
                    drawStroke(currentStroke);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(point[0], point[1]);
                    strokes.add(currentStroke);
                    currentStroke = null;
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
