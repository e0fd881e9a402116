package com.elnoren.reminder.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An image view that fits its picture to the view and lets it be pinched between 1x and 4x and
 * dragged while zoomed; taps still reach the click listener, and a finger held still reaches the
 * long-click listener.
 */
public class TouchImageView extends ImageView {

    public static final float MIN_SCALE = 1f;
    public static final float MAX_SCALE = 4f;

    public Matrix baseMatrix = new Matrix();
    public Matrix drawMatrix = new Matrix();
    public ScaleGestureDetector scaleDetector;
    public float currentScale = 1f;
    public float lastX;
    public float lastY;
    public boolean dragged;
    public boolean longPressed;
    public Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = performLongClick();
        }
    };

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, currentScale * factor));
                factor = target / currentScale;
                currentScale = target;
                drawMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the picture inside the view at the largest size that shows it whole.
     */
    public void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.min(viewWidth / (float) drawable.getIntrinsicWidth(),
                viewHeight / (float) drawable.getIntrinsicHeight());
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2,
                (viewHeight - drawable.getIntrinsicHeight() * scale) / 2);
        drawMatrix.reset();
        currentScale = 1f;
        applyMatrix();
    }

    public void applyMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(drawMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentScale > MIN_SCALE && !scaleDetector.isInProgress()) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
                        dragged = true;
                        removeCallbacks(longPress);
                    }
                    drawMatrix.postTranslate(dx, dy);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                dragged = true;
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (!dragged && !longPressed && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // While zoomed the view keeps the gesture so the pager does not turn the page.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(currentScale > MIN_SCALE);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
