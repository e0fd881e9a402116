/*
 * Hosts a shared-note list fragment and passes it the launching intent's extras as arguments. The
 * fragment is added only on a fresh start, so a re-created activity keeps the fragment the
 * framework restores. Lifecycle callbacks are wrapped in instrumentation begin and end calls, with
 * tracing started first in onCreate.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import note.detail.ShareNoteListFragment;

@NBSInstrumented
public class ShareNoteListActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ShareNoteListActivity.class.getName());
        super.onCreate(savedInstanceState);
        // 设置根视图
        setContentView(R.layout.activity_share_note_list);
        // 注入view
        injectViews();
        // The fragment and its arguments are built on every create. When the activity is being
        // re-created, this new fragment is never committed.
        Bundle bundle = getIntent().getExtras();
        Fragment fragment = new ShareNoteListFragment();
        fragment.setArguments(bundle);
        // On re-creation the fragment manager restores the earlier fragment into fra_main, so
        // adding a second one would stack two lists.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the commit go through even after state was saved. The
            // transaction is then lost if the activity is restored from that state.
            getSupportFragmentManager().beginTransaction().add(R.id.fra_main, fragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 注入相关view
     */
    private void injectViews() {

    }

    @Override
    public void onClick(View v) {
        // The click callback only brackets the event with the instrumentation enter and exit
        // calls.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShareNoteListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShareNoteListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShareNoteListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShareNoteListActivity.class.getName());
        super.onStop();
    }
}
