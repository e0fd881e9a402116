/*
 * Hosts ChapterDownloadFragment in a single container and lets it handle back presses first.
 * onCreate builds the fragment from the launching intent's extras and substitutes an empty Bundle
 * when there are none. The remaining lifecycle overrides wrap the base calls with NBS agent
 * tracing hooks.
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
import app.download.chapter2.ChapterDownloadFragment;

@NBSInstrumented
public class ChapterDownloadActivity extends BaseActivity{
    /**
     * Kept so onBackPressed can ask the fragment first; it is null until onCreate runs.
     */
    public ChapterDownloadFragment  fragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onBackPressed() {
        if(fragment != null){
            // A true result means the fragment consumed the press, so the base back handling is
            // skipped.
            boolean result = fragment.onBackPressed();
            if(result){
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and covers the fragment setup; activityCreateEndIns
        // closes it at the end.
        NBSTraceEngine.startTracing(ChapterDownloadActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        Bundle bundle = getIntent().getExtras();
        // The empty Bundle guarantees that newInstance always receives a non-null argument.
        if(bundle == null){
            bundle = new Bundle();
        }

        FragmentManager fm = getSupportFragmentManager();
        fragment = ChapterDownloadFragment.newInstance(bundle);
        // replace removes whatever is already in flContainer, so the container holds this one
        // fragment after the commit.
        fm.beginTransaction()
                .replace(R.id.flContainer,fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes straight through to the base class key handling.
        boolean result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onRestart() {
        // Restart, resume and start each bracket super with agent begin and end calls, while
        // onStop only reports the stop before super.
        NBSAppInstrumentation.activityRestartBeginIns(ChapterDownloadActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ChapterDownloadActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ChapterDownloadActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ChapterDownloadActivity.class.getName());
        super.onStop();
    }
}
