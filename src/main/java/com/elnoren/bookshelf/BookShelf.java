/*
 * Forwards to BookshelfActivity and closes itself during onCreate, passing on any extras from its
 * own intent. The other overrides only wrap the superclass lifecycle calls with tracing hooks.
 */
package com.elnoren.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;

@NBSInstrumented
public class BookShelf extends BaseActivity2 {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BookShelf.class.getName());
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(BookShelf.this, BookshelfActivity.class);
        // Extras are copied only when the launching intent has some, so a plain launch starts the
        // shelf with no extras.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);

        // Finishing right after startActivity keeps this activity off the back stack, so Back from
        // the shelf does not return here.
        finish();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookShelf.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookShelf.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told about the start before super.onStart runs, and the end hook is
        // called after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(BookShelf.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
    	NBSApplicationStateMonitor.getInstance().activityStopped(BookShelf.class.getName());
        super.onStop();
    }


}
