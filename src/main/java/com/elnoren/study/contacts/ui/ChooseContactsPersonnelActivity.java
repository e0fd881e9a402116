package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 选择联系人: opens the contact picker inside the shared swipe-back container, configured through
 * intent extras. The result is set by the fragment.
 */
@NBSInstrumented
public class ChooseContactsPersonnelActivity extends SwipeBackFragmentContainerActivity {

    /**
     * "from_customized" value of a picker opened from a customized label.
     */
    public static final int FROM_CUSTOMIZED = 1;
    /**
     * Picker type that chooses persons only (the list adapter's picker type).
     */
    public static final int TYPE_CHOOSE_PERSON = 1;
    /**
     * Choose mode of a list that loads its persons page by page.
     */
    public static final int PAGED_MODE = 1;

    /**
     * "from_customized" of the picker opened last; the fragments it opens inherit it.
     */
    public static int fromCustomized = 0;

    /**
     * The picker fragment, app.contacts.person.ChooseAllContactPersonnelFragment.
     */
    public static final String PICKER_FRAGMENT = "app.contacts.person.ChooseAllContactPersonnelFragment";

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ChooseContactsPersonnelActivity.class.getName());
        fromCustomized = getIntent().getIntExtra("from_customized", 0);
        // The extras must be put before super.onCreate, because the container reads the fragment
        // class name from the intent while it is being created. The name is given as text: the
        // list adapters read this class's constants and need not depend on the picker fragment.
        getIntent().putExtra("fragment", PICKER_FRAGMENT);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ChooseContactsPersonnelActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ChooseContactsPersonnelActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ChooseContactsPersonnelActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ChooseContactsPersonnelActivity.class.getName());
        super.onStop();
    }
}
