/*
 * A date row that shows a chosen day and opens a year-month-day wheel picker when its text is
 * tapped. selectedDate starts at construction time and is replaced by each pick. After a pick the
 * label shows the R.string.ds_select_time template for today, or a weekday plus the date for any
 * other day, and then the listener receives the picked date.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.TimePickerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.punch.quick.TimeUtils;
import app.punch.quick.WeekUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择器
 */
@NBSInstrumented
public class DateSelectLayout extends LinearLayout implements View.OnClickListener {

    public TextView dateText;
    public Date selectedDate;
    public OnDateSelectListener listener;

    public DateSelectLayout(Context context) {
        this(context, null);
    }

    public DateSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.item_date_select, this);
        setGravity(Gravity.CENTER_VERTICAL);
        dateText = (TextView) findViewById(R.id.chooseDateTv);
        dateText.setOnClickListener(this);
        selectedDate = new Date();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == dateText) {
            showDatePicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void showDatePicker() {
        // The upper bound is today, taken from a fresh Calendar whose time of day is left as now.
        // The lower bound is a fixed day, so no day later than today can be picked.
        Calendar curCalendar = Calendar.getInstance();
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.set(2015, 7, 8);
        // The picker opens on today every time, not on selectedDate.
        new TimePickerView
                .Builder(getContext(), (date, v) -> {
                    selectedDate = date;
                    // The label is updated before the listener runs, so a listener that reads
                    // getSelectDate already sees the new choice.
                    if (TimeUtils.isToday(date.getTime())) {
                        refreshDateText();
                    } else setText(date);
                    if (listener != null) listener.onDateSelected(date);
                })
                .setCyclic(true)
                .setRangeDate(minCalendar, maxCalendar) // 最小、最大日期
                .setDate(curCalendar) // 默认选中日期
                .setTimeWheelEnabled(false)
                .setCyclic(false)
                .setDefaultSelected(false)
                .setGravity(Gravity.CENTER)
                .setTitleText(getResources().getString(R.string.choose_date))
                .setTitleColor(getResources().getColor(R.color.color_333333))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setOnWheelChangedListener(new TimePickerView.OnWheelChangedListener() {
                    @Override
                    public void onFirstWheelChanged(int i) {

                    }

                    @Override
                    public void onSecondWheelChanged(int i) {

                    }

                    @Override
                    public void onThirdWheelChanged(int i) {

                    }
                })
                .build()
                .show();
    }

    public void setText(Date date) {
        String dateStr = formatDate(date);
        // The local dateText holds the weekday name and shadows the field, hence this.dateText
        // below. The weekday comes from WeekUtils given TimeUtils' string for the same instant.
        // The final label is the weekday, a space, then the date.
        String dateText = WeekUtils.getWeekDay(TimeUtils.formatDate(date.getTime()));
        this.dateText.setText(String.format(Locale.getDefault(), "%s %s", dateText, dateStr));
    }

    private String formatDate(Date date) {
        // The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
        // dots, using the default locale. A new formatter is built on every call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(date);
    }

    public void setDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public interface OnDateSelectListener {
        void onDateSelected(Date time);
    }

    public void refreshDateText() {
        String dateStr = formatDate(selectedDate);
        // DSHeaderView.refreshDate also calls this. Unlike setText, it adds no weekday.
        dateText.setText(String.format(getResources().getString(R.string.ds_select_time), dateStr));
    }

    public Date getSelectDate() {
        // This returns the stored Date object itself, so a caller that mutates it changes this
        // layout's state.
        return selectedDate;
    }

}
