package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A text sticker over the image: one line of text in a colour, on an optional rounded background,
 * centered at (layoutX, layoutY) in view pixels with a scale and a rotation. A finger on the text
 * moves it.
 */
public class TextStickerView extends View {

    public String text = "";
    public int textColor;
    public int textBgColor;
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect textBounds = new Rect();
    public final RectF frame = new RectF();

    public int layoutX;
    public int layoutY;
    public float scale = 1f;
    public float rotateAngle = 0f;
    public boolean positioned;

    public float lastX;
    public float lastY;
    public boolean dragging;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the text and its colours; bgColor 0 means no background.
     */
    public void setText(String text, int textColor, int bgColor) {
        this.text = text != null ? text : "";
        this.textColor = textColor;
        this.textBgColor = bgColor;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!positioned && w > 0 && h > 0) {
            layoutX = w / 2;
            layoutY = h / 2;
            positioned = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas, layoutX, layoutY, scale, rotateAngle);
    }

    /**
     * Draws the sticker centered at (x, y), scaled and turned about that point.
     */
    public void drawText(Canvas canvas, int x, int y, float scale, float rotate) {
        if (text == null || text.isEmpty()) {
            return;
        }
        measureFrame(x, y);
        canvas.save();
        canvas.scale(scale, scale, x, y);
        canvas.rotate(rotate, x, y);
        if (textBgColor != 0) {
            bgPaint.setColor(textBgColor);
            float radius = frame.height() / 6;
            canvas.drawRoundRect(frame, radius, radius, bgPaint);
        }
        textPaint.setColor(textColor);
        canvas.drawText(text, x, y - textBounds.exactCenterY(), textPaint);
        canvas.restore();
    }

    private void measureFrame(int x, int y) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float padding = textPaint.getTextSize() / 3;
        float halfWidth = textPaint.measureText(text) / 2 + padding;
        float halfHeight = textBounds.height() / 2f + padding;
        frame.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    }

    /**
     * Empties the text; the sticker draws nothing until new text is set.
     */
    public void clearText() {
        text = "";
        invalidate();
    }

    /**
     * Puts the sticker back in the middle, unscaled and unturned.
     */
    public void resetView() {
        layoutX = getWidth() / 2;
        layoutY = getHeight() / 2;
        scale = 1f;
        rotateAngle = 0f;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (text == null || text.isEmpty()) {
                    return false;
                }
                measureFrame(layoutX, layoutY);
                dragging = frame.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    layoutX += (int) (x - lastX);
                    layoutY += (int) (y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragging;
                dragging = false;
                return handled;
            default:
                return false;
        }
    }
}
