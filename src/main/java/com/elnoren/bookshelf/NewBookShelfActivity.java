/*
 * Opens a bookshelf screen that hosts a BatchEditFragment built from the launching intent's
 * extras. Callers go through start or startForResult, which both pack the given string under the
 * "classify" key, so the fragment receives it in its arguments. The lifecycle overrides only wrap
 * the superclass calls with tracing hooks and do not change behaviour.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.book.BatchEditFragment;
import app.swipeback.BaseActivity2;
import app.swipeback.ResourceUtils;

@NBSInstrumented
public class NewBookShelfActivity extends BaseActivity2 {

    public NBSTraceUnit traceUnit;

    /**
     * Launches with no result expected; the classify value is stored as given, so a null string
     * reaches the fragment as a null "classify" argument.
     */
    public static void start(Activity activity, String classify) {
        Bundle options = new Bundle();
        options.putString("classify", classify);

        Intent intent = new Intent(activity, NewBookShelfActivity.class);
        intent.putExtras(options);

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the layout and fragment setup fall inside
        // the traced span, which the end hook at the bottom closes.
        NBSTraceEngine.startTracing(NewBookShelfActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout and container ids are resolved by name at runtime rather than through R, so
        // resources named "bookshelf_activity" and "content" must exist or the lookup fails.
        setContentView(ResourceUtils.getLayoutId(this, "bookshelf_activity"));

        // The fragment is added on first creation only (after recreation it is restored), and is tagged
        // "BookShelf" so it can be found by tag later.
        if (savedInstanceState == null) {
            // The whole extras bundle is handed to the fragment, not only "classify", so any extra
            // a caller adds reaches it too.
            getSupportFragmentManager().beginTransaction()
                    .add(
                            ResourceUtils.getId(this, "content"),
                            BatchEditFragment.newInstance(getIntent().getExtras()),
                            "BookShelf"
                    )
                    .commit();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The result is delivered to the fragment's onActivityResult with this requestCode; the
     * fragment must be attached so that getContext() yields a context for the intent.
     */
    public static void startForResult(Fragment fragment, String classify, int requestCode) {
        Bundle options = new Bundle();
        options.putString("classify", classify);

        Intent intent = new Intent(fragment.getContext(), NewBookShelfActivity.class);
        intent.putExtras(options);

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each begin hook runs before the superclass call and its matching end hook after it, so
        // the timing covers only the framework work.
        NBSAppInstrumentation.activityRestartBeginIns(NewBookShelfActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NewBookShelfActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the state monitor before the superclass runs, so other
        // activities' reports interleave in call order.
        NBSApplicationStateMonitor.getInstance().activityStarted(NewBookShelfActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NewBookShelfActivity.class.getName());
        super.onStop();
    }
}
