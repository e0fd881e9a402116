/*
 * Shows two mission lists in one non-swiping pager and switches between them with a two-button
 * radio group. onCreate runs initViews, initFragments and initListeners in that order, because the
 * fragments read the title bar height and the listeners use the pager, radio group and fragment
 * list. Each fragment gets this activity as its MissionCallback. Through that callback the
 * fragments write their ongoing and finished counts onto the radio labels and hide the loading
 * view.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import chat.conversation.ui.MissionListFragment;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CourseMissionListActivity extends BaseActivity implements View.OnClickListener,
        MissionListFragment.MissionCallback {

    public NoScrollViewPager viewPager;
    public RadioGroup radioGroup;
    public TextView leftButton;
    public TextView rightButton;
    public RadioButton leftRadio;
    public RadioButton rightRadio;
    public View titleBar;
    public View loadingView;

    /**
     * Shared by initFragments, the radio listener and the adapter. Index 0 is the type 1 fragment
     * and index 1 is the type 2 fragment, matching the page numbers the radio listener selects.
     */
    public List<Fragment> fragments;
    /**
     * Built only after both fragments are in the list, because the adapter reads the list directly
     * for its count and items.
     */
    public MissionPagerAdapter pagerAdapter;
    public NBSTraceUnit traceUnit;

    public CourseMissionListActivity() {
        fragments = new ArrayList<>();
    }

    private void initViews() {
        leftButton = (TextView) findViewById(R.id.btnLeft);
        rightButton = (TextView) findViewById(R.id.btnRight);
        leftRadio = (RadioButton) findViewById(R.id.rbtnLeft);
        rightRadio = (RadioButton) findViewById(R.id.rbtnRight);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        radioGroup = (RadioGroup) findViewById(R.id.rgContainer);
        loadingView = findViewById(R.id.viewLoading2);
        // Stays visible until onMissionLoaded hides it, so it covers the screen until a fragment
        // first reports counts.
        loadingView.setVisibility(View.VISIBLE);
        titleBar = findViewById(R.id.titlebar);
    }

    private void initFragments() {
        // One height value goes into both fragments' arguments, under the key titlebarHeight.
        int tbHeight = titleBar.getHeight();
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putInt("titlebarHeight", tbHeight);
        // The left page gets type 1 and is added first, so it sits at pager index 0.
        MissionListFragment leftFragment = MissionListFragment.newInstance(args);
        leftFragment.setListener(this);
        fragments.add(leftFragment);

        args = new Bundle();
        args.putInt("type", 2);
        args.putInt("titlebarHeight", tbHeight);
        MissionListFragment rightFragment = MissionListFragment.newInstance(args);
        rightFragment.setListener(this);
        fragments.add(rightFragment);

        pagerAdapter = new MissionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initListeners() {
        leftButton.setOnClickListener(this);
        // Apart from the initial selection in onCreate, this listener is the only code here that
        // moves the pager.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than rbtnLeft selects page 1. Passing false to
                // setCurrentItem switches pages without the smooth-scroll animation.
                if (i == R.id.rbtnLeft) {
                    viewPager.setCurrentItem(0, false);
                } else {
                    viewPager.setCurrentItem(1, false);
                }
                ((MissionListFragment) fragments.get(viewPager.getCurrentItem())).refreshList();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseMissionListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_mission_list);
        initViews();
        initFragments();
        initListeners();
        // Selects page 0 directly on the pager. This call does not fire the radio listener, so no
        // refreshList runs here.
        viewPager.setCurrentItem(0, false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view.getId() == R.id.btnLeft) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onMissionLoaded(MissionStatusBean bean) {
        // Whichever fragment reports sets both labels from the same bean. For example, counts of 3
        // and 5 give "进行中: 3" and "已结束: 5".
        leftRadio.setText("进行中: " + bean.getUnderWayCount());
        rightRadio.setText("已结束: " + bean.getFinishCount());
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseMissionListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseMissionListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseMissionListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseMissionListActivity.class.getName());
        super.onStop();
    }

    /**
     * An inner class so it can read the activity's fragments list. getItem returns the instances
     * already built rather than creating new ones.
     */
    public class MissionPagerAdapter extends FragmentPagerAdapter {
        public MissionPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }
}
