package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button that draws its button drawable centred in the view instead of at the left.
 */
public class RadioButtonCenter extends RadioButton {

    public Drawable centerDrawable;

    public RadioButtonCenter(Context context) {
        super(context);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the left button drawable with one drawn in the centre; its state follows checked.
     */
    public void setCenterDrawable(Drawable drawable) {
        setButtonDrawable(null);
        centerDrawable = drawable;
        if (drawable != null) {
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (centerDrawable != null) {
            centerDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerDrawable != null) {
            int w = centerDrawable.getIntrinsicWidth();
            int h = centerDrawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                w = getWidth();
                h = getHeight();
            }
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            centerDrawable.setBounds(left, top, left + w, top + h);
            centerDrawable.draw(canvas);
        }
    }
}
