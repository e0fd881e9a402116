/*
 * Shows either two switchable topic-check lists or only the reply-audit list, chosen by the
 * "routingType" intent extra. onCreate reads the extras into fields, initViews wires the back
 * button and a RadioGroup listener, and selectDefaultTab then checks one radio button. Checking a
 * button fires the listener, which swaps a freshly built fragment into fl_frame_context. With
 * routingType 2 the checked id picks TopicCheckListFragment or TopicReplyCheckListFragment. With
 * any other value createAuditFragment is used and the tab bar is hidden. Each fragment receives a
 * copy of the intent extras plus the tab-mode flag and the group.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.group.recyclebin.TopicCheckListFragment;
import app.group.recyclebin.TopicReplyCheckListFragment;

@NBSInstrumented
public class TopicCheckAndReplyTabActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Argument key the fragments get: true when a fragment is built as a tab, false for the
     * standalone audit list.
     */
    public static final String KEY_TAB_MODE = "isTabMode";
    public Button leftButton;
    public RadioGroup tabGroup;
    public TopicCheckListFragment issuedFragment = null;
    public TopicReplyCheckListFragment auditFragment = null;
    public FragmentManager fragmentManager;
    public RadioButton beenIssuedButton;
    public RadioButton auditButton;
    public View tabView;
    public View lineView;
    public Group group;
    public boolean choiceModel;
    /**
     * Read from the "routingType" extra with a default of 0; only the value 2 enables the two-tab
     * layout.
     */
    public int routingType;
    public NBSTraceUnit traceUnit;

    /**
     * Moves the bottom indicator drawable under the selected button, where a resource id of 0
     * clears a drawable. Index 0 marks the issued tab, 1 marks the audit tab, and any other value
     * changes nothing.
     */
    private void updateTabDrawables(int index) {
        if (index == 0) {
            beenIssuedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            auditButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (index == 1) {
            beenIssuedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
        }
    }

    /**
     * Must run after initViews, because checking a button only builds a fragment when the group
     * listener is already attached and both buttons have been looked up.
     */
    private void selectDefaultTab() {
        if (routingType == 2) {
            beenIssuedButton.setChecked(true);
        } else {
            // Audit list only: hide the tab bar
            auditButton.setChecked(true);
            tabView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }


    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        tabView = findViewById(R.id.rl_tab_view);
        lineView = findViewById(R.id.view_line);
        fragmentManager = getSupportFragmentManager();
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        // Runs each time the checked button changes. The fragment is replaced rather than added,
        // so the container holds one list, and a new instance is built on every switch.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Outside routingType 2 the checked id is ignored and the audit list is always
                // shown.
                ft.replace(R.id.fl_frame_context, routingType == 2 ? createTabFragment(checkedId) : createAuditFragment());
                ft.commit();
            }
        });
        beenIssuedButton = (RadioButton) findViewById(R.id.rb_been_issued);
        auditButton = (RadioButton) findViewById(R.id.rb_audit);
    }

    public Fragment createTabFragment(int checkedId) {
        Fragment fragment = null;
        Bundle bundle = null;
        if (checkedId == R.id.rb_been_issued) {
            // 已发布
            issuedFragment = new TopicCheckListFragment();
            // Copying the extras into a new Bundle lets the tab-specific keys be added without
            // altering the intent itself.
            bundle = new Bundle(getIntent().getExtras());
            fragment = issuedFragment;
            updateTabDrawables(0);
        } else if (checkedId == R.id.rb_audit) {
            // 审核
            auditFragment = new TopicReplyCheckListFragment();
            bundle = new Bundle(getIntent().getExtras());
            fragment = auditFragment;
            updateTabDrawables(1);
        }
        // Both tabs share these two arguments; the group comes from the intent, so it is null when
        // the "group" extra was absent.
        bundle.putBoolean(KEY_TAB_MODE, true);
        bundle.putParcelable("group", group);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the audit list for single-list mode with KEY_TAB_MODE false. It still updates the
     * indicator, although selectDefaultTab hides the tab bar in this mode.
     */
    public Fragment createAuditFragment() {
        // 审核
        auditFragment = new TopicReplyCheckListFragment();
        Bundle bundle = new Bundle(getIntent().getExtras());
        updateTabDrawables(1);
        bundle.putBoolean(KEY_TAB_MODE, false);
        bundle.putParcelable("group", group);
        auditFragment.setArguments(bundle);
        return auditFragment;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.btnLeft) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the views and the default tab are
        // set up, so the traced span covers the whole creation.
        NBSTraceEngine.startTracing(TopicCheckAndReplyTabActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topiccheckandreply_tab);
        // Missing extras fall back to false, null and 0, and a routingType of 0 selects the
        // audit-only mode.
        if (getIntent() != null) {
            choiceModel = getIntent().getBooleanExtra("choiceModel", false);
            group = getIntent().getParcelableExtra("group");
            routingType = getIntent().getIntExtra("routingType", 0);
        }
        initViews();
        selectDefaultTab();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * True only when the group, its auth object and an add-member value of 1 are all present. For
     * example, a null group, or an auth returning 0, gives false.
     */
    public boolean canAddMember() {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    /**
     * Static accessors that return the fragment manager and routing type of the given instance.
     */
    public static FragmentManager getActivityFragmentManager(TopicCheckAndReplyTabActivity rule) {
        return rule.fragmentManager;
    }

    public static int getRoutingType(TopicCheckAndReplyTabActivity rule) {
        return rule.routingType;
    }

    /**
     * Copies the given extras into the intent. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK
     * to start an activity, so the flag is added only in that case.
     */
    public static void launch(Context cxt, Bundle extras) {
        Intent intent = new Intent(cxt, TopicCheckAndReplyTabActivity.class);
        intent.putExtras(extras);
        if (!Activity.class.isInstance(cxt)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        cxt.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the state monitor before the superclass call. Resume and
        // restart are wrapped in begin/end calls around it.
        NBSApplicationStateMonitor.getInstance().activityStarted(
                TopicCheckAndReplyTabActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(
                TopicCheckAndReplyTabActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(
                TopicCheckAndReplyTabActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                TopicCheckAndReplyTabActivity.class.getName());
        super.onStop();
    }
}
