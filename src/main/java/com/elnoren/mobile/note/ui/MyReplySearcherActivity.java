/*
 * Search screen built on TopicSearchBaseActivity with search type 22, where each keyword change
 * pushes a new ReplySearchFragment carrying that keyword into the fragment_search container. A
 * RESULT_OK coming back under REQUEST_CODE is handed on to this activity's caller, and the
 * activity then closes. Every lifecycle callback wraps its superclass call in NBS tracing or state
 * calls keyed by the class name.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import app.attachment.convert.ReplySearchFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicSearchBaseActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MyReplySearcherActivity extends TopicSearchBaseActivity {

    /**
     * Holds only the most recently added fragment; earlier ones stay in the fragment manager and
     * on the back stack.
     */
    public ReplySearchFragment searchFragment;

    /**
     * 0xff25 is 65317, which fits in the lower 16 bits that support-library request codes are
     * limited to.
     */
    public static final int REQUEST_CODE = 0xff25;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onKeywordChanged(String keyword) {
        Bundle bundle = new Bundle();
        // These two arguments are the whole input handed to ReplySearchFragment.newInstance: a
        // "from" marker of 1 and the keyword under "searchContent".
        bundle.putInt("from", 1);
        bundle.putString("searchContent", keyword);
        searchFragment = ReplySearchFragment.newInstance(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String TAG = MyReplySearcherActivity.class.getName();
        // Every entry uses the same class-name tag, and commitAllowingStateLoss lets the add go
        // ahead even after onSaveInstanceState, at the cost of losing it if the activity is
        // recreated.
        transaction.add(R.id.fragment_search, searchFragment).addToBackStack(TAG).
                commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first for every result, so the base class still receives request
        // codes other than REQUEST_CODE.
        super.onActivityResult(requestCode, resultCode, data);

        // hand the result back to the caller and close the search
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A successful result is sent up as RESULT_OK, and the data intent is passed through
            // as is.
            setResult(Activity.RESULT_OK, data);
            // Any other result code, such as RESULT_CANCELED, leaves this screen open.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base class's setup is inside the trace that
        // activityCreateEndIns closes.
        NBSTraceEngine.startTracing(MyReplySearcherActivity.class.getName());
        // The search type is assigned before super.onCreate so it is already set while the base
        // class initializes.
        searchType = 22;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyReplySearcherActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyReplySearcherActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyReplySearcherActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyReplySearcherActivity.class.getName());
        super.onStop();
    }
}
