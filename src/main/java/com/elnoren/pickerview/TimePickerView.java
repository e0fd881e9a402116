package com.elnoren.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.pickerview.lib.WheelView;

import app.core.widget.picker.BasePickerView;
import app.core.widget.picker.WheelTime;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time wheels in a dialog with cancel and submit buttons. Type picks the wheels shown;
 * submit hands the chosen time, kept inside the range, to the listener.
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH, YEAR_MONTH_DAY_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /**
     * Told the new index of the first (year), second (month) or third (day) wheel on each change.
     */
    public interface OnWheelChangedListener {
        void onFirstWheelChanged(int index);

        void onSecondWheelChanged(int index);

        void onThirdWheelChanged(int index);
    }

    public final Builder builder;
    public AlertDialog dialog;
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public WheelView hourWheel;
    public WheelView minuteWheel;
    public WheelView secondWheel;

    public TimePickerView(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void show() {
        Context context = builder.context;
        Calendar date = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        Type type = builder.type;
        boolean showYear = type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.YEAR_MONTH
                || type == Type.YEAR_MONTH_DAY_HOUR_MIN;
        boolean showMonth = type != Type.HOURS_MINS;
        boolean showDay = showMonth && type != Type.YEAR_MONTH;
        boolean showTime = builder.timeWheelEnabled && (type == Type.ALL || type == Type.HOURS_MINS
                || type == Type.MONTH_DAY_HOUR_MIN || type == Type.YEAR_MONTH_DAY_HOUR_MIN);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(builder.gravity);
        int startYear = builder.startDate != null ? builder.startDate.get(Calendar.YEAR) : 1900;
        int endYear = builder.endDate != null ? builder.endDate.get(Calendar.YEAR) : 2100;
        yearWheel = addWheel(wheels, showYear, startYear, Math.max(startYear, endYear), date.get(Calendar.YEAR));
        monthWheel = addWheel(wheels, showMonth, 1, 12, date.get(Calendar.MONTH) + 1);
        dayWheel = addWheel(wheels, showDay, 1, date.getActualMaximum(Calendar.DAY_OF_MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        hourWheel = addWheel(wheels, showTime, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        minuteWheel = addWheel(wheels, showTime, 0, 59, date.get(Calendar.MINUTE));
        secondWheel = addWheel(wheels, showTime && type == Type.ALL, 0, 59, date.get(Calendar.SECOND));
        // The day wheel follows the length of the chosen month.
        NumberPickerDays days = new NumberPickerDays();
        yearWheel.setOnValueChangedListener(days);
        monthWheel.setOnValueChangedListener(days);
        dayWheel.setOnValueChangedListener(days);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setView(wheels)
                .setCancelable(builder.cancelable)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (builder.listener != null) {
                        builder.listener.onTimeSelect(getSelectedDate(date), wheels);
                    }
                });
        if (builder.titleText != null) {
            TextView title = new TextView(context);
            title.setText(builder.titleText);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 24, 0, 24);
            if (builder.titleColor != 0) {
                title.setTextColor(builder.titleColor);
            }
            dialogBuilder.setCustomTitle(title);
        }
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        dialog.setOnDismissListener(d -> notifyDismiss());
        dialog.show();
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (cancel != null && builder.cancelColor != 0) {
            cancel.setTextColor(builder.cancelColor);
        }
        if (submit != null && builder.submitColor != 0) {
            submit.setTextColor(builder.submitColor);
        }
    }

    private WheelView addWheel(LinearLayout parent, boolean shown, int min, int max, int value) {
        WheelView wheel = new WheelView(builder.context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(value, max)));
        wheel.setCyclic(builder.cyclic);
        wheel.setOnScrollListener(builder.scrollListener);
        if (shown) {
            parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return wheel;
    }

    /**
     * The shown wheels over the initial date; the result is kept between the range's ends.
     */
    public Date getSelectedDate(Calendar initial) {
        Calendar calendar = (Calendar) initial.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, yearWheel.getValue());
        calendar.set(Calendar.MONTH, monthWheel.getValue() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayWheel.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        calendar.set(Calendar.HOUR_OF_DAY, hourWheel.getValue());
        calendar.set(Calendar.MINUTE, minuteWheel.getValue());
        calendar.set(Calendar.SECOND, secondWheel.getValue());
        if (builder.startDate != null && calendar.before(builder.startDate)) {
            return builder.startDate.getTime();
        }
        if (builder.endDate != null && calendar.after(builder.endDate)) {
            return builder.endDate.getTime();
        }
        return calendar.getTime();
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the day wheel's last day to the length of the chosen year and month.
     */
    private class NumberPickerDays implements android.widget.NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
            dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            // This replaces the wheel's own change listener, so the scroll listener is told here.
            if (builder.scrollListener != null) {
                builder.scrollListener.onScrollChanged(newVal - picker.getMinValue());
            }
            if (builder.wheelChangedListener != null) {
                if (picker == yearWheel) {
                    builder.wheelChangedListener.onFirstWheelChanged(newVal - picker.getMinValue());
                } else if (picker == monthWheel) {
                    builder.wheelChangedListener.onSecondWheelChanged(newVal - picker.getMinValue());
                } else {
                    builder.wheelChangedListener.onThirdWheelChanged(newVal - picker.getMinValue());
                }
            }
        }
    }

    public static class Builder {
        public final Context context;
        public final OnTimeSelectListener listener;
        public Type type = Type.ALL;
        public Calendar date;
        public Calendar startDate;
        public Calendar endDate;
        public boolean cyclic;
        public boolean cancelable = true;
        public boolean outSideCancelable = true;
        public boolean isDialog;
        public boolean centerLabel = true;
        public boolean timeWheelEnabled = true;
        public boolean defaultSelected = true;
        public int gravity = Gravity.CENTER;
        public String titleText;
        public int titleColor;
        public int submitColor;
        public int cancelColor;
        public WheelView.OnScrollListener scrollListener;
        public OnWheelChangedListener wheelChangedListener;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * Either end may be null for no limit on that side.
         */
        public Builder setRangeDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setDateRange(Calendar startDate, Calendar endDate) {
            return setRangeDate(startDate, endDate);
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public Builder setDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        public Builder setCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setTimeWheelEnabled(boolean timeWheelEnabled) {
            this.timeWheelEnabled = timeWheelEnabled;
            return this;
        }

        public Builder setDefaultSelected(boolean defaultSelected) {
            this.defaultSelected = defaultSelected;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setOnScrollListener(WheelView.OnScrollListener scrollListener) {
            this.scrollListener = scrollListener;
            return this;
        }

        public Builder setOnWheelChangedListener(OnWheelChangedListener wheelChangedListener) {
            this.wheelChangedListener = wheelChangedListener;
            return this;
        }

        /**
         * The year, month and day wheel changes, told as the first, second and third wheel.
         */
        public Builder setOnWheelSelectedListener(final WheelTime.OnWheelSelectedListener selectedListener) {
            this.wheelChangedListener = new OnWheelChangedListener() {
                @Override
                public void onFirstWheelChanged(int index) {
                    selectedListener.onYearSelected(index);
                }

                @Override
                public void onSecondWheelChanged(int index) {
                    selectedListener.onMonthSelected(index);
                }

                @Override
                public void onThirdWheelChanged(int index) {
                    selectedListener.onDaySelected(index);
                }
            };
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
