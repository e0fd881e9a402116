/*
 * Hosts NoticeFolderEditFragment in a plain fragment container, forwarding the launching intent's
 * extras as its arguments and turning the status bar's dark mode off. The fragment is added only
 * on a first launch, and the fragment manager brings it back after recreation. The remaining
 * lifecycle callbacks call the parent between tracing markers.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.course.select.NoticeFolderEditFragment;

@NBSInstrumented
public class NoticeListFolderActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoticeListFolderActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        StatusBarHelper.with(this).setDarkMode(false);

        // Extras may be null, in which case the fragment is created without arguments.
        Bundle bundle = getIntent().getExtras();

        if (savedInstanceState == null) {
            // The transaction below uses commitAllowingStateLoss, which does not throw if the
            // state was already saved, but the add can then be lost if the activity is later
            // restored.
            Fragment fragment = new NoticeFolderEditFragment();
            fragment.setArguments(bundle);
            // add() runs only on a fresh start; after recreation the restored fragment stays
            // alone in fl_container.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoticeListFolderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoticeListFolderActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoticeListFolderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported to the state monitor before the parent's onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(NoticeListFolderActivity.class.getName());
        super.onStop();
    }
}
