/*
 * Shows the contact-person fragment in a swipe-back container activity and reports its lifecycle
 * timing to the NBS tracing agent. Before the superclass's onCreate runs, onCreate writes the
 * fragment class name and two display flags into the activity's own launch intent, so they are
 * already on the intent when the container starts up.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.person.ContactPersonFragment;

@NBSInstrumented
public class ContactsPersonActivity extends SwipeBackFragmentContainerActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before any setup, and activityCreateEndIns closes the create span only
        // after the superclass has finished.
        NBSTraceEngine.startTracing(ContactsPersonActivity.class.getName());
        String fragem = ContactPersonFragment.class.getName();
        // These extras must be written before super.onCreate, because only then are they on the
        // intent while the superclass creates itself.
        getIntent().putExtra("fragment", fragem);
        getIntent().putExtra("showDeptList", true);
        getIntent().putExtra("showSearchHeader", true);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ContactsPersonActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ContactsPersonActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The start is reported before super.onStart, and onStop reports the stop before
        // super.onStop, so each pair brackets the superclass call.
        NBSApplicationStateMonitor.getInstance().activityStarted(ContactsPersonActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ContactsPersonActivity.class.getName());
        super.onStop();
    }

}
