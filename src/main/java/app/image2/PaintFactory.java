package app.image2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Paints of the image editor's views.
 */
public class PaintFactory {

    /**
     * The dimming paint drawn over the image outside the crop window: half-transparent black.
     */
    public static Paint createPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#B0000000"));
        return paint;
    }
}
