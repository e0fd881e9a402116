/*
 * Hosts the attendance statistics screen: a title bar, plus a TabLayout linked to a ViewPager that
 * pages between a daily and a monthly statistics fragment. initAll runs initViews, setupTabs and
 * initListener in that order, because setupTabs uses the tabLayout and viewPager fields that
 * initViews assigns. ColorUtils.release is called both while the views are being built and in
 * onDestroy. Each lifecycle override wraps its super call in calls to the tracing agent, which
 * mark the start and end of that step.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.widget.PunchTopTitleLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.attendance.BaseTitleActivity;
import attendance.statistics.ColorUtils;
import attendance.statistics.DailyPagerAdapter;
import attendance.statistics.MonthlyStatisticsFragment;
import attendance.statistics.DailyStatisticsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤统计主页
 */
@NBSInstrumented
public class AttendanceStatisticsActivity extends BaseTitleActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public NBSTraceUnit traceUnit;
    /**
     * Position in this list is page position: index 0 is the daily fragment and index 1 the
     * monthly one, and the adapter receives this same list.
     */
    public final List<Fragment> fragments = new ArrayList<>();

    @Override
    public void initAll(Bundle savedInstanceState) {
        // Order matters: if setupTabs ran before initViews, tabLayout and viewPager would still be
        // null and the first addTab call would throw.
        initViews();
        setupTabs();
        initListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_attendance_statistics;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the call in initViews, so ColorUtils is reset both when the screen is built
        // and when it is torn down.
        ColorUtils.release();
    }

    public void setupTabs() {
        String[] mTitles = getResources().getStringArray(R.array.attendance_statistics_tab_title);

        // Adds one empty tab per title entry; the loop variable itself is unused.
        for (String ignored : mTitles) {
            //noinspection ConstantConditions
            tabLayout.addTab(tabLayout.newTab());
        }

        tabLayout.setupWithViewPager(viewPager);

        // Added daily first so it sits at pager position 0 and lines up with the first title.
        Fragment d = DailyStatisticsFragment.newInstance();
        Fragment x = MonthlyStatisticsFragment.newInstance();
        fragments.add(d);
        fragments.add(x);

        viewPager.setAdapter(new DailyPagerAdapter(fragments, getSupportFragmentManager()));

        // Titles are applied by index only after the adapter is attached; getTabAt returns null
        // for an index with no tab, so the title array must not be longer than the tab count at
        // this point.
        for (int i = 0; i < mTitles.length; i++) {
            //noinspection ConstantConditions
            tabLayout.getTabAt(i).setText(mTitles[i]);
        }
    }

    @Override
    public void initViews() {
        ColorUtils.release();
        PunchTopTitleLayout titleLayout = findViewById(R.id.titleLayout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        titleLayout.setTitle(R.string.attendance_statistics)
                .setRightVisibility(View.GONE).apply();
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it, so the measured span covers the
        // base class's create work.
        NBSTraceEngine.startTracing(AttendanceStatisticsActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AttendanceStatisticsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AttendanceStatisticsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the state monitor before the super call, while restart
        // and resume are bracketed on both sides.
        NBSApplicationStateMonitor.getInstance().activityStarted(AttendanceStatisticsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AttendanceStatisticsActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
