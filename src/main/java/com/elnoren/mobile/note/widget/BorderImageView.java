package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 带细边框的图片,gif图片在右下角标出"GIF"
 */
public class BorderImageView extends AppCompatImageView {

    public Paint borderPaint;
    public Paint tagPaint;
    public Paint tagTextPaint;
    public boolean gif;

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1f, density * 0.5f));
        borderPaint.setColor(0x1A000000);
        tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagPaint.setColor(0x80000000);
        tagTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagTextPaint.setColor(Color.WHITE);
        tagTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
    }

    public void setGif(boolean gif) {
        if (this.gif != gif) {
            this.gif = gif;
            invalidate();
        }
    }

    public boolean isGif() {
        return gif;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        if (gif) {
            String text = "GIF";
            float padding = tagTextPaint.getTextSize() / 3;
            float textWidth = tagTextPaint.measureText(text);
            Paint.FontMetrics fm = tagTextPaint.getFontMetrics();
            float tagHeight = fm.descent - fm.ascent + padding;
            RectF rect = new RectF(getWidth() - textWidth - padding * 2, getHeight() - tagHeight, getWidth(), getHeight());
            canvas.drawRect(rect, tagPaint);
            canvas.drawText(text, rect.left + padding, rect.bottom - padding / 2 - fm.descent, tagTextPaint);
        }
    }
}
