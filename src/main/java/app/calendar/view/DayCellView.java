/*
 * Draws one day cell of the calendar grid: a circle behind the date for today or a selected day,
 * optional scheme marks, and the day number with its lunar text below it. Sizes are converted from
 * dp and sp once per view using the display metrics. Text and mark paints come from PaintFactory's
 * single shared Paint, so each must be used before the next factory call; circle paints are built
 * fresh by createPaint.
 */
package app.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.elnoren.mobile.office.calendarview.BaseCalendarView;
import com.elnoren.mobile.office.calendarview.CalendarModel;

public final class DayCellView extends BaseCalendarView {
    /**
     * Dot radius is 2.5 dp; the lunar and sign text sizes are 0.625 of the 12 sp day text, that is
     * 7.5 sp.
     */
    public float signRadius = (float) (2.5 * getResources().getDisplayMetrics().density);
    public float dayTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    public float lunarTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * 0.625f, getResources().getDisplayMetrics());
    public float signTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * 0.625f, getResources().getDisplayMetrics());

    public DayCellView(final Context context) {
        super(context);
    }

    @Override
    public void drawDayBackground(Canvas canvas, CalendarModel theDay, int w, int h, int cx, int cy) {
        // Radius is 38% of the shorter side, e.g. a 100 by 80 cell gives 30.4 px. Today gets a
        // filled circle when selected and an outline otherwise; other days get a filled circle
        // only when selected, and nothing when unselected.
        float r = Math.min(w, h) * 0.38f;
        if (theDay.isToady()) {
            if (theDay.isSelect()) {
                canvas.drawCircle(cx, cy, r, createPaint(PaintFactory.BLUE, true));
            } else {
                canvas.drawCircle(cx, cy, r, createPaint(PaintFactory.BLUE, false));
            }
            return;
        }
        if (theDay.isSelect()) {
            canvas.drawCircle(cx, cy, r, createPaint(PaintFactory.BLUE, true));
        }
    }

    @Override
    public void drawSchemeMarks(Canvas canvas, CalendarModel theDay, int x, int y, int w, int h) {
        CalendarModel.SchemeModel schemeModel = theDay.getSchemeModel();
        if (schemeModel == null)
            return;

        if (schemeModel.isSignSymbol()) {
            Paint paint = PaintFactory.fillPaint(schemeModel.getSignSymbolColor());
            // The dot is centered horizontally at 95% of the cell height, near the bottom edge.
            canvas.drawCircle(x + w * 0.5f, y + h * 0.95f, signRadius, paint);
        }
        if (schemeModel.isSignText()) {
            Paint paint = PaintFactory.fillPaintWithSize(PaintFactory.BLUE, signTextSize);
            paint.setFakeBoldText(true);
            // Moving the baseline down by 30% of the font height keeps the sign text in the
            // top-right area, anchored at 82% of the width and 18% of the height.
            float baseMt = (paint.getFontMetrics().bottom - paint.getFontMetrics().top) * 0.3f;
            canvas.drawText(schemeModel.getSignText(), x + w * 0.82f, y + h * 0.18f + baseMt, paint);
        }
    }

    @Override
    public void drawDayText(Canvas canvas, CalendarModel theDay, int x, int y, int cx, int cy) {
        int textColor;
        // Selected cells use white text over the filled circle; unselected today uses dark text;
        // other unselected days are light gray when in the future or outside the current month.
        if (theDay.isToady()) {
            textColor = theDay.isSelect() ? PaintFactory.WHITE : PaintFactory.DARK_TEXT;
        } else {
            if (!theDay.isSelect()) {
                /*区分当月和非当月日期*/
                if (theDay.isFuture()) {
                    textColor = PaintFactory.LIGHT_GRAY;
                } else if (theDay.isCurMonth()) {
                    textColor = PaintFactory.DARK_TEXT;
                } else {
                    textColor = PaintFactory.LIGHT_GRAY;
                }
            } else {
                textColor = PaintFactory.WHITE;
            }
        }
        final Paint textPaint = PaintFactory.fillPaintWithSize(textColor, dayTextSize);
        // The day number's baseline is raised 8% of its font height above the cell center, and the
        // lunar text baseline sits 90% of its own font height below the center.
        float baseT = (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) * 0.08f;
        canvas.drawText(String.valueOf(theDay.getDay()), cx, cy - baseT, textPaint);

        // This call resets the same shared Paint that textPaint refers to, so the day number must
        // be drawn before it.
        final Paint lunarPaint = PaintFactory.fillPaintWithSize(textColor, lunarTextSize);
        // Alpha is set after fillPaintWithSize because the setColor call inside it replaces alpha
        // with the color's own.
        lunarPaint.setAlpha(155);
        float lunarMt = (lunarPaint.getFontMetrics().bottom - lunarPaint.getFontMetrics().top) * (0.9f);
        canvas.drawText(theDay.getLunar(), cx, cy + lunarMt, lunarPaint);
    }

    /**
     * Builds a new Paint on each call: FILL_AND_STROKE for the selected disc, or a 2 px STROKE
     * outline otherwise.
     */
    private Paint createPaint(int color, boolean isSelect) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(0);
        if (isSelect) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
        }

        return paint;
    }

}
