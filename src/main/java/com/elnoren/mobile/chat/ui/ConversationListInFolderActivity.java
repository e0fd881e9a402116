/*
 * Hosts a conversation folder list fragment in a plain container layout and passes the launching
 * intent's extras to it as arguments. Creation builds the fragment and finishes the activity if it
 * could not be built. Otherwise it either adopts a fragment the manager already restored into the
 * container or adds the new one, then records an analytics event. The remaining lifecycle methods
 * only wrap the parent's callbacks with tracing calls.
 */
package com.elnoren.mobile.chat.ui;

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
import com.umeng.analytics.MobclickAgent;

import app.list.KeyboardAwareActivity;
import chat.conversation.ui.ConversationFolderFragment;

@NBSInstrumented
public class ConversationListInFolderActivity extends KeyboardAwareActivity {

    /**
     * Holds the fragment shown in the container; after recreation it points at the restored
     * instance, not the one built in this onCreate.
     */
    public Fragment folderFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ConversationListInFolderActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        try {
            folderFragment = new ConversationFolderFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This early exit must close the create trace itself, since returning skips the end call
        // at the bottom.
        if (null == folderFragment) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();

            return;
        }

        // Extras may be null when the intent carries none; the fragment then receives null
        // arguments.
        Bundle args = getIntent().getExtras();

        folderFragment.setArguments(args);

        // Added only when the container does not already hold a restored fragment.
        Fragment restoredFragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (null != restoredFragment) {
            // The freshly built fragment and its new arguments are dropped here; the restored one
            // keeps the arguments it was saved with.
            folderFragment = restoredFragment;
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, folderFragment)
                    .commit();
        }
        MobclickAgent.onEvent(this, "openMessageFolder");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit traceUnit;

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ConversationListInFolderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ConversationListInFolderActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ConversationListInFolderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ConversationListInFolderActivity.class.getName());
        super.onStop();
    }
}
