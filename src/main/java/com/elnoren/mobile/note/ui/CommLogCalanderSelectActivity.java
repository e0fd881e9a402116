/*
 * Lets the user pick a start date and an end date, then opens ShareCommonLogListActivity with
 * them. Tapping either row opens a year-month-day picker, and its allowed range is bounded by the
 * date already chosen on the other side. A selection stores the Date and shows it formatted in a
 * highlight colour. Each time a picker closes, the OK button is enabled only if both dates are
 * set. OK copies the incoming extras, adds both dates and starts the list screen without finishing
 * this one.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.TimePickerView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.widget.listener.OnDismissListener;
import app.core.widget.picker.BasePickerView;
import app.core.widget.picker.WheelTime;
import app.base.lifecycle.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@NBSInstrumented
public class CommLogCalanderSelectActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout startLayout, endLayout;// 开始、结束时间区域
    public ImageView backView;
    public TextView titleView, startTimeView, endTimeView, okView;
    /**
     * Both start as null and are only set by a picker selection. The OK button depends on both
     * being non-null.
     */
    public Date startTime, endTime;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CommLogCalanderSelectActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonlog_calander_select);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        startTimeView = (TextView) findViewById(R.id.tv_startTime);
        endTimeView = (TextView) findViewById(R.id.tv_endTime);
        okView = (TextView) findViewById(R.id.tv_ok);
        startLayout = (RelativeLayout) findViewById(R.id.rl_start);
        endLayout = (RelativeLayout) findViewById(R.id.rl_end);

        backView.setOnClickListener(this);
        okView.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);

        // Must come after setOnClickListener, because setting a click listener makes the view
        // clickable again.
        okView.setClickable(false);
        okView.setBackgroundResource(R.drawable.bg_circular_bead_ffcdcdcd);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == backView) {
            finish();
        } else if (v == startLayout) {
            showTimePicker(true);
        } else if (v == endLayout) {
            showTimePicker(false);
        } else if (v == okView) {
            // Reuses the caller's extras so their keys pass through to the list screen. A new
            // Bundle is used when there were none.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Passed as Serializable under "startTime" and "endTime". Both are non-null only if
            // the dismiss check enabled the button.
            bundle.putSerializable("startTime", startTime);
            bundle.putSerializable("endTime", endTime);
            Intent intent = new Intent(this, ShareCommonLogListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * @param isStart true表示选择的是开始时间，false表示选择结束时间
     */
    private void showTimePicker(final boolean isStart) {
        // Default range runs from 1 January 2015 (Calendar months start at 0) to now. Calendar.set
        // leaves the time-of-day fields at the current time.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(2015, 0, 1);
        // 以另一端已选的时间作为可选范围的边界
        if (isStart) {
            // The other side's choice narrows the range. Example: if the end date is 10 March
            // 2020, the start picker allows 1 January 2015 to 10 March 2020. If the start date is
            // 5 May 2018, the end picker allows 5 May 2018 to today.
            if (endTime != null) {
                endDate.setTime(endTime);
            }
        } else {
            if (startTime != null) {
                startDate.setTime(startTime);
            }
        }
        // The builder preselects endDate, the upper bound of the range: the chosen end date when
        // picking a start, otherwise today.
        BasePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                // Stores the Date exactly as the picker returns it and shows it with the pattern
                // above, for example 2020年03月10日. The colour change marks the row as filled.
                if (isStart) {
                    startTime = date;
                    startTimeView.setText(format.format(date));
                    startTimeView.setTextColor(0xff0099ff);
                } else {
                    endTime = date;
                    endTimeView.setText(format.format(date));
                    endTimeView.setTextColor(0xff0099ff);
                }
            }
        }).setCancelable(true)
                .setDateRange(startDate, endDate) // 起始终止年月日设定
                .setDate(endDate)
                .setCyclic(false)
                .setCancelable(false)
                .setCenterLabel(false)
                .setGravity(Gravity.CENTER)
                .setTitleText(getResources().getString(R.string.choose_year))
                .setTitleColor(getResources().getColor(R.color.color_333333))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setOnWheelSelectedListener(new WheelTime.OnWheelSelectedListener() {
                    @Override
                    public void onYearSelected(int index) {

                    }

                    @Override
                    public void onMonthSelected(int index) {

                    }

                    @Override
                    public void onDaySelected(int index) {

                    }
                }).build();

        // Runs whenever the picker closes, whether or not a date was chosen, and recomputes the OK
        // state from both fields. Example: with only a start date set, OK stays grey and not
        // clickable.
        pvTime.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // 改变确定按钮状态
                if (startTime != null && endTime != null) {
                    okView.setClickable(true);
                    okView.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                } else {
                    okView.setClickable(false);
                    okView.setBackgroundResource(R.drawable.bg_circular_bead_ffcdcdcd);
                }
            }
        });
        pvTime.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CommLogCalanderSelectActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CommLogCalanderSelectActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start to the NBS state monitor before the base class runs. onStop below
        // reports the stop the same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(CommLogCalanderSelectActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CommLogCalanderSelectActivity.class.getName());
        super.onStop();
    }
}
