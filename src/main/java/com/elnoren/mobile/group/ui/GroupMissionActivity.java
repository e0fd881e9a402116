package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import group.topic.detail.GroupMissionFragment;

/**
 * The activities of a group in three tabs by status: not started (0), in progress (1) and ended
 * (2), each a GroupMissionFragment. Starting or ending an activity in one tab reloads the tab it
 * moves to.
 */
@NBSInstrumented
public class GroupMissionActivity extends BaseActivity {
    public static final int[] STATUSES = {0, 1, 2};

    public Group group;
    public ViewPager viewPager;
    public TextView[] tabViews;
    public GroupMissionFragment[] fragments = new GroupMissionFragment[STATUSES.length];
    public NBSTraceUnit _nbsTraceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupMissionActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_mission);
        group = getIntent().getParcelableExtra("groupInfo");
        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText(R.string.group_mission_title);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tabViews = new TextView[]{findViewById(R.id.tvTabNotStarted), findViewById(R.id.tvTabOngoing),
                findViewById(R.id.tvTabEnded)};
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    viewPager.setCurrentItem(index);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        viewPager = findViewById(R.id.vpMission);
        viewPager.setOffscreenPageLimit(STATUSES.length - 1);
        viewPager.setAdapter(new MissionPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == position);
        }
    }

    /**
     * Reloads the list of the tab with the given status, once its fragment has a view.
     */
    public void refreshTab(int status) {
        for (int i = 0; i < STATUSES.length; i++) {
            if (STATUSES[i] == status && fragments[i] != null && fragments[i].getView() != null) {
                fragments[i].loadMissions();
            }
        }
    }

    /**
     * Reloads the shown tab, or with all every tab (after a pull to refresh the others may have
     * changed too).
     */
    public void refreshMissions(boolean all) {
        for (int i = 0; i < STATUSES.length; i++) {
            if (all || i == viewPager.getCurrentItem()) {
                refreshTab(STATUSES[i]);
            }
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupMissionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupMissionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupMissionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupMissionActivity.class.getName());
        super.onStop();
    }

    public class MissionPagerAdapter extends FragmentPagerAdapter {

        public MissionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putParcelable("groupInfo", group);
            args.putInt("status", STATUSES[position]);
            fragments[position] = GroupMissionFragment.newInstance(args);
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            fragments[position] = (GroupMissionFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return STATUSES.length;
        }
    }
}
