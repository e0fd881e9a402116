/*
 * Hosts an AllContactNewFragment2 that lets the user pick people from contacts when adding
 * students. onCreate takes the "args" bundle from the intent, then sets or overwrites a fixed set
 * of options on it. It clears the shared contact selection and attaches the fragment to the
 * container. Without that bundle the screen stays empty. The remaining overrides only wrap the
 * base lifecycle calls with performance-tracing hooks.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.person.AllContactNewFragment2;
import app.contacts.selection.ContactSelectionHolder;
import app.base.lifecycle.BaseActivity;
import app.datalist.ListRequestCodes;

import java.util.ArrayList;

@NBSInstrumented
public class AddStudentActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddStudentActivity.class.getName());
        super.onCreate(savedInstanceState);
        // This layout must provide the flContainer view that the fragment is added into.
        setContentView(R.layout.activity_common_fragment);
        Bundle bundle = getIntent().getBundleExtra("args");
        // With no "args" bundle no fragment is attached and the container stays blank; the tracing
        // end call still runs before the early return.
        if (bundle == null) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        AllContactNewFragment2 fragment = new AllContactNewFragment2();
        // These options are written onto the caller's bundle itself, so any keys the caller set
        // with the same names are replaced.
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        // Any dept entry passed in is dropped before the fragment receives the bundle.
        bundle.remove("dept");
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", "");
        bundle.putString("from", "addGroupMember");
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode7);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("fromCourseAddMember", 1);
        // The bundle's selected list and the shared selection holder both start empty, so no
        // earlier choice carries into this screen.
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        ContactSelectionHolder.setSelectedPersons(new ArrayList<ContactPersonInfo>(0));
        fragment.setArguments(bundle);
        // The fragment is added only on first creation; after a config change the restored
        // fragment is kept.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.flContainer, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddStudentActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddStudentActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddStudentActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddStudentActivity.class.getName());
        super.onStop();
    }
}
