/*
 * Search screen that sets the base SearchActivity to search type 8 and, on submit, hands the
 * encoded keyword to NPCommonListFragmentActivity and then closes itself. The remaining overrides
 * wrap lifecycle calls in tracing hooks.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.search.ui.SearchActivity;
import app.util2.HttpUtils2;

@NBSInstrumented
public class NewspaperSearchActivity extends SearchActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NewspaperSearchActivity.class.getName());
        // searchType is set before super.onCreate so it already holds 8 while the base class
        // initializes.
        searchType = 8;
        super.onCreate(savedInstanceState);
        // The hint is set only after super.onCreate returns, once the base initialization has run.
        keywordInput.setHint(R.string.journal_search);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onSearch(String keyword) {
        Intent intent = new Intent(this, NPCommonListFragmentActivity.class);
        Bundle bundle = new Bundle();
        // The list screen gets its arguments nested in a Bundle under the "bundle" extra, with
        // isSearch set to true.
        bundle.putBoolean("isSearch", true);
        // The keyword passes through HttpUtils2.encode, so the receiver gets the encoded form, not
        // the raw text.
        bundle.putString("keyWord", HttpUtils2.encode(keyword));
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        // finish closes this search screen, so Back from the results does not return to it.
        finish();
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call between a begin hook and an end hook.
        NBSAppInstrumentation.activityRestartBeginIns(NewspaperSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NewspaperSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NewspaperSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NewspaperSearchActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
