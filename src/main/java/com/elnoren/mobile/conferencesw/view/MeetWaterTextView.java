/*
 * A text view that outlines its text for watermarks. Each draw first paints the text as a thin
 * stroke, then draws the normal text over it. The default outline colour is black with a low 0x14
 * alpha.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

public class MeetWaterTextView extends AppCompatTextView {
    private int strokeColor = 0x14000000;
    private int strokeWidth = 2;
    private TextPaint strokePaint;

    public MeetWaterTextView(Context context) {
        super(context);
    }

    public MeetWaterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetWaterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float measureTextWidth(String text) {
        // This is the text's single-line width in this view's current paint, with no wrapping.
        return StaticLayout.getDesiredWidth(text, getPaint());
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokePaint == null) {
            // The stroke paint is created once and reused, but its settings are copied from the
            // text paint on every draw. That way, size or typeface changes also reach the outline.
            strokePaint = new TextPaint();
        }
        TextPaint paint = getPaint();//获得画笔对象
        strokePaint.setTextSize(paint.getTextSize());//设置画笔对象相关属性
        strokePaint.setTypeface(paint.getTypeface());
        strokePaint.setFlags(paint.getFlags());
        strokePaint.setAlpha(paint.getAlpha());
        strokePaint.setStyle(Paint.Style.STROKE); //设置空心
        strokePaint.setColor(getStrokeColor());
        strokePaint.setStrokeWidth(getStrokeWidth()); //设置线宽
        String text = getText().toString(); //获得当前TextView的文字内容
        // 获得文字显示的x和y坐标
        float x = (getWidth() - strokePaint.measureText(text)) / 2;
        float y = getBaseline();
        canvas.drawText(text, x, y, strokePaint); //先画出空心字
        // Calling super after the stroke puts the filled text on top, leaving only the outer edge
        // of the stroke visible.
        super.onDraw(canvas);
    }

    public void setStrokeColor(int strokeColor) {
        // The new colour is used on the next draw. This setter does not trigger a redraw.
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
