/*
 * An ImageView that measures itself square and draws its bitmap clipped to a circle. onMeasure
 * stores radius as half the smaller measured side. onDraw then scales a bitmap shader so the
 * bitmap's shorter side spans the diameter and fills a circle centred at (radius, radius). radius
 * is only meaningful after a measure pass, so drawing relies on layout having run.
 */
package com.elnoren.mobile.conferencesw.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {

    public Paint paint;
    public float scale;
    public int radius;
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint = new Paint();
        Drawable drawable = getDrawable();
        if (null != drawable) {

            // Only BitmapDrawable content is supported; the cast throws for any other drawable
            // type.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // Example: with radius 50 and a 200x300 bitmap, scale = 100/200 = 0.5, giving 100x150.
            // The circle covers the top-left 100x100, so the bitmap is cropped from the top rather
            // than centred.
            scale = 2 * radius / (float) Math.min(bitmap.getHeight(), bitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            bitmapShader.setLocalMatrix(matrix);
            paint.setShader(bitmapShader);
            // Padding and scaleType are not consulted; the circle always starts at the view's
            // top-left corner.
            canvas.drawCircle(radius, radius, radius, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: measured 120x80 gives size 80 and radius 40, and the view is forced to 80x80.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        radius = size / 2;

        setMeasuredDimension(size, size);

    }
}
