/*
 * Supplies the paints for a bordered sticker: a plain anti-aliased fill paint and a white 1.5dp
 * stroke with a soft dark shadow, both built once through the base constructor.
 */
package app.imageedit.sticker.paint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import app.core.base.util.DisplayUtils;

public class BorderPaint extends StickerPaint {

    public BorderPaint(Context context) {
        super(context);
    }

    @Override
    public void initPaints(Context context) {
        //背景绘制
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setShadowLayer(6f, 1, 1, Color.parseColor("#40000000"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1.5f));
    }

    public void setFillAlpha(int alpha){
        // Alpha is given as a percentage and converted to 0–255, e.g. 40 becomes 102.
        fillPaint.setAlpha(alphaFromPercent(alpha));
    }
}
