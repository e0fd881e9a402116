/*
 * Opens a contact picker for adding new members by hosting AllContactNewFragment2 in the ll_parent
 * layout. The fragment's arguments are the intent extras with "dept" removed and several fixed
 * flags added, including the static memberMode value under the key "AddGroupNewMember2Activity".
 * The fragment is added only on first creation; the other lifecycle methods just wrap the
 * superclass calls with NBS tracing.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.datalist.ListRequestCodes;
import app.contacts.person.AllContactNewFragment2;

@NBSInstrumented
public class AddGroupNewMember2Activity extends BaseActivity {
    /**
     * Static and mutable, so one assignment changes the mode read by every later launch of this
     * screen in the process.
     */
    public static int memberMode = 11;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddGroupNewMember2Activity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new AllContactNewFragment2();
        // The launching intent must carry extras, since a null bundle here would fail on the next
        // line.
        Bundle extras = getIntent().getExtras();
        extras.remove("dept");
        extras.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        extras.putInt("AddGroupNewMember2Activity", memberMode);
        extras.putInt("newTeamDept", 2);
        extras.putBoolean("showDeptList", true);
        extras.putBoolean("showSearchHeader", true);
        fragment.setArguments(extras);
        // The arguments are rebuilt on every creation, but the fragment is added only when there
        // is no saved state, so a restored fragment keeps the arguments it had before.
        if (savedInstanceState == null) fragmentManager.beginTransaction().add(R.id.ll_parent, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddGroupNewMember2Activity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddGroupNewMember2Activity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddGroupNewMember2Activity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddGroupNewMember2Activity.class.getName());
        super.onStop();
    }
}
