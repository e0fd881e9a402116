/*
 * Lets the user pick weekdays for a reminder cycle and returns them to the caller sorted by week
 * flag. The incoming "selectList" extra seeds selectedWeeks, and loadSelectedWeeks marks the
 * matching entries of the full week list so the adapter shows them as checked. Each row tap flips
 * the bean's select flag, adds it to or removes it from selectedWeeks by weekFlag, then redraws
 * the list and recolors the Done button. Done sorts the selection in place and returns it as
 * "selectList" with RESULT_OK; the back key and the left button finish without setting a result.
 */
package com.elnoren.mobile.office;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.WeekBean;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.attendance.WeekAdapter;
import app.punch.quick.WeekUtils;
import app.image3.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class WiFiReminderCycleActivity extends BaseActivity {
    public WeekAdapter weekAdapter;
    /**
     * Full week list drawn by the adapter; a select value of 1 marks a row as checked.
     */
    public final List<WeekBean> weeks = new ArrayList<>();
    /**
     * Weeks chosen so far, holding at most one bean for each weekFlag.
     */
    public final List<WeekBean> selectedWeeks = new ArrayList<>();
    public Button doneButton;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WiFiReminderCycleActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_reminder_cycle);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        // Runs first because it creates weekAdapter, which the listener below is attached to.
        initRecyclerView();
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        TextView tvTitle = findViewById(R.id.tvTitle);  //绑定标题
        tvTitle.setText(getResources().getString(R.string.wifi_add_remind));
        doneButton = findViewById(R.id.btnRight);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
        doneButton.setText(getResources().getString(R.string.commen_done));
        doneButton.setOnClickListener(v -> {
            finishWithResult();
        });
        weekAdapter.setListener(new WeekAdapter.OnWeekClickListener() {
            @Override
            public void onWeekClick(int position) {
                // bean is the same object as weeks.get(position), so setSelect changes the row the
                // adapter draws.
                WeekBean bean = weeks.get(position);
                if (bean.getSelect() == 0) {
                    selectWeek(bean);
                    weeks.get(position).setSelect(1);
                } else {
                    unselectWeek(bean);
                    weeks.get(position).setSelect(0);
                }
                weekAdapter.notifyDataSetChanged();
                updateDoneButton();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The Done button turns gray and unclickable when nothing is selected, and blue and clickable
     * otherwise.
     */
    private void updateDoneButton() {
        if (!CollectionUtils.isEmpty(selectedWeeks)) {
            doneButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
            doneButton.setClickable(true);
        } else {
            doneButton.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
            doneButton.setClickable(false);
        }
    }

    /**
     * Adds bean only if no selected week shares its weekFlag; for example, selecting flag 2 when a
     * flag-2 bean is already present changes nothing.
     */
    private void selectWeek(WeekBean bean) {
        boolean has = false;
        if(!CollectionUtils.isEmpty(selectedWeeks)){
            for (int i = 0; i < selectedWeeks.size(); i++) {
                WeekBean weekBean = selectedWeeks.get(i);
                if(weekBean.getWeekFlag() == bean.getWeekFlag()){
                    has = true;
                    break;
                }
            }
        }
        if (!has) {
            selectedWeeks.add(bean);
        }
    }

    /**
     * Removes the first bean with a matching weekFlag and stops, since selectWeek lets each flag
     * appear only once.
     */
    private void unselectWeek(WeekBean bean) {
        if (!CollectionUtils.isEmpty(selectedWeeks)) {
            for (int i = 0; i < selectedWeeks.size(); i++) {
                WeekBean weekBean = selectedWeeks.get(i);
                if (weekBean.getWeekFlag() == bean.getWeekFlag()) {
                    selectedWeeks.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the list as the "selectList" extra, the same key loadSelectedWeeks reads, so a
     * caller can pass it back in next time.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        List<WeekBean> sortedWeeks = getSortedSelection();
        // The cast holds because getSortedSelection returns selectedWeeks itself, which is an
        // ArrayList.
        intent.putParcelableArrayListExtra("selectList", (ArrayList<WeekBean>) sortedWeeks);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void loadSelectedWeeks() {
        Intent intent = getIntent();
        ArrayList<WeekBean> selects = intent.getParcelableArrayListExtra("selectList");
        // A missing or empty extra leaves selectedWeeks as it was, which is empty on a fresh
        // start.
        if (!CollectionUtils.isEmpty(selects)) {
            selectedWeeks.clear();
            selectedWeeks.addAll(selects);
        }
        weeks.clear();
        // The full list is rebuilt from WeekUtils each time, and then the selection is overlaid on
        // it.
        weeks.addAll(WeekUtils.getWeekList(this));
        if (!CollectionUtils.isEmpty(selectedWeeks)) {
            for (int i = 0; i < selectedWeeks.size(); i++) {
                WeekBean selected = selectedWeeks.get(i);
                for (int j = 0; j < weeks.size(); j++) {
                    WeekBean item = weeks.get(j);
                    // Matches by weekFlag rather than by object; for example, an incoming bean
                    // with flag 3 checks the week-list entry whose flag is 3.
                    if (selected.getWeekFlag() == item.getWeekFlag()) {
                        weeks.get(j).setSelect(1);
                        break;
                    }
                }
            }
        }
    }

    private List<WeekBean> getSortedSelection() {
        if (!CollectionUtils.isEmpty(selectedWeeks)) {
            // Sorts selectedWeeks in place, so the selection keeps the sorted order after this
            // call.
            Collections.sort(selectedWeeks, new WeekComparator());
        }
        return selectedWeeks;
    }

    /**
     * Orders weeks by ascending weekFlag; for example, flags 5, 1 and 3 become 1, 3, 5.
     */
    public static class WeekComparator implements Comparator {
        public int compare(Object b1, Object b2) {
            WeekBean week1 = (WeekBean) b1;
            WeekBean week2 = (WeekBean) b2;
            return Double.compare(week1.getWeekFlag(), week2.getWeekFlag());
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Selections are loaded before the adapter is built, so the first layout already shows
        // them as checked.
        loadSelectedWeeks();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        weekAdapter = new WeekAdapter(weeks);
        recyclerView.setAdapter(weekAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WiFiReminderCycleActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WiFiReminderCycleActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WiFiReminderCycleActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WiFiReminderCycleActivity.class.getName());
        super.onStop();
    }
}
