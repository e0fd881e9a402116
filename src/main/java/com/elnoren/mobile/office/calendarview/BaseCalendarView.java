package com.elnoren.mobile.office.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One month page of the calendar: lays the day cells out in rows of seven and lets the subclass
 * draw each cell in three passes, drawDayBackground (background circle), drawSchemeMarks (scheme
 * marks) and drawDayText (day and lunar text). A tap on a cell of the shown month is reported to
 * the listener.
 */
public abstract class BaseCalendarView extends View {
    public final List<CalendarModel> items = new ArrayList<>();
    public int year, month;
    public int itemHeight;
    public OnDayClickListener listener;

    public BaseCalendarView(Context context) {
        super(context);
        // 每行高度 52dp
        itemHeight = (int) (52 * getResources().getDisplayMetrics().density);
    }

    public void setup(int year, int month, List<CalendarModel> days) {
        this.year = year;
        this.month = month;
        items.clear();
        items.addAll(days);
        requestLayout();
        invalidate();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public List<CalendarModel> getItems() {
        return items;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    public int getRowCount() {
        return (items.size() + 6) / 7;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.max(getRowCount(), 1) * itemHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth() / 7;
        int h = itemHeight;
        for (int i = 0; i < items.size(); i++) {
            CalendarModel model = items.get(i);
            int x = (i % 7) * w;
            int y = (i / 7) * h;
            int cx = x + w / 2;
            int cy = y + h / 2;
            drawDayBackground(canvas, model, w, h, cx, cy);
            drawSchemeMarks(canvas, model, x, y, w, h);
            drawDayText(canvas, model, x, y, cx, cy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int w = getWidth() / 7;
            if (w <= 0) {
                return false;
            }
            int col = Math.min((int) (event.getX() / w), 6);
            int row = (int) (event.getY() / itemHeight);
            int index = row * 7 + col;
            if (index >= 0 && index < items.size()) {
                CalendarModel model = items.get(index);
                // 只响应当月日期
                if (model.isCurMonth() && listener != null) {
                    listener.onDayClick(model);
                }
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 绘制选中/今天背景
     */
    public abstract void drawDayBackground(Canvas canvas, CalendarModel theDay, int w, int h, int cx, int cy);

    /**
     * 绘制标记
     */
    public abstract void drawSchemeMarks(Canvas canvas, CalendarModel theDay, int x, int y, int w, int h);

    /**
     * 绘制日期和农历
     */
    public abstract void drawDayText(Canvas canvas, CalendarModel theDay, int x, int y, int cx, int cy);

    public interface OnDayClickListener {
        void onDayClick(CalendarModel model);
    }
}
