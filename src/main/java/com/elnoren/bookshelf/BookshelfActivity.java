/*
 * Shows the bookshelf by hosting a BookshelfFragment built from the intent extras. Two static
 * helpers start it with an optional title extra, one from an activity and one from any context.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.book.BookshelfFragment;

/**
 * 书架页面
 */
@NBSInstrumented
public class BookshelfActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    public static void openFromActivity(Activity activity, @Nullable String title) {
        Intent intent = new Intent(activity, BookshelfActivity.class);
        // A null title is still stored under the title key, with a null value.
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void openFromContext(Context context, @Nullable String title) {
        Intent intent = new Intent(context, BookshelfActivity.class);
        intent.putExtra("title", title);
        if (!Activity.class.isInstance(context)) {
            // 非 Activity 的 Context 启动时需要新任务
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BookshelfActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookshelf);
        // The fragment is built from the current extras on every create, but it is used only when
        // savedInstanceState is null.
        BookshelfFragment newFragment = BookshelfFragment.newInstance(getIntent().getExtras());
        // The fragment is added only on a fresh create; after a recreate the fragment
        // manager has already restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, newFragment)
                    .commit();
        }
        // The create-end hook runs after the content view is set and the fragment is committed, so
        // tracing covers both.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookshelfActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookshelfActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookshelfActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // As in onStart, the state monitor is told before the superclass call.
        NBSApplicationStateMonitor.getInstance().activityStopped(BookshelfActivity.class.getName());
        super.onStop();
    }
}
