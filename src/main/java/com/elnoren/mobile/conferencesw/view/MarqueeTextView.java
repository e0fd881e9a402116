/*
 * Draws its text with a thin outline under the normal fill and sizes itself from marquee content.
 * setMarqueeContent measures the main and secondary texts and works out how many repeats of the
 * wider one span the screen diagonal. onMeasure turns that count into a square size. The diagonal
 * is computed in every constructor from the display width and height. Once a message is sent to
 * scrollHandler, it reposts itself every 30 ms.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.core.base.util.DisplayUtils;

/**
 * 跑马灯
 */
public class MarqueeTextView extends AppCompatTextView {
    /**
     * Outline paint, created on first draw and reused afterwards.
     */
    public TextPaint strokePaint;
    public String text;
    public int strokeWidth = 2;
    public int strokeColor = 0x14000000;
    public int horizontalSpace;
    public int verticalSpace;
    public int repeatCount;
    public float textWidth;
    public String subText;
    public float subTextWidth;
    /**
     * Example: a 1080 by 1920 display gives sqrt(1080² + 1920²), about 2203.
     */
    public double screenDiagonal;
    public int scrollSpeed = 10;
    /**
     * Static, so every instance shares the same code.
     */
    public static int messageCode = 888;
    public int startX;
    public int startY;

    public MarqueeTextView(Context context) {
        super(context);
        this.screenDiagonal = Math.sqrt(Math.pow(DisplayUtils.getScreenWidth(getContext()), 2) + Math.pow(DisplayUtils.getScreenHeight(getContext()), 2));
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.screenDiagonal = Math.sqrt(Math.pow(DisplayUtils.getScreenWidth(getContext()), 2) + Math.pow(DisplayUtils.getScreenHeight(getContext()), 2));
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.screenDiagonal = Math.sqrt(Math.pow(DisplayUtils.getScreenWidth(getContext()), 2) + Math.pow(DisplayUtils.getScreenHeight(getContext()), 2));
    }

    public static int getMessageCode() {
        return messageCode;
    }

    private void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    private void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        //先绘制描边
        if (strokePaint == null) {
            strokePaint = new TextPaint();
        }
        TextPaint textPaint = getPaint();

        // Size, typeface, flags and alpha are copied from the view's paint on every draw, so the
        // outline follows text style changes.
        strokePaint.setTextSize(textPaint.getTextSize());

        strokePaint.setTypeface(textPaint.getTypeface());
        strokePaint.setFlags(textPaint.getFlags());
        strokePaint.setAlpha(textPaint.getAlpha());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getStrokeColor());
        strokePaint.setStrokeWidth(getStrokeWidth());

        String text = getText().toString();
        float textLength = strokePaint.measureText(text);
        // The outline is centered horizontally on the view's baseline: a width of 400 and a text
        // length of 300 start it at 50.
        float strLength = (getWidth() - textLength) / 2;
        float y = getBaseline();
        canvas.drawText(text, strLength,
                y, strokePaint);
        // Drawing the outline first lets super draw the filled text on top of it.
        super.onDraw(canvas);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Side length is the repeat count times the wider text plus spacing, rounded up: 8 repeats
        // of 300 with no spacing give 2400, used for both width and height.
        int size = (int) Math.ceil(repeatCount * (Math.max(textWidth, subTextWidth) + horizontalSpace));
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }


    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }


    /**
     * 获得文本的宽度
     */
    public float measureTextWidth(String text) {
        // Single-line width with this view's paint, without wrapping.
        return StaticLayout.getDesiredWidth(text, this.getPaint());
    }

    public void setMarqueeContent(String text, String subText, int startX, int startY) {
        this.text = text;
        this.subText = subText;
        this.startX = startX;
        this.startY = startY;
        // An empty or null text counts as width 0.
        this.textWidth = TextUtils.isEmpty(text) ? 0 : measureTextWidth(text);
        this.subTextWidth = TextUtils.isEmpty(subText) ? 0 : measureTextWidth(subText);
        // The repeats that fit along the diagonal, plus one: a diagonal of 2203 and a widest text
        // of 300 with no spacing give 7 + 1 = 8.
        this.repeatCount = (int) (screenDiagonal / (Math.max(textWidth, subTextWidth) + horizontalSpace)) + 1;
    }


    public Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Each handled message schedules the next one 30 ms later, so one sent message keeps
            // the loop running until the messages are removed.
            sendEmptyMessageDelayed(getMessageCode(), 30);
        }
    };
}
