/*
 * Hosts a single ResSubjectFragment and provides static helpers that start the screen with
 * arguments packed into the Intent extras. launch and launchWithToolbar put a "toolBar" int and a
 * "from" string into the extras, and launchFromActivity puts "from" and "folderKey". onCreate then
 * passes the whole extras bundle to the fragment as its arguments. The lifecycle overrides wrap
 * the base calls with NBS tracing hooks.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.launch.ResSubjectFragment;

@NBSInstrumented
public class ResSubjectActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    /**
     * Shortcut for launchWithToolbar with no caller key and toolbar id 1, so the extras hold
     * "from" as null.
     */
    public static void launch(Context context) {
        launchWithToolbar(context, null, 1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base class setup falls inside the measured
        // span. activityCreateEndIns closes that span once the fragment transaction has been
        // queued.
        NBSTraceEngine.startTracing(ResSubjectActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Fragment fragment = ResSubjectFragment.newInstance();
        // Passes the launch extras straight to the fragment. Both helpers always attach a bundle,
        // but if an Intent without extras starts this activity, the fragment gets null arguments.
        fragment.setArguments(getIntent().getExtras());
        // commit() only queues the transaction, so the fragment attaches to fl_container after
        // onCreate returns, not on this line.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * @param context   调用者context
     * @param keyName   调用来源标识
     * @param toolbarId 布局 toolbar
     */
    public static void launchWithToolbar(Context context, String keyName, int toolbarId) {
        Intent intent = new Intent(context, ResSubjectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", toolbarId);
        bundle.putString("from", keyName);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context, such as an application or service
        // context, needs FLAG_ACTIVITY_NEW_TASK or startActivity throws. An Activity context
        // starts the screen in the caller's own task.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @param activity 调用者activity
     * @param from 调用使用方标识
     * @param folderKey 传递给文件夹查询的查询依据的参数
     */
    public static void launchFromActivity(Activity activity, String from, String folderKey) {
        // Takes an Activity, so no NEW_TASK flag is needed. It sets no "toolBar" key, so the
        // fragment finds no toolbar value in its arguments on this path.
        Intent intent = new Intent(activity, ResSubjectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("folderKey", folderKey);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call between a begin hook and an end hook.
        // Keep the super call between the two so its time is counted.
        NBSAppInstrumentation.activityRestartBeginIns(ResSubjectActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResSubjectActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ResSubjectActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ResSubjectActivity.class.getName());
        super.onStop();
    }
}
