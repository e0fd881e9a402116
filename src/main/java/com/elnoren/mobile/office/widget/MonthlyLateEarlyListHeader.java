package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Header of the monthly late or early-leave list: the month in place of the day, then the same
 * coloured count and error/empty panel as the daily header.
 */
public class MonthlyLateEarlyListHeader extends LateEarlyHeaderView {

    public MonthlyLateEarlyListHeader(Context context) {
        super(context);
    }

    public MonthlyLateEarlyListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthlyLateEarlyListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MonthlyLateEarlyListHeader setMonth(String month) {
        setDate(month);
        return this;
    }
}
