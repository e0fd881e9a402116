package com.elnoren.mobile.office.calendarview;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.calendar.view.CalendarSnapLayoutManager;
import app.calendar.view.DayCellView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打卡记录月历：按月翻页，日期下显示农历，按 yyyy-MM-dd 显示每天的打卡结果标记。
 * Months passed in and reported are 1 to 12.
 */
public class CalendarPunchView extends FrameLayout implements CalendarSnapLayoutManager.OnCalendarSnapListener, BaseCalendarView.OnDayClickListener {
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    public RecyclerView recyclerView;
    public CalendarSnapLayoutManager layoutManager;
    public MonthAdapter adapter;
    public OnCalendarChangeListener listener;
    public final Map<String, CalendarModel.SchemeModel> schemeMap = new HashMap<>();
    public int minYear = 2015, minMonth = 1, maxYear = 2030, maxMonth = 12;
    public int selectYear, selectMonth, selectDay;
    public int shownYear, shownMonth;

    public CalendarPunchView(Context context) {
        this(context, null);
    }

    public CalendarPunchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new CalendarSnapLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setListener(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MonthAdapter();
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Calendar today = Calendar.getInstance();
        selectYear = today.get(Calendar.YEAR);
        selectMonth = today.get(Calendar.MONTH) + 1;
        selectDay = today.get(Calendar.DAY_OF_MONTH);
        shownYear = selectYear;
        shownMonth = selectMonth;
    }

    public void setOnCalendarChangeListener(OnCalendarChangeListener listener) {
        this.listener = listener;
    }

    public void setRange(int minYear, int minMonth, int maxYear, int maxMonth) {
        this.minYear = minYear;
        this.minMonth = Math.max(minMonth, 1);
        this.maxYear = maxYear;
        this.maxMonth = Math.max(maxMonth, 1);
        adapter.notifyDataSetChanged();
        scrollToMonth(shownYear, shownMonth);
    }

    /**
     * Selects the day of the given time and shows its month.
     */
    public void setDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        select(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void selectToday() {
        Calendar today = Calendar.getInstance();
        select(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    public void selectDate(int year, int month, int day, List<CalendarModel.SchemeModel> schemes) {
        putSchemes(schemes);
        select(year, month, day);
    }

    private void select(int year, int month, int day) {
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        adapter.notifyDataSetChanged();
        scrollToMonth(year, month);
    }

    public long getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selectYear, selectMonth - 1, selectDay);
        return calendar.getTimeInMillis();
    }

    public void setSchemes(List<CalendarModel.SchemeModel> schemes) {
        putSchemes(schemes);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the marks of one month; null or an empty list clears them.
     */
    public void setMonthSchemes(int year, int month, List<CalendarModel.SchemeModel> schemes) {
        String prefix = String.format(java.util.Locale.US, "%04d-%02d-", year, month);
        List<String> keys = new ArrayList<>(schemeMap.keySet());
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                schemeMap.remove(key);
            }
        }
        putSchemes(schemes);
        adapter.notifyDataSetChanged();
    }

    private void putSchemes(List<CalendarModel.SchemeModel> schemes) {
        if (schemes == null) {
            return;
        }
        for (CalendarModel.SchemeModel scheme : schemes) {
            if (scheme != null && scheme.getKey() != null) {
                schemeMap.put(scheme.getKey(), scheme);
            }
        }
    }

    private void scrollToMonth(int year, int month) {
        int position = (year - minYear) * 12 + (month - minMonth);
        if (position >= 0 && position < adapter.getItemCount()) {
            shownYear = year;
            shownMonth = month;
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Day models of one month, from the Sunday of its first week to the Saturday of its last.
     */
    public List<CalendarModel> buildMonth(int year, int month) {
        List<CalendarModel> days = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        int ty = today.get(Calendar.YEAR), tm = today.get(Calendar.MONTH) + 1, td = today.get(Calendar.DAY_OF_MONTH);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int lead = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int count = lead + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int cells = ((count + 6) / 7) * 7;
        calendar.add(Calendar.DAY_OF_MONTH, -lead);
        ChineseCalendar lunar = new ChineseCalendar();
        for (int i = 0; i < cells; i++) {
            CalendarModel model = new CalendarModel();
            model.year = calendar.get(Calendar.YEAR);
            model.month = calendar.get(Calendar.MONTH) + 1;
            model.day = calendar.get(Calendar.DAY_OF_MONTH);
            model.curMonth = model.month == month;
            model.toady = model.year == ty && model.month == tm && model.day == td;
            model.future = compare(model.year, model.month, model.day, ty, tm, td) > 0;
            model.select = model.curMonth && model.year == selectYear && model.month == selectMonth && model.day == selectDay;
            model.schemeModel = schemeMap.get(model.getKey());
            lunar.setTimeInMillis(calendar.getTimeInMillis());
            model.lunar = lunarText(lunar.get(ChineseCalendar.MONTH), lunar.get(ChineseCalendar.DAY_OF_MONTH));
            days.add(model);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static int compare(int y1, int m1, int d1, int y2, int m2, int d2) {
        return Integer.compare(y1 * 10000 + m1 * 100 + d1, y2 * 10000 + m2 * 100 + d2);
    }

    /**
     * 初一显示月份，其余显示 初二..三十
     */
    private static String lunarText(int month, int day) {
        if (day == 1) {
            return LUNAR_MONTHS[month % 12];
        }
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        String[] tens = {"初", "十", "廿"};
        return tens[(day - 1) / 10] + LUNAR_DIGITS[(day - 1) % 10];
    }

    @Override
    public void onCalendarSnapped(BaseCalendarView item, int itemCounts, int pos, boolean isAtStart, boolean isAtEnd) {
        shownYear = item.getYear();
        shownMonth = item.getMonth();
        if (listener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(shownYear, shownMonth - 1, 1);
            listener.onDateChanged(shownYear, shownMonth, 1, calendar.get(Calendar.DAY_OF_WEEK), false, false);
        }
    }

    @Override
    public void onDayClick(CalendarModel model) {
        if (listener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(model.getYear(), model.getMonth() - 1, model.getDay());
            listener.onDateChanged(model.getYear(), model.getMonth(), model.getDay(), calendar.get(Calendar.DAY_OF_WEEK), true, true);
        }
    }

    public class MonthAdapter extends RecyclerView.Adapter<MonthHolder> {
        @NonNull
        @Override
        public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            DayCellView view = new DayCellView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            view.setOnDayClickListener(CalendarPunchView.this);
            return new MonthHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
            int index = minMonth - 1 + position;
            int year = minYear + index / 12;
            int month = index % 12 + 1;
            ((BaseCalendarView) holder.itemView).setup(year, month, buildMonth(year, month));
        }

        @Override
        public int getItemCount() {
            return Math.max((maxYear - minYear) * 12 + (maxMonth - minMonth) + 1, 0);
        }
    }

    public static class MonthHolder extends RecyclerView.ViewHolder {
        public MonthHolder(BaseCalendarView itemView) {
            super(itemView);
        }
    }

    public interface OnCalendarChangeListener {
        void onDateChanged(int year, int month, int day, int dayOfWeek, boolean userTriggered, boolean ensureSync);
    }
}
