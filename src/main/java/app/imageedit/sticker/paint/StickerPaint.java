/*
 * Base for a pair of sticker paints, stroke and fill, which subclasses create in initPaints; the
 * constructor calls initPaints before any subclass field initializers run.
 */
package app.imageedit.sticker.paint;

import android.content.Context;
import android.graphics.Paint;

public abstract class StickerPaint {

    public Paint strokePaint;
    public Paint fillPaint;

    public abstract void initPaints(Context context);

    public StickerPaint(Context context){
        initPaints(context);
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * Example: 50 gives floor(127.5) = 127, and 100 gives 255.
     */
    public int alphaFromPercent(int percent){
        return (int) Math.floor(255 * percent * 1f/100);
    }
}
