package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.imageedit.callback.OperationFlag;
import app.imageedit.ui.StickerController;

/**
 * Image stickers over the image. While in operation a finger moves the touched sticker, drags its
 * rotate handle to turn and scale it, or taps its delete handle to remove it; the newest sticker is
 * on top.
 */
public class StickerView extends View implements OperationFlag {

    public static final int MODE_NONE = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_ROTATE = 2;

    public final List<StickerController> stickers = new ArrayList<>();
    public StickerController current;
    public int mode = MODE_NONE;
    public float lastX;
    public float lastY;
    public boolean isOperation = false;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a sticker in the middle of the view.
     */
    public void addBitmap(Bitmap bitmap) {
        if (bitmap == null || getWidth() <= 0) {
            return;
        }
        StickerController sticker = new StickerController(getContext());
        sticker.setup(bitmap, this);
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    public List<StickerController> getStickers() {
        return stickers;
    }

    /**
     * Removes every sticker.
     */
    public void clear() {
        stickers.clear();
        current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerController sticker : stickers) {
            sticker.draw(canvas);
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
                mode = MODE_NONE;
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    StickerController sticker = stickers.get(i);
                    if (sticker.deleteBounds.contains(x, y)) {
                        stickers.remove(i);
                        current = null;
                        invalidate();
                        return true;
                    } else if (sticker.rotateBounds.contains(x, y)) {
                        current = sticker;
                        mode = MODE_ROTATE;
                        break;
                    } else if (sticker.bounds.contains(x, y)) {
                        current = sticker;
                        mode = MODE_MOVE;
                        break;
                    }
                }
                lastX = x;
                lastY = y;
                return mode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                if (mode == MODE_MOVE) {
                    current.translate(x - lastX, y - lastY);
                } else if (mode == MODE_ROTATE) {
                    current.scaleAndRotate(lastX, lastY, x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mode != MODE_NONE;
                mode = MODE_NONE;
                return handled;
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
