package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image view that fits its image in the center and lets two fingers zoom and one finger pan it.
 * The fit is the inner matrix; the gestures build the outer matrix on top of it. Listeners hear of
 * every change of the outer matrix.
 */
public class PinchImageView extends ImageView {

    public static final float MAX_SCALE = 4f;

    /**
     * Hears of a change of the zoom or pan.
     */
    public interface OuterMatrixChangedListener {
        void onOuterMatrixChanged(PinchImageView view);
    }

    public final Matrix outerMatrix = new Matrix();
    public final List<OuterMatrixChangedListener> outerMatrixChangedListeners = new ArrayList<>();
    public ScaleGestureDetector scaleDetector;
    public float lastX;
    public float lastY;
    public boolean scaling;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getOuterScale();
                float factor = detector.getScaleFactor();
                // Zoom stays between the fit size and MAX_SCALE times of it.
                float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
                factor = target / current;
                outerMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                limitOuterMatrix();
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view always draws through its own matrix.
    }

    public void addOuterMatrixChangedListener(OuterMatrixChangedListener listener) {
        if (listener != null) {
            outerMatrixChangedListeners.add(listener);
        }
    }

    /**
     * Whether the image and the view both have a size, so the matrices mean something.
     */
    public boolean isReady() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * The matrix that fits the image in the center of the view; into out when given.
     */
    public Matrix getInnerMatrix(Matrix out) {
        Matrix matrix = out != null ? out : new Matrix();
        matrix.reset();
        if (isReady()) {
            Drawable drawable = getDrawable();
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    /**
     * The fit followed by the zoom and pan; into out when given.
     */
    public Matrix getCurrentImageMatrix(Matrix out) {
        Matrix matrix = getInnerMatrix(out);
        matrix.postConcat(outerMatrix);
        return matrix;
    }

    /**
     * Where the image is drawn in the view; into out when given. Empty before the view is ready.
     */
    public RectF getImageBound(RectF out) {
        RectF bound = out != null ? out : new RectF();
        if (!isReady()) {
            bound.setEmpty();
            return bound;
        }
        Drawable drawable = getDrawable();
        bound.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getCurrentImageMatrix(null).mapRect(bound);
        return bound;
    }

    /**
     * Drops the zoom and pan.
     */
    public void reset() {
        outerMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        outerMatrix.reset();
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady()) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaling && event.getPointerCount() == 1) {
                    outerMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    limitOuterMatrix();
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    private float getOuterScale() {
        float[] values = new float[9];
        outerMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed image covering the view where it is larger than the view, and centered where
     * it is smaller.
     */
    private void limitOuterMatrix() {
        RectF bound = getImageBound(null);
        float dx = 0;
        float dy = 0;
        if (bound.width() <= getWidth()) {
            dx = getWidth() / 2f - bound.centerX();
        } else if (bound.left > 0) {
            dx = -bound.left;
        } else if (bound.right < getWidth()) {
            dx = getWidth() - bound.right;
        }
        if (bound.height() <= getHeight()) {
            dy = getHeight() / 2f - bound.centerY();
        } else if (bound.top > 0) {
            dy = -bound.top;
        } else if (bound.bottom < getHeight()) {
            dy = getHeight() - bound.bottom;
        }
        outerMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        setImageMatrix(getCurrentImageMatrix(null));
        invalidate();
        for (OuterMatrixChangedListener listener : new ArrayList<>(outerMatrixChangedListeners)) {
            listener.onOuterMatrixChanged(this);
        }
    }
}
