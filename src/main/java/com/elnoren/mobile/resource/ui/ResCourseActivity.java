/*
 * Hosts two tabs in a ViewFlipper. Child 0 holds a course-list fragment created at startup, and
 * child 1 holds a web-page fragment that is created only the first time its tab is picked. Every
 * tab change goes through applyTabSelection, which restyles both tabs, switches the flipper child
 * and then sets the right toolbar button's visibility. The right button shows only while the first
 * tab is visible and the activity's mode field is 1; tapping it refreshes the course list, and the
 * left button goes back. initViews must run after setContentView, because every view field is
 * looked up in the inflated layout.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.base.lifecycle.BaseActivity;
import app.launch.ChapterPickerActivity;

@NBSInstrumented
public class ResCourseActivity extends BaseActivity {

    public Button leftButton;
    public Button rightButton;
    public RadioGroup tabGroup;
    public RadioButton myCourseTab;
    public RadioButton squareTab;
    public ViewFlipper tabFlipper;
    public ChapterPickerActivity courseListFragment;
    public WebAppViewerFragment squareFragment;
    public FragmentManager fragmentManager;
    public NBSTraceUnit traceUnit;

    /**
     * The checked id is handed to applyTabSelection, which ignores any id other than the two tab
     * buttons.
     */
    public RadioGroup.OnCheckedChangeListener tabCheckListener = (group, checkedId) -> applyTabSelection(checkedId);

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the handler so each click is recorded; an id other
            // than btnLeft or btnRight only reaches the exit call.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int i = v.getId();
            if (i == R.id.btnLeft) {
                onBackPressed();
            } else if (i == R.id.btnRight) {
                refreshCourseList();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The two branches mirror each other: the selected tab gets the solid drawable and white text,
     * the other tab gets the selector drawable and blue text. The first tab flips straight to
     * child 0, while the second goes through showSquareTab so its fragment can be built on first
     * use.
     */
    private void applyTabSelection(int checkedId) {
        if (checkedId == R.id.rb_tab01) {
            myCourseTab.setBackgroundResource(R.drawable.blue_border_solid_left_round);
            myCourseTab.setTextColor(getResources().getColor(R.color.white));
            squareTab.setBackgroundResource(R.drawable.blue_selector_round_right);
            squareTab.setTextColor(getResources().getColor(R.color.normal_blue));
            tabFlipper.setDisplayedChild(0);
            updateRightButton(0);
        } else if (checkedId == R.id.rb_tab02) {
            myCourseTab.setBackgroundResource(R.drawable.blue_selector_round_left);
            myCourseTab.setTextColor(getResources().getColor(R.color.normal_blue));
            squareTab.setBackgroundResource(R.drawable.blue_border_solid_right_round);
            squareTab.setTextColor(getResources().getColor(R.color.white));
            showSquareTab();
            updateRightButton(1);
        }
    }

    /**
     * A signal of 0 means the first tab is showing, and then the button follows mode: 1 shows it
     * and anything else hides it. Any other signal, such as 1 from the second tab, hides it
     * whatever mode holds.
     */
    private void updateRightButton(int signal) {
        if (signal == 0) {
            if (mode == 1) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    private void refreshCourseList() {
        // This guards against a click that arrives before initCourseFragment has created the
        // fragment.
        if (courseListFragment != null) {
            courseListFragment.refreshCourseList();
        }
    }

    /**
     * The fragment replaces whatever already sits in fl_res_course. commitAllowingStateLoss lets
     * the transaction run even after the activity state has been saved, and the change is lost if
     * the activity is then recreated.
     */
    private void initCourseFragment() {
        Bundle args = new Bundle();
        args.putInt("toolBar", 2);
        args.putInt("mode", 26928);
        courseListFragment = ChapterPickerActivity.newInstance();
        courseListFragment.setArguments(args);

        // Visibility here is read from the new fragment's own public mode field, not from this
        // activity's mode field.
        if (courseListFragment.mode == 1) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        fragmentManager.beginTransaction().replace(R.id.fl_res_course, courseListFragment).commitAllowingStateLoss();

    }

    /**
     * The field starts at 0, so the right button stays hidden on the first tab until setMode(1) is
     * called.
     */
    public int mode = 0;

    /**
     * This must be called after initViews, or rightButton is still null. It sets visibility
     * without checking the current tab, so setMode(1) while the second tab shows makes the button
     * visible there until the next tab change.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: fragmentManager must be set before initCourseFragment uses it, and
     * rightButton must exist before initCourseFragment sets its visibility. setChecked fires the
     * group listener only if the button was not already checked, so the explicit applyTabSelection
     * call makes sure the first tab's styling is always applied.
     */
    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        rightButton = (Button) findViewById(R.id.btnRight);
        // This places the add icon on the start side of the text; each 0 leaves that side without
        // a drawable.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        rightButton.setOnClickListener(clickListener);

        tabGroup = findViewById(R.id.rgTabs);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        myCourseTab = findViewById(R.id.rb_tab01);
        myCourseTab.setText("我的课程");
        squareTab = findViewById(R.id.rb_tab02);
        squareTab.setText("课程广场");

        tabFlipper = findViewById(R.id.vf_course);

        fragmentManager = getSupportFragmentManager();
        initCourseFragment();
        tabFlipper.setDisplayedChild(0);
        myCourseTab.setChecked(true);
        applyTabSelection(R.id.rb_tab01);
    }

    private void showSquareTab() {
        // Once the fragment exists, later calls only flip to child 1 and do not reload the page.
        if (squareFragment != null) {
            tabFlipper.setDisplayedChild(1);
        } else {
            // On the first call the params carry the course URL with toolbar type 0 and client
            // tool flag 0, and the fragment is placed into fl_self_choose_course before the flip.
            WebViewerParams wvpwy = new WebViewerParams();
            String url = ApiUrls.courseKechengUrl();
            wvpwy.setUrl(url);
            wvpwy.setToolbarType(0);
            wvpwy.setUseClientTool(0);
            squareFragment = WebAppViewerFragment.create2(wvpwy);
            fragmentManager.beginTransaction().replace(R.id.fl_self_choose_course, squareFragment).commitAllowingStateLoss();
            tabFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the base-class setup and initViews fall inside
        // the span that activityCreateEndIns closes.
        NBSTraceEngine.startTracing(ResCourseActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_res_course);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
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
}
