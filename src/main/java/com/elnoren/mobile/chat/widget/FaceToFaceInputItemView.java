package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.util2.DensityUtils;

/**
 * One digit cell of the face-to-face code input: the digit above a short underline.
 */
public class FaceToFaceInputItemView extends AppCompatTextView {

    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceToFaceInputItemView(Context context) {
        super(context);
        init();
    }

    public FaceToFaceInputItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setColor(0xFF0099FF);
        linePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.0F));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - linePaint.getStrokeWidth() / 2;
        canvas.drawLine(0, y, getWidth(), y, linePaint);
    }
}
