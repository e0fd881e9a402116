/*
 * Shows a user's profile by hosting a single `UserInfoFragment` in a container and returning that
 * fragment's result when the user goes back. The static launchers put "uid", and optionally
 * "puid", into the intent. `onCreate` passes those extras unchanged as the fragment's arguments.
 * On back, the activity always returns RESULT_OK, with the fragment's intent attached when it
 * supplies one.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import app.invitecode.UserInfoFragment;

@NBSInstrumented
public class UserInfoActivity extends BaseActivity {

    public UserInfoFragment fragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onBackPressed() {
        // `fragment` is set in `onCreate`, either to the restored instance or to a new one. A null
        // intent from the fragment means RESULT_OK is returned with no data.
        Intent intent = fragment.buildResultIntent();
        if (intent == null) {
            this.setResult(RESULT_OK);
        } else {
            this.setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UserInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        FragmentManager fragmentManager = getSupportFragmentManager();

        Bundle extras = getIntent().getExtras();
        // After recreation the FragmentManager has already restored the fragment, so it is looked
        // up first to avoid adding a second one. A restored fragment keeps its earlier arguments.
        fragment = (UserInfoFragment) fragmentManager.findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new UserInfoFragment();
            fragment.setArguments(extras);
            fragmentManager.beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * A context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity, so the
     * flag is added only in that case.
     */
    public static void launch(Context context, String uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as `launch`, but also passes "puid" to the fragment.
     */
    public static void launchWithPuid(Context context, String uid, String puid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Takes an Activity because a result is wanted, so the new-task flag is never needed here.
     */
    public static void launchForResult(Activity activity, String uid, String puid, int requestCode) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchForResultByUid(Activity activity, String uid, int requestCode) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the superclass calls with tracing hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UserInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UserInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UserInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UserInfoActivity.class.getName());
        super.onStop();
    }
}
