/*
 * Hosts a NoteBookSelectorFragment in the common fragment container and builds its arguments from
 * the launching intent. A Bundle nested under "args" is used when present; otherwise the whole
 * extras bundle is passed on. The remaining overrides add NBS tracing around the superclass
 * lifecycle calls.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.base.lifecycle.BaseActivity;
import note.detail.NoteBookSelectorFragment;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NoteBookSelectorActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoteBookSelectorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Intent intent = getIntent();
        // The nested "args" bundle takes priority; the fallback to getExtras can still be null
        // when the intent carries no extras, and that null goes to newInstance.
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle == null) {
            bundle = intent.getExtras();
        }
        NoteBookSelectorFragment fragment = NoteBookSelectorFragment.newInstance(bundle);
        // With no savedInstanceState check, recreation replaces any restored fragment with a fresh
        // one built from the intent. A plain commit is used because onCreate runs before state is
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoteBookSelectorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoteBookSelectorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoteBookSelectorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoteBookSelectorActivity.class.getName());
        super.onStop();
    }
}
