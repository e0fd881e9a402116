/*
 * Hosts SelectSubChapterFragment in the common fragment container layout, built from the launching
 * intent's extras or from an empty Bundle when there are none. No reference to the fragment is
 * kept, so back presses are not routed to it here. The lifecycle overrides add NBS agent tracing
 * around the base calls.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.download.chapter2.SelectSubChapterFragment;

@NBSInstrumented
public class SelectSubChapterActivity extends BaseActivity{

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and is closed by activityCreateEndIns once the
        // fragment transaction is committed.
        NBSTraceEngine.startTracing(SelectSubChapterActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        Bundle bundle = getIntent().getExtras();
        // Substituting an empty Bundle keeps the fragment's arguments non-null.
        if(bundle == null){
            bundle = new Bundle();
        }

        FragmentManager fm = getSupportFragmentManager();
        SelectSubChapterFragment fragment = SelectSubChapterFragment.newInstance(bundle);
        // replace clears anything already in flContainer before adding this fragment.
        fm.beginTransaction()
                .replace(R.id.flContainer,fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only forwards to the base class.
        boolean result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onRestart() {
        // Begin and end agent calls bracket super in each hook, while onStop reports the stop
        // before super.
        NBSAppInstrumentation.activityRestartBeginIns(SelectSubChapterActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SelectSubChapterActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SelectSubChapterActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SelectSubChapterActivity.class.getName());
        super.onStop();
    }
}
