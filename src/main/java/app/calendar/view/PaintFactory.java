/*
 * Holds the calendar's ARGB color constants and hands out preconfigured paints. Every factory
 * method resets and returns the same static sharedPaint with anti-aliasing, round joins and caps,
 * and centered text. A Paint obtained earlier therefore changes under its holder on the next call,
 * so callers must finish drawing with one result before requesting another.
 */
package app.calendar.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;

public class PaintFactory {
    public static final int TRANSPARENT = 0x00000000;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int DARK_TEXT;
    public static final int BLUE;
    public static final int LIGHT_GRAY;
    public static final int ORANGE;

    static {
        DARK_TEXT = Color.parseColor("#333333");
        BLUE = Color.parseColor("#0099ff");
        LIGHT_GRAY = Color.parseColor("#cccccc");
        ORANGE = Color.parseColor("#f7a923");
    }

    public static final Paint sharedPaint = new Paint();

    public static Paint fillPaint(@ColorInt int color) {
        Paint paint = sharedPaint;
        // reset() returns the paint to its defaults, dropping the style, alpha, text size and any
        // fake-bold flag left by a previous caller (DayCellView sets fake bold on a returned
        // paint).
        paint.clearShadowLayer();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        // These paints carry text size 0; fillPaintWithSize is the variant that sets a text size.
        paint.setTextSize(0);
        paint.setTextSize(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    public static Paint strokePaint(@ColorInt int color) {
        Paint paint = sharedPaint;
        paint.clearShadowLayer();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(0);
        paint.setTextSize(0);
        // Outline only: drawn shapes get an edge but no fill.
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public static Paint opaqueFillPaint(@ColorInt int color) {
        Paint paint = sharedPaint;
        paint.clearShadowLayer();
        paint.reset();
        paint.setAntiAlias(true);
        // setColor below replaces this alpha with the alpha byte of the given color.
        paint.setAlpha(0xFF);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }


    public static Paint fillPaintWithSize(@ColorInt int color, float size) {
        Paint paint = sharedPaint;
        paint.clearShadowLayer();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha(0xFF);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }
}
