/*
 * A monthly statistics header that keeps a selected year and month, lets the user step a month
 * back or forward or jump to the current one, and feeds per-day counts into a scrollable
 * histogram. updateMonth handles every month change: it recomputes the month's start time and day
 * count, hides the next-month control on the current month, notifies the OnDateChangedListener,
 * and resets the chart to zeros with setCounts(null). Callers later pass loaded CountDateBean
 * lists to setCounts, which places each date's count on its day of the month. Department id, list
 * and selection listener are forwarded to the embedded DepartmentSelectLayout.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.CountDateBean;
import com.elnoren.mobile.office.bean.DepartmentBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.device.DateUtils2;
import app.punch.quick.TimeUtils;
import app.image3.CollectionUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@NBSInstrumented
public class MSHeaderView extends LinearLayout implements View.OnClickListener {

    public boolean isCurrentMonth;
    public OnDateChangedListener dateChangeListener;
    public DepartmentSelectLayout departmentSelectLayout;
    public int year;
    public int month;
    public int daysInMonth;
    public LinearLayout yAxisTextLayout;
    public LinearLayout yAxisParent;
    public MonthlyStatisticsHistogramView histogramView;
    public MSHorizontalScrollView histogramScrollView;
    public TextView currentDateText;
    public TextView nextDateText;
    public TextView preDateText;
    public ImageView ivMaskRight;
    public long dateTime;
    public int departmentID;
    /**
     * The same list is cleared and refilled by each setCounts, one map per day with "x_position"
     * (day, from 1) and "value" (count).
     */
    public final ArrayList<HashMap<String, Object>> dayItems = new ArrayList();

    public MSHeaderView(Context context) {
        this(context, null);
    }

    public MSHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_monthly_statistics_header, this);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ivMaskRight = findViewById(R.id.ivMaskRight);
        nextDateText = findViewById(R.id.nextDateTv);
        currentDateText = findViewById(R.id.currentDateTv);
        preDateText = findViewById(R.id.preDateTv);
        yAxisParent = findViewById(R.id.yAxisParent);
        yAxisTextLayout = findViewById(R.id.yAxisTextLayout);
        histogramScrollView = findViewById(R.id.histogramScrollView);
        histogramView = findViewById(R.id.monthly_statistics_histogram_view);
        departmentSelectLayout = findViewById(R.id.departSelectLayout);

        nextDateText.setOnClickListener(this);
        currentDateText.setOnClickListener(this);
        preDateText.setOnClickListener(this);

        // Runs in the constructor before any date listener can be set, so the first month shown is
        // not reported.
        updateMonth(true, false);
    }

    public MSHeaderView setDepartmentID(int id) {
        this.departmentID = id;
        this.departmentSelectLayout.setDepartmentID(departmentID);
        return this;
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getDepartmentID() {
        return departmentID;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == currentDateText) {
            updateMonth(true, false);
        } else if (v == preDateText) {
            updateMonth(false, false);
        } else if (v == nextDateText) {
            updateMonth(false, true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void updateMonth(boolean isCurrentMonth, boolean isFuture) {
        // month is kept 1-based here, while CalendarDay.from takes a 0-based month, hence month -
        // 1 below (month 3 becomes 2).
        if (isCurrentMonth) {
            month = DateUtils2.getCurrentMonth();
            year = DateUtils2.getCurrentYear();
        } else {
            shiftMonth(isFuture);
        }
        CalendarDay calendarDay = CalendarDay.from(year, month - 1, 1);
        // getMonth() is 0-based, so adding 1 brings it back to the 1-based form used in the
        // comparison.
        this.isCurrentMonth = calendarDay.getMonth() + 1 == DateUtils2.getCurrentMonth() && year == DateUtils2.getCurrentYear();
        // Only the next control is hidden; shiftMonth itself has no upper limit.
        if (this.isCurrentMonth) {
            setNextButtonVisibility(GONE);
        } else {
            setNextButtonVisibility(VISIBLE);
        }
        currentDateText.setText(TimeUtils.formatChineseYearMonth(calendarDay.getDate().getTime()));
        preDateText.setText(TimeUtils.formatPreviousMonth(getContext(), calendarDay));
        nextDateText.setText(TimeUtils.formatNextMonth(getContext(), calendarDay));
        dateTime = calendarDay.getDate().getTime();
        // Sets how many day slots setCounts builds, e.g. 29 for a leap-year February.
        daysInMonth = calendarDay.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dateChangeListener != null) {
            dateChangeListener.onDateChanged(dateTime);
        }
        // Clears the chart to zeros for the new month until the caller supplies counts.
        this.setCounts(null);
    }

    private void setNextButtonVisibility(int visibility) {
        nextDateText.setVisibility(visibility);
        ivMaskRight.setVisibility(visibility);
    }

    /**
     * Returns the third dash-separated piece as a number, e.g. a string ending "-07" gives 7. An
     * empty string gives -1, which matches no day. Fewer than three pieces or a non-numeric piece
     * throws.
     */
    public int parseDay(String dateString) {
        if (StringUtils3.isEmpty(dateString)) return -1;
        String[] split = dateString.split("-");
        return Integer.parseInt(split[2]);
    }

    private void shiftMonth(boolean isForward) {
        if (isForward) {
            // Wraps across years: stepping forward from 12 gives month 1 of the next year, and
            // stepping back from 1 gives month 12 of the previous year.
            if ((month + 1) > 12) {
                month = 1;
                year += 1;
            } else {
                month += 1;
            }
        } else {
            if ((month - 1) <= 0) {
                month = 12;
                year -= 1;
            } else {
                month -= 1;
            }
        }
    }

    public MSHeaderView setOnDateChangedListener(OnDateChangedListener listener) {
        this.dateChangeListener = listener;
        return this;
    }

    public MSHeaderView setDepartments(List<DepartmentBean> departments) {
        // Setting departments also makes the selector visible; hideDepartmentSelect hides it
        // again.
        departmentSelectLayout.setDepartments(departments).setVisibility(View.VISIBLE);
        return this;
    }

    public void hideDepartmentSelect() {
        departmentSelectLayout.setVisibility(View.GONE);
    }

    public MSHeaderView setOnDepartmentSelectListener(DepartmentSelectLayout.OnDepartmentSelectListener listener) {
        departmentSelectLayout.setOnDepartmentSelectListener(listener);
        return this;
    }

    public interface OnDateChangedListener {
        void onDateChanged(long currentTimeMills);
    }

    public void setCounts(List<CountDateBean> beans) {
        dayItems.clear();
        // Every day gets a zero entry first, so days with no bean still show 0.
        for (int i = 0; i < daysInMonth; i++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("x_position", i + 1);
            hashMap.put("value", 0);
            dayItems.add(hashMap);
        }

        if (!CollectionUtils.isEmpty(beans)) {
            for (int i = 0; i < beans.size(); i++) {
                CountDateBean bean = beans.get(i);
                int day = parseDay(bean.getDate());
                int count = bean.getCount();
                // A day of -1 or beyond daysInMonth matches no slot and is dropped. For a repeated
                // date the later bean wins. Day 5 with count 3 sets slot 4 to 3.
                for (int j = 0; j < daysInMonth; j++) {
                    if (day == j + 1) {
                        dayItems.get(j).put("value", count);
                    }
                }
            }
        }
        // isCurrentMonth from the last updateMonth is passed on each time the counts change.
        histogramView.bindScrollView(histogramScrollView, isCurrentMonth);


        // The field list itself is handed over, and the next setCounts clears and refills that
        // same list.
        histogramView.setData(dayItems, yAxisTextLayout, yAxisParent);
    }
}
