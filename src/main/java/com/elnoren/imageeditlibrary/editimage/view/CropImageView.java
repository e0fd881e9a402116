/*
 * Overlay view that draws a movable, resizable crop window over an image area and keeps it inside
 * a bounds rectangle. setCropRect or setCropRectWithRatio must run first, since it stores the
 * bounds and places an initial window centred in them. draw paints four mask bands around cropRect
 * and repositions the four corner handles, and onTouchEvent uses those positions on ACTION_DOWN to
 * decide whether a drag moves the whole window or one corner. With ratio below zero corners resize
 * freely; otherwise the height follows the width. Touches are ignored until setIsOperation(true).
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.imageeditlibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imageedit.callback.OperationFlag;
import app.image2.PaintFactory;

@NBSInstrumented
public class CropImageView extends View implements OperationFlag {

    public Context context;

    /**
     * Serves both as the side length of each corner handle and as the smallest width and height a
     * resize may leave.
     */
    public int minSize = 46;

    public float touchX;//上次触摸点的X坐标
    public float touchY;//上次触摸点的Y坐标

    public static int MODE_NONE = 1;
    public static int MODE_MOVE = 2;
    public static int MODE_RESIZE = 3;
    /**
     * MODE_NONE between gestures; set on ACTION_DOWN and reset on ACTION_UP or ACTION_CANCEL.
     */
    public int touchMode = MODE_NONE;

    //透明部分
    public RectF topOverlay = new RectF();
    public RectF leftOverlay = new RectF();
    public RectF rightOverlay = new RectF();
    public RectF bottomOverlay = new RectF();

    public RectF cropRect = new RectF();
    public RectF boundsRect = new RectF();
    /**
     * Copy of cropRect taken before each move or resize, used to undo a resize that breaks the
     * size or bounds rules.
     */
    public RectF lastCropRect = new RectF();

    public Paint paint;
    /**
     * A negative value means free resizing; any other value is the width-to-height ratio enforced
     * during resize.
     */
    public float ratio = -1F;
    public Bitmap handleBitmap;
    public Rect bitmapSrcRect = new Rect();
    public RectF topLeftHandle;
    public RectF topRightHandle;
    public RectF bottomLeftHandle;
    public RectF bottomRightHandle;

    /**
     * Corner grabbed on ACTION_DOWN, 1 to 4 in the order top-left, top-right, bottom-left,
     * bottom-right.
     */
    public int activeCorner;
    public boolean isOperation = false;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = PaintFactory.createPaint(context);

        // One bitmap is decoded once and drawn for all four handles; bitmapSrcRect covers the
        // whole of it.
        handleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.image_edit_sticker_rotate);
        bitmapSrcRect.set(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());

        // draw recentres each handle on its corner; until the first draw, all four sit at the
        // top-left of the view.
        topLeftHandle = new RectF(0, 0, minSize, minSize);
        topRightHandle = new RectF(topLeftHandle);
        bottomLeftHandle = new RectF(topLeftHandle);
        bottomRightHandle = new RectF(topLeftHandle);
    }

    public static final void offsetRect(RectF rect, float dx, float dy) {
        rect.left += dx;
        rect.right += dx;

        rect.top += dy;
        rect.bottom += dy;
    }

    /**
     * Scales width and height by the same factor about the centre.
     */
    public static void expandRectUniform(RectF rect, float expand) {
        expandRect(rect, expand, expand);
    }

    /**
     * Grows or shrinks the rect about its centre, with each side moving by half the change in
     * size. Example: width 200 and scaleW 0.5 give dw = (100 - 200) * 0.5 = -50, so left gains 50
     * and right loses 50, leaving width 100 with the same centre.
     */
    public static void expandRect(RectF rect, float scaleW, float scaleH) {
        final float w = rect.width();
        final float h = rect.height();

        final float dw = (scaleW * w - w) * 0.5F;
        final float dh = (scaleH * h - h) * 0.5F;

        rect.left -= dw;
        rect.top -= dh;
        rect.right += dw;
        rect.bottom += dh;
    }

    //绘制遮罩和四角控制点
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int w = getWidth();
        int h = getHeight();

        // Nothing is drawn until the view has a size. The top and bottom bands span the full
        // width, while the left and right bands cover only the crop window's height, so the four
        // bands tile everything outside cropRect without overlapping.
        if (w > 0 && h > 0) {
            //上
            topOverlay.set(0, 0, w, cropRect.top);
            //左
            leftOverlay.set(0, cropRect.top, cropRect.left, cropRect.bottom);
            //右
            rightOverlay.set(cropRect.right, cropRect.top, w, cropRect.bottom);

            //下
            bottomOverlay.set(0, cropRect.bottom, w, h);

            //绘制蒙版
            canvas.drawRect(topOverlay, paint);
            canvas.drawRect(leftOverlay, paint);
            canvas.drawRect(rightOverlay, paint);
            canvas.drawRect(bottomOverlay, paint);



            // halfSize is 23 for the default minSize of 46, so with cropRect.left 100 and top 200
            // the top-left handle spans 77 to 123 across and 177 to 223 down.
            int halfSize = minSize >> 1;

            topLeftHandle.set(cropRect.left - halfSize, cropRect.top - halfSize, cropRect.left + halfSize, cropRect.top + halfSize);
            topRightHandle.set(cropRect.right - halfSize, cropRect.top - halfSize, cropRect.right + halfSize, cropRect.top + halfSize);
            bottomLeftHandle.set(cropRect.left - halfSize, cropRect.bottom - halfSize, cropRect.left + halfSize, cropRect.bottom + halfSize);
            bottomRightHandle.set(cropRect.right - halfSize, cropRect.bottom - halfSize, cropRect.right + halfSize, cropRect.bottom + halfSize);

            canvas.drawBitmap(handleBitmap, bitmapSrcRect, topLeftHandle, null);
            canvas.drawBitmap(handleBitmap, bitmapSrcRect, topRightHandle, null);
            canvas.drawBitmap(handleBitmap, bitmapSrcRect, bottomLeftHandle, null);
            canvas.drawBitmap(handleBitmap, bitmapSrcRect, bottomRightHandle, null);


        }
    }

    /**
     * 角
     */
    private int getTouchedHandle(float x, float y) {
        // Returns 1 to 4 for the first handle containing the point, checked in top-left,
        // top-right, bottom-left, bottom-right order, or -1 for none; these values must match
        // those in resizeCropRect. When the window is small the handles overlap, and the earlier
        // one wins.
        final int HANDLE_CORNER_TOP_LEFT = 1;
        final int HANDLE_CORNER_TOP_RIGHT = 2;
        final int HANDLE_CORNER_BOTTOM_LEFT = 3;
        final int HANDLE_CORNER_BOTTOM_RIGHT = 4;

        int handle = -1;
        if (topLeftHandle.contains(x, y)) {
            handle = HANDLE_CORNER_TOP_LEFT;
        } else if (topRightHandle.contains(x, y)) {
            handle = HANDLE_CORNER_TOP_RIGHT;
        } else if (bottomLeftHandle.contains(x, y)) {
            handle = HANDLE_CORNER_BOTTOM_LEFT;
        } else if (bottomRightHandle.contains(x, y)) {
            handle = HANDLE_CORNER_BOTTOM_RIGHT;
        }

        return handle;
    }

    /**
     * 移动框
     */
    private void moveCropRect(float moveX, float moveY) {
        // Shifts the window by the drag delta, then pushes it back inside boundsRect edge by edge
        // without changing its size. Example: bounds left 0, window left 10 and a drag of -30 give
        // left -20, so adjustW is 20 and the window moves back to left 0.
        lastCropRect.set(cropRect);
        offsetRect(cropRect, moveX, moveY);

        float adjustW = 0;
        if ((adjustW = boundsRect.left - cropRect.left) > 0) {
            offsetRect(cropRect, adjustW, 0);
        }

        if ((adjustW = boundsRect.right - cropRect.right) < 0) {
            offsetRect(cropRect, adjustW, 0);
        }

        if ((adjustW = boundsRect.top - cropRect.top) > 0) {
            offsetRect(cropRect, 0, adjustW);
        }

        if ((adjustW = boundsRect.bottom - cropRect.bottom) < 0) {
            offsetRect(cropRect, 0, adjustW);
        }

        invalidate();

    }

    /**
     * 调整裁剪框大小
     */
    private void resizeCropRect(float x, float y) {
        // The touched point replaces the grabbed corner's two edges; the previous rect is saved
        // first so either branch below can undo the step.
        lastCropRect.set(cropRect);

        final int HANDLE_CORNER_TOP_LEFT = 1;
        final int HANDLE_CORNER_TOP_RIGHT = 2;
        final int HANDLE_CORNER_BOTTOM_LEFT = 3;
        final int HANDLE_CORNER_BOTTOM_RIGHT = 4;

        switch (activeCorner) {
            case HANDLE_CORNER_TOP_LEFT:
                cropRect.left = x;
                cropRect.top = y;
                break;
            case HANDLE_CORNER_TOP_RIGHT:
                cropRect.right = x;
                cropRect.top = y;
                break;
            case HANDLE_CORNER_BOTTOM_LEFT:
                cropRect.left = x;
                cropRect.bottom = y;
                break;
            case HANDLE_CORNER_BOTTOM_RIGHT:
                cropRect.right = x;
                cropRect.bottom = y;
                break;
        }

        // Free mode: clampCropRect restores a width or height that fell below minSize, which also
        // catches a corner dragged past the opposite edge, and then clips the edges to the bounds.
        if (ratio < 0) {
            clampCropRect();
            invalidate();
        } else {

            // Fixed ratio: the height is rebuilt from the new width by moving the edge opposite
            // the grabbed one. Example: ratio 2, left 100, right 300 and a top corner at y 50 give
            // bottom = 50 + 200 / 2 = 150.
            if (activeCorner == HANDLE_CORNER_TOP_LEFT || activeCorner == HANDLE_CORNER_TOP_RIGHT) {
                cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left) / ratio;
            } else if (activeCorner == HANDLE_CORNER_BOTTOM_LEFT || activeCorner == HANDLE_CORNER_BOTTOM_RIGHT) {
                cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left) / ratio;
            }

            // Any violation rejects the whole step, so the window stays at its last valid shape;
            // clipping it instead would break the ratio.
            if (cropRect.left < boundsRect.left ||
                    cropRect.right > boundsRect.right ||
                    cropRect.top < boundsRect.top ||
                    cropRect.bottom > boundsRect.bottom ||
                    cropRect.width() < minSize ||
                    cropRect.height() < minSize) {
                cropRect.set(lastCropRect);
            }

            invalidate();

        }

    }

    /**
     * 检查边界
     */
    private void clampCropRect() {
        // Size checks run before the bounds clips, so a rect restored to its previous size is
        // still clipped afterwards.
        if (cropRect.width() < minSize) {
            cropRect.left = lastCropRect.left;
            cropRect.right = lastCropRect.right;
        }
        if (cropRect.height() < minSize) {
            cropRect.top = lastCropRect.top;
            cropRect.bottom = lastCropRect.bottom;
        }
        if (cropRect.left < boundsRect.left) {
            cropRect.left = boundsRect.left;
        }
        if (cropRect.right > boundsRect.right) {
            cropRect.right = boundsRect.right;
        }
        if (cropRect.top < boundsRect.top) {
            cropRect.top = boundsRect.top;
        }
        if (cropRect.bottom > boundsRect.bottom) {
            cropRect.bottom = boundsRect.bottom;
        }
    }

    /**
     * Bounds and window both start from initBounds, and a negative ratio falls back to
     * setCropRect. Otherwise the window takes half the shorter side: for 400 by 300 bounds and
     * ratio 1, height and width are 150, so scaleW is 0.375 and scaleH 0.5, giving a centred
     * window at 125, 75, 275, 225.
     */
    public void setCropRectWithRatio(RectF initBounds, float ratio) {

        this.ratio = ratio;

        if (ratio < 0) {
            setCropRect(initBounds);
            return;
        }

        boundsRect.set(initBounds);
        cropRect.set(initBounds);

        float width;
        float height;

        if (cropRect.width() >= cropRect.height()) {
            height = cropRect.height() / 2;
            width = ratio * height;
        } else {
            width = initBounds.width() / 2;
            height = width / ratio;
        }

        float scaleW = width / cropRect.width();
        float scaleH = height / cropRect.height();

        expandRect(cropRect, scaleW, scaleH);
        invalidate();
    }

    /**
     * Free-ratio setup, which leaves the ratio field untouched. Example: bounds 0, 0, 400, 300
     * give an initial window of 100, 75, 300, 225, half the size and centred.
     */
    public void setCropRect(RectF bounds) {

        boundsRect.set(bounds);
        cropRect.set(bounds);

        expandRectUniform(cropRect, 0.5F);


        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When editing is off the event is not consumed, so it passes on to the views underneath.
        if (!isOperation) {
            return isOperation;
        }
        boolean handle = super.onTouchEvent(event);


        int action = event.getAction();

        float x = event.getX();
        float y = event.getY();

        // Masking with 255 strips the pointer index bits, giving the same value as
        // getActionMasked.
        switch (action & 255) {
            case MotionEvent.ACTION_DOWN:
                int handleIndex = getTouchedHandle(x, y);
                // Handles are checked before the window body, so a touch on a corner that also
                // lies inside cropRect resizes rather than moves; returning true for either claims
                // the rest of the gesture.
                if (handleIndex > 0) {
                    activeCorner = handleIndex;
                    touchMode = MODE_RESIZE;
                    handle = true;
                } else if (cropRect.contains(x, y)) {
                    touchMode = MODE_MOVE;
                    handle = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_RESIZE) {
                    resizeCropRect(x, y);
                } else if (touchMode == MODE_MOVE) {
                    // Uses the delta since the previous event, because touchX and touchY are
                    // refreshed after every event below.
                    float moveX = x - touchX;
                    float moveY = y - touchY;
                    moveCropRect(moveX, moveY);
                }

                break;
            case MotionEvent.ACTION_UP:
                touchMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchMode = MODE_NONE;
                break;
        }

        touchX = x;
        touchY = y;

        return handle;
    }

    /**
     * Returns a copy, so callers cannot move the live window through it.
     */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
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
