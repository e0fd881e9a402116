/*
 * A 44 dp row of five counters (leave, overtime, going out, late, leaving early) whose cells open
 * detail screens when tapped. Callers push numbers through the setters and set date and
 * departmentID, and onClick reads both fields at tap time to build the screen's parameters. Leave,
 * out and overtime open SpecificDailyStatisticsActivity with a StatisticsParams of type 1, 2 or 3.
 * Late and leaving early open LateEarlyListActivity with an ASLateEarlyParams. Both screens
 * receive their parameters under the extra key "params".
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.attendance.statistics.LateEarlyListActivity;
import com.elnoren.mobile.office.attendance.statistics.SpecificDailyStatisticsActivity;
import com.elnoren.mobile.office.bean.ASLateEarlyParams;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Date;

@NBSInstrumented
public class LeaveOverTimeLayout extends LinearLayout implements View.OnClickListener {

    public TextView leaveNumberText;
    public TextView overTimeNumberText;
    public TextView outNumberText;
    public TextView lateNumberText;
    public TextView leaveEarlyNumberText;
    public LinearLayout outLayout;
    public LinearLayout leaveLayout;
    public LinearLayout overTimeLayout;
    public LinearLayout lateLayout;
    public LinearLayout leaveEarlyLayout;

    /**
     * Defaults to the moment the view was built, so a tap before setCurrentDate queries that time;
     * departmentID likewise defaults to 0.
     */
    public Date date = new Date();
    public int departmentID;

    public LeaveOverTimeLayout(Context context) {
        this(context, null);
    }

    public LeaveOverTimeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveOverTimeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_leave_overtime, this);


        leaveNumberText = (TextView) findViewById(R.id.leaveNumberTv);
        overTimeNumberText = findViewById(R.id.overTimeNumberTv);

        // Height is 44 dp turned into pixels through the screen density and truncated by the cast,
        // e.g. density 3.0 gives 132 px.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * getContext().getResources().getDisplayMetrics().density));
        setLayoutParams(lp);

        outNumberText = (TextView) findViewById(R.id.goOutNumberTv);
        lateNumberText = findViewById(R.id.lateNumberTv);
        leaveEarlyNumberText = findViewById(R.id.leaveEarlyNumberTv);

        outLayout = findViewById(R.id.outLayout);
        leaveLayout = findViewById(R.id.leaveLayout);
        overTimeLayout = findViewById(R.id.overTimeLayout);
        lateLayout = findViewById(R.id.lateLayout);
        leaveEarlyLayout = findViewById(R.id.leaveEarlyLayout);

        // All five cells share this one listener; onClick tells them apart by comparing the
        // clicked view's reference.
        overTimeLayout.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        leaveLayout.setOnClickListener(this);
        lateLayout.setOnClickListener(this);
        leaveEarlyLayout.setOnClickListener(this);
    }

    public LeaveOverTimeLayout setLateNumber(int number) {
        lateNumberText.setText(String.valueOf(number));
        return this;
    }

    public LeaveOverTimeLayout setLeaveEarlyNumber(int number) {
        leaveEarlyNumberText.setText(String.valueOf(number));
        return this;
    }

    /**
     * Unlike the other number setters this one returns void, so it cannot sit inside a setter
     * chain.
     */
    public void setOutNumber(int number) {
        outNumberText.setText(String.valueOf(number));
    }

    public LeaveOverTimeLayout setLeaveNumber(int number) {
        leaveNumberText.setText(String.valueOf(number));
        return this;
    }

    public LeaveOverTimeLayout setOverTimeNumber(int number) {
        overTimeNumberText.setText(String.valueOf(number));
        return this;
    }

    public long getDateTime() {
        return date.getTime();
    }

    /**
     * isLate is true for the late cell and false for the leave-early cell; it is carried into the
     * params as the lateEntry flag.
     */
    private void startLateEarlyList(boolean isLate) {
        Intent intent = new Intent(getContext(), LateEarlyListActivity.class);
        intent.putExtra("params", buildLateEarlyParams(isLate));
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The monitoring agent's enter and exit calls bracket the whole dispatch, so any new
        // branch belongs between them.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leaveLayout) {
            // The three statistics branches differ only in title and type code (1 leave, 2 out, 3
            // overtime); all go to the same activity.
            StatisticsParams params = buildStatisticsParams(getContext().getResources().getString(R.string.wf_leave_statistics), 1);
            startStatisticsActivity(params);
        } else if (v == outLayout) {
            StatisticsParams params = buildStatisticsParams(getContext().getResources().getString(R.string.wf_out_statistics), 2);
            startStatisticsActivity(params);
        } else if (v == overTimeLayout) {
            StatisticsParams params = buildStatisticsParams(getContext().getResources().getString(R.string.wf_overtime_statistics), 3);
            startStatisticsActivity(params);
        } else if (v == lateLayout) {
            startLateEarlyList(true);
        } else if (v == leaveEarlyLayout) {
            startLateEarlyList(false);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Later clicks and getDateTime call date.getTime(), so passing null here makes them throw a
     * NullPointerException.
     */
    public void setCurrentDate(Date date) {
        this.date = date;
    }

    public void setDepartmentID(int departmentID) {
        this.departmentID = departmentID;
    }

    private void startStatisticsActivity(StatisticsParams params) {
        Intent intentStatistics = new Intent(getContext(), SpecificDailyStatisticsActivity.class);
        intentStatistics.putExtra("params", params);
        getContext().startActivity(intentStatistics);
    }

    /**
     * Captures the current date millis and departmentID when it is called, so changes made after a
     * tap do not reach a screen already started.
     */
    private StatisticsParams buildStatisticsParams(String title, int type) {
        StatisticsParams params = new StatisticsParams();
        params.setTitle(title);
        params.setType(type);
        params.setTime(date.getTime());
        params.setOrgId(departmentID);
        return params;
    }

    private ASLateEarlyParams buildLateEarlyParams(boolean isLate) {
        ASLateEarlyParams params = new ASLateEarlyParams();
        params.setLateEntry(isLate);
        // Every call from this row sets dailyEntry to true; only lateEntry varies between the two
        // cells.
        params.setDailyEntry(true);
        params.setOrgId(departmentID);
        params.setTime(date.getTime());
        return params;
    }

}
