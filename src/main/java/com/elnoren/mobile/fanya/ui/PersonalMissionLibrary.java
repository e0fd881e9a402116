/*
 * Shows a single PersonalMissionFragment full-screen and lets it handle back navigation inside
 * itself before the screen closes. onCreate creates the fragment, passes it the intent extras, and
 * adds it to flContainer. The back key and swipe-back both ask the fragment's hasPrevious(), so
 * the fragment steps back through its own levels first. The lifecycle overrides only add
 * tracing-agent calls around the super calls.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.lifecycle.helper.BackPressListener;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.base.lifecycle.BaseActivity;
import app.core.mobile.course.classtask.PersonalMissionFragment;

@NBSInstrumented
public class PersonalMissionLibrary extends BaseActivity {

    /**
     * Set only in onCreate. onBackPressed and the swipe listener read it without a null check, so
     * both depend on onCreate having run.
     */
    public PersonalMissionFragment libraryFragment;
    public NBSTraceUnit traceUnit;
    /**
     * Returns true while the fragment has an earlier level to go back to, so the status-bar helper
     * blocks swipe-back until the fragment reaches its first level.
     */
    public BackPressListener previousChecker = new BackPressListener() {
        @Override
        public boolean interceptsSwipeBack() {
            return fragmentOf(PersonalMissionLibrary.this).hasPrevious();
        }
    };

    @Override
    public void onBackPressed() {
        // The fragment unwinds its own levels first; the activity closes only when it is at its
        // first level.
        if (libraryFragment.hasPrevious()) {
            libraryFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns at the end closes the
        // creation trace.
        NBSTraceEngine.startTracing(PersonalMissionLibrary.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);


        Bundle bundle = getIntent().getExtras();
        this.libraryFragment = new PersonalMissionFragment();
        // When the activity is launched without extras, the fragment gets no arguments at all
        // instead of an empty bundle.
        if (bundle != null) {
            libraryFragment.setArguments(bundle);
        }

        // libraryFragment is already assigned by this point, so the listener can read it as soon
        // as it is registered.
        StatusBarHelper.of(this).setBackPressListener(previousChecker);

        // add library fragment
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.flContainer, libraryFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Returns null if called before onCreate has assigned the field.
     */
    public static PersonalMissionFragment fragmentOf(PersonalMissionLibrary activity) {
        return activity.libraryFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonalMissionLibrary.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PersonalMissionLibrary.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonalMissionLibrary.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PersonalMissionLibrary.class.getName());
        super.onStop();
    }
}
