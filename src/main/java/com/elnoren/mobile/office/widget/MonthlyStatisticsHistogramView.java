package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 月统计柱状图：one bar per day of the month ("x_position" 1-based day, "value" count), with the
 * y axis labels put into the header's y axis layout.
 */
public class MonthlyStatisticsHistogramView extends View {
    private static final int Y_STEPS = 4;
    private final List<HashMap<String, Object>> items = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemWidth;
    private final float barWidth;
    private final float textHeight;
    private int maxValue = Y_STEPS;
    private MSHorizontalScrollView scrollView;
    private boolean currentMonth;

    public MonthlyStatisticsHistogramView(Context context) {
        this(context, null);
    }

    public MonthlyStatisticsHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemWidth = dp(32);
        barWidth = dp(12);
        textHeight = dp(20);
        barPaint.setColor(0xFF0099FF);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * In the current month the scroll view is moved so today's bar shows; otherwise to the first day.
     */
    public void bindScrollView(MSHorizontalScrollView scrollView, boolean isCurrentMonth) {
        this.scrollView = scrollView;
        this.currentMonth = isCurrentMonth;
    }

    public void setData(List<HashMap<String, Object>> dayItems, LinearLayout yAxisTextLayout, LinearLayout yAxisParent) {
        items.clear();
        items.addAll(dayItems);
        int max = 0;
        for (HashMap<String, Object> item : items) {
            max = Math.max(max, ((Number) item.get("value")).intValue());
        }
        // The axis top is the smallest multiple of Y_STEPS at or above the largest count.
        maxValue = Math.max(Y_STEPS, (max + Y_STEPS - 1) / Y_STEPS * Y_STEPS);
        if (yAxisTextLayout != null) {
            yAxisTextLayout.removeAllViews();
            yAxisTextLayout.setOrientation(LinearLayout.VERTICAL);
            for (int i = Y_STEPS; i >= 0; i--) {
                TextView label = new TextView(getContext());
                label.setText(String.valueOf(maxValue / Y_STEPS * i));
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                label.setGravity(Gravity.END);
                yAxisTextLayout.addView(label, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
            }
        }
        if (yAxisParent != null) {
            yAxisParent.setVisibility(VISIBLE);
        }
        requestLayout();
        invalidate();
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int x = 0;
                    if (currentMonth) {
                        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        x = (int) (today * itemWidth) - scrollView.getWidth() / 2;
                    }
                    scrollView.scrollTo(Math.max(0, x), 0);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (items.size() * itemWidth) + getPaddingLeft() + getPaddingRight();
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) dp(160);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float chartHeight = getHeight() - textHeight;
        for (int i = 0; i < items.size(); i++) {
            HashMap<String, Object> item = items.get(i);
            int value = ((Number) item.get("value")).intValue();
            float centerX = getPaddingLeft() + i * itemWidth + itemWidth / 2;
            float top = chartHeight - chartHeight * value / maxValue;
            canvas.drawRect(centerX - barWidth / 2, top, centerX + barWidth / 2, chartHeight, barPaint);
            canvas.drawText(String.valueOf(item.get("x_position")), centerX, getHeight() - textHeight / 4, textPaint);
        }
    }
}
