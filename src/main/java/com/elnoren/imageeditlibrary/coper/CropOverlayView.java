package com.elnoren.imageeditlibrary.coper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.imageeditor.task.CropWindowCalculator;

/**
 * Draws the crop window over the image (dimmed outside, border, corners and guidelines) and lets
 * a touch move or resize it within the image bounds.
 */
public class CropOverlayView extends View {

    /**
     * Hears of crop window changes; inProgress is true while the finger is still down.
     */
    public interface CropWindowChangeListener {
        void onCropWindowChanged(boolean inProgress);
    }

    public final CropWindowCalculator calculator = new CropWindowCalculator();
    public final RectF bounds = new RectF();
    public CropImageOptions options = new CropImageOptions();
    public CropWindowMoveHandler moveHandler;
    public CropWindowChangeListener changeListener;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final Path path = new Path();

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOptions(options);
    }

    /**
     * Applies the look and limits of the options; sizes given in dp are turned to pixels.
     */
    public void setOptions(CropImageOptions options) {
        this.options = options;
        calculator.applyOptions(options);
        calculator.minCropWindowWidth = dp(options.minCropWindowWidth);
        calculator.minCropWindowHeight = dp(options.minCropWindowHeight);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(options.borderLineThickness));
        borderPaint.setColor(options.borderLineColor);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(dp(options.borderCornerThickness));
        cornerPaint.setColor(options.borderCornerColor);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(dp(options.guidelinesThickness));
        guidelinePaint.setColor(options.guidelinesColor);
        backgroundPaint.setColor(options.backgroundColor);
        invalidate();
    }

    /**
     * Sets the image area in view pixels, and how many image pixels one view pixel covers.
     */
    public void setBounds(RectF imageBounds, float scaleX, float scaleY) {
        bounds.set(imageBounds);
        calculator.setBoundsAndScale(imageBounds.width(), imageBounds.height(), scaleX, scaleY);
    }

    /**
     * Puts the crop window over the whole image, less the initial padding.
     */
    public void resetCropWindow() {
        float padX = bounds.width() * options.initialCropWindowPaddingRatio;
        float padY = bounds.height() * options.initialCropWindowPaddingRatio;
        RectF rect = new RectF(bounds.left + padX, bounds.top + padY, bounds.right - padX, bounds.bottom - padY);
        if (options.fixAspectRatio) {
            float ratio = (float) options.aspectRatioX / options.aspectRatioY;
            if (rect.width() / rect.height() > ratio) {
                float width = rect.height() * ratio;
                rect.inset((rect.width() - width) / 2, 0);
            } else {
                float height = rect.width() / ratio;
                rect.inset(0, (rect.height() - height) / 2);
            }
        }
        calculator.setCropRect(rect);
        invalidate();
    }

    /**
     * Sets the crop window in view pixels, kept inside the image bounds.
     */
    public void setCropWindowRect(RectF rect) {
        RectF clipped = new RectF(rect);
        if (!clipped.intersect(bounds)) {
            clipped.set(bounds);
        }
        calculator.setCropRect(clipped);
        invalidate();
    }

    public RectF getCropWindowRect() {
        return new RectF(calculator.copyCropRect());
    }

    public void setCropWindowChangeListener(CropWindowChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds.isEmpty()) {
            return;
        }
        RectF rect = calculator.copyCropRect();
        // Dim the image outside the window.
        canvas.save();
        path.reset();
        if (options.cropShape == CropImageView.CropShape.OVAL) {
            path.addOval(rect, Path.Direction.CW);
        } else {
            path.addRect(rect, Path.Direction.CW);
        }
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(bounds, backgroundPaint);
        canvas.restore();

        if (options.guidelines == CropImageView.Guidelines.ON
                || (options.guidelines == CropImageView.Guidelines.ON_TOUCH && moveHandler != null)) {
            float thirdW = rect.width() / 3;
            float thirdH = rect.height() / 3;
            canvas.drawLine(rect.left + thirdW, rect.top, rect.left + thirdW, rect.bottom, guidelinePaint);
            canvas.drawLine(rect.right - thirdW, rect.top, rect.right - thirdW, rect.bottom, guidelinePaint);
            canvas.drawLine(rect.left, rect.top + thirdH, rect.right, rect.top + thirdH, guidelinePaint);
            canvas.drawLine(rect.left, rect.bottom - thirdH, rect.right, rect.bottom - thirdH, guidelinePaint);
        }

        if (options.cropShape == CropImageView.CropShape.OVAL) {
            canvas.drawOval(rect, borderPaint);
        } else {
            canvas.drawRect(rect, borderPaint);
            drawCorners(canvas, rect);
        }
    }

    private void drawCorners(Canvas canvas, RectF rect) {
        float thickness = cornerPaint.getStrokeWidth();
        if (thickness <= 0) {
            return;
        }
        float offset = dp(options.borderCornerOffset) + thickness / 2;
        float length = dp(options.borderCornerLength);
        float left = rect.left - offset;
        float top = rect.top - offset;
        float right = rect.right + offset;
        float bottom = rect.bottom + offset;
        canvas.drawLine(left, top, left + length, top, cornerPaint);
        canvas.drawLine(left, top, left, top + length, cornerPaint);
        canvas.drawLine(right, top, right - length, top, cornerPaint);
        canvas.drawLine(right, top, right, top + length, cornerPaint);
        canvas.drawLine(left, bottom, left + length, bottom, cornerPaint);
        canvas.drawLine(left, bottom, left, bottom - length, cornerPaint);
        canvas.drawLine(right, bottom, right - length, bottom, cornerPaint);
        canvas.drawLine(right, bottom, right, bottom - length, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bounds.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveHandler = calculator.getMoveHandler(event.getX(), event.getY(), dp(options.touchRadius), options.cropShape);
                if (moveHandler != null) {
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moveHandler != null) {
                    moveHandler.move(event.getX(), event.getY(), bounds, dp(options.snapRadius),
                            options.fixAspectRatio, (float) options.aspectRatioX / options.aspectRatioY);
                    invalidate();
                    if (changeListener != null) {
                        changeListener.onCropWindowChanged(true);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moveHandler != null) {
                    moveHandler = null;
                    invalidate();
                    if (changeListener != null) {
                        changeListener.onCropWindowChanged(false);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

}
