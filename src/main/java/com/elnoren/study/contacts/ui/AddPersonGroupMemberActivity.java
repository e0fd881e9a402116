package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.contacts.person.AllContactNewFragment2;

/**
 * Picks contacts to add to a person group in AllContactNewFragment2, configured by the intent extras
 * (personGroup, addPerson, falg); the fragment sets the result.
 */
@NBSInstrumented
public class AddPersonGroupMemberActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddPersonGroupMemberActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        Fragment fragment = new AllContactNewFragment2();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_parent, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }
}
