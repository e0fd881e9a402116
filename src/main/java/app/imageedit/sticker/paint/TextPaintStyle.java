/*
 * Builds the paints for text stickers: the same white shadowed stroke as the border style, and a
 * TextPaint fill whose typeface, color, alpha and size the setters below change.
 */
package app.imageedit.sticker.paint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.core.base.util.DisplayUtils;

public class TextPaintStyle extends StickerPaint{

    public TextPaintStyle(Context context) {
        super(context);
    }

    @Override
    public void initPaints(Context context) {
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setShadowLayer(6f, 1, 1, Color.parseColor("#40000000"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1.5f));


        fillPaint = new TextPaint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setAntiAlias(true);
        if (fillPaint instanceof TextPaint){
            TextPaint textPaint = (TextPaint) fillPaint;
            // Density is copied from the display metrics so the TextPaint matches the screen.
            textPaint.density = context.getResources().getDisplayMetrics().density;
        }
        // Left alignment is set last and replaces the center alignment set above; text is then
        // positioned by its left edge.
        fillPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setTypeface(Typeface typeface){
        fillPaint.setTypeface(typeface);
    }

    public void setTextColor(String color,int alpha){
        // The alpha is set after the color because setColor replaces the alpha with the color's
        // own; parseColor throws IllegalArgumentException for a malformed string.
        fillPaint.setColor(Color.parseColor(color));
        fillPaint.setAlpha(alphaFromPercent(alpha));
    }

    public void setTextSize(float size){
        fillPaint.setTextSize(size);
    }
}
