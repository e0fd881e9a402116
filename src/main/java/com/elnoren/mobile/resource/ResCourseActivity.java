/*
 * Hosts a two-page course screen: a chapter picker fragment and a web viewer fragment in a pager,
 * switched by a radio group. onCreate runs initViews before initFragments and initListener,
 * because both later steps use the views it looks up. The right-hand header button is shown only
 * on the first tab and opens a popup menu. The menu leads either to a create-course web viewer or
 * to the course list editor activity. Back presses go first to the picker's own history, and
 * static helpers give other classes access to the views and actions.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.util.lang.StringUtil;
import app.common.widget.PopupListMenu;
import app.core.learn.course.api.ApiUrls;
import app.core.main.WebUrls;
import app.launch.ChapterPickerActivity;
import app.base.lifecycle.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源课程
 */
@NBSInstrumented
public class ResCourseActivity extends BaseActivity implements View.OnClickListener {
    public RadioGroup tabGroup;
    public RadioButton leftTabButton;
    public RadioButton rightTabButton;
    public NoScrollViewPager viewPager;
    public ChapterPickerActivity marketFragment;
    public WebAppViewerFragment webFragment;
    public WebViewerParams viewerParams;
    public Button leftButton;
    public Button rightButton;
    /**
     * Pager position equals list index: 0 is the picker and 1 is the web page. The adapter reads
     * this live list, so it must be filled before setAdapter is called.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after initListener, so the trace spans
        // layout inflation and all setup.
        NBSTraceEngine.startTracing(ResCourseActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_market);
        initViews();
        initFragments();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Builds both pages and wires the pager; page 0, the picker, is the initial page, matching the
     * right button being visible from initViews.
     */
    private void initFragments() {
        //Fragment1
        marketFragment = ChapterPickerActivity.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 2);
        bundle.putInt("mode", 0x6930);
        marketFragment.setArguments(bundle);
        //Fragment2
        viewerParams = new WebViewerParams();
        String url = WebUrls.getResourceCourseUrl();
        viewerParams.setUrl(url);
        viewerParams.setToolbarType(2);
        viewerParams.setIsOffline(2);
        viewerParams.setLoadType(0);
        // The web page takes its URL, toolbar, offline and load settings from viewerParams, which
        // is kept in a field alongside the fragment.
        webFragment = WebAppViewerFragment.newInstance(viewerParams);

        fragments.add(marketFragment);
        fragments.add(webFragment);

        viewPager.setCurrentItem(0, false);
        viewPager.setNoScroll(true);
        // The adapter is created last, after both fragments are in the list, so getCount sees 2.
        viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager()));

    }

    private void initViews() {
        tabGroup = findViewById(R.id.rgContainer);
        leftTabButton = findViewById(R.id.rbtnLeft);
        rightTabButton = findViewById(R.id.rbtnRight);
        viewPager = findViewById(R.id.viewpager);

        leftButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);
        // Puts the add icon on the button's left edge. The button starts visible because the first
        // tab is shown at launch.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This reads the group's current checked id rather than checkedId; any id other
                // than rbtnLeft, including a cleared group, selects page 1. For example, checking
                // rbtnRight gives page 1 with the right button gone, and checking rbtnLeft gives
                // page 0 with it visible again.
                if (group.getCheckedRadioButtonId() == R.id.rbtnLeft) {
                    // Page changes pass false, so the pager jumps without a scroll animation.
                    viewPager.setCurrentItem(0, false);
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setCurrentItem(1, false);
                    rightButton.setVisibility(View.GONE);
                }
            }
        });
        
    }


    /**
     * Maps pager positions one-to-one onto the outer fragments list; it holds no state of its own.
     */
    public class CoursePagerAdapter extends FragmentPagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }


    /**
     * The menu is rebuilt on every tap. Clicks are dispatched by comparing label text, so the
     * strings added here must match the ones compared below.
     */
    private void showCreateMenu() {
        List<String> actions = new ArrayList<>();
        actions.add(getString(R.string.create_course));
        actions.add(getString(R.string.sort_resource));

        final PopupListMenu menu = new PopupListMenu();
        menu.init(this, actions);
        menu.show(rightButton, Gravity.TOP | Gravity.RIGHT); // 弹出框显示位置
        menu.setOnPopupItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String action) {
                // The popup is closed before navigating, so it is not left open over the next
                // screen.
                menu.dismiss();
                if (StringUtil.isEqual(action, getString(R.string.create_course))) {
                    startCreateCourseViewer();
                } else if (StringUtil.isEqual(action, getString(R.string.sort_resource))) {
                    startCourseListEditor();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the switch; clicks from ids other than the two buttons
        // fall through and do nothing.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnLeft:
                // The header's left button shares the hardware back path below, including its step
                // back through the picker.
                onBackPressed();
                break;
            case R.id.btnRight:
                showCreateMenu();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Opens the common web viewer on the create-course URL, passing a fresh params object under
     * the "webViewerParams" extra.
     */
    private void startCreateCourseViewer() {
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(ApiUrls.getCreateCourseUrl());
        params.setTitle("\u65b0\u5efa\u8bfe\u7a0b");
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void startCourseListEditor(){
        Intent intent = new Intent(this, CourseListEditorActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before initFragments has run. While the picker
        // reports a previous step, back is handed to it, and only after that does the activity
        // finish.
        if (marketFragment != null && marketFragment.hasPrevious()) {
            marketFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart, resume and start each surround the super call with instrumentation begin and
        // end calls, keyed by this class name.
        NBSAppInstrumentation.activityRestartBeginIns(ResCourseActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResCourseActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ResCourseActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ResCourseActivity.class.getName());
        super.onStop();
    }

    /**
     * These static helpers take the activity explicitly, so other classes can reach its views and
     * private navigation methods.
     */
    public static NoScrollViewPager getViewPager(ResCourseActivity act) {
        return act.viewPager;
    }

    public static Button getRightButton(ResCourseActivity act) {
        return act.rightButton;
    }

    public static void openCreateCourse(ResCourseActivity act) {
        act.startCreateCourseViewer();
    }

    public static void openCourseListEditor(ResCourseActivity act){
        act.startCourseListEditor();
    }

    /**
     * Returns the same list the adapter reads, as a raw List, so changes to it affect the pager's
     * contents.
     */
    public static List getFragments(ResCourseActivity act) {
        return act.fragments;
    }

    public NBSTraceUnit _nbs_trace;
}
