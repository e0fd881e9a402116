/*
 * A screen that shows a smiley picker and hands the chosen icon back to its caller. onCreate sets
 * the layout and wires the back text and the outer container to leave through onBackPressed. It
 * then adds a SmileFragment2 whose callback returns the picked smiley's resId as the "rid" extra
 * with RESULT_OK and finishes. onPause turns off the transition animation. The other lifecycle
 * overrides only wrap their super call in instrumentation hooks.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import chat.conversation.ui.SmileFragment2;
import group.topic.loader.DefaultAttachMenuListener;

@NBSInstrumented
public class SelectSmailAndTransBgActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;
    public SmileFragment2 fragment;

    public SelectSmailAndTransBgActivity() {
    }

    /**
     * The caller reads the picked resource id from the "rid" extra. Leaving through back never
     * reaches this, so the result stays RESULT_CANCELED with no data.
     */
    private void setResultAndFinish(int rid) {
        Intent data = new Intent();
        data.putExtra("rid", rid);
        this.setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    private void setupFragment() {
        Bundle smileData = new Bundle();
        smileData.putInt("noDel", 1);
        fragment = SmileFragment2.newInstance(smileData);
        fragment.setCallback(new DefaultAttachMenuListener() {
            @Override
            public void onSmileSelected(SmileUtils.SmileData smileData) {
                setResultAndFinish(smileData.resId);
            }
        });
        // replace rather than add, so a repeated call still leaves a single fragment in
        // rlContainer. commit runs asynchronously, so the fragment is attached after onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.rlContainer, fragment).commit();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // Tracing starts before super.onCreate so the timing covers the whole creation.
        // activityCreateEndIns closes it once the fragment is set up.
        NBSTraceEngine.startTracing(SelectSmailAndTransBgActivity.class.getName());
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_smail_and_transbg);
        findViewById(R.id.tvBack).setOnClickListener( new SelectSmailAndTransBgActivity.BackClickListener());
        // A tap on the outer container leaves the screen, the same as the back text.
        findViewById(R.id.mainContainer).setOnClickListener(new SelectSmailAndTransBgActivity.BackClickListener());
        setupFragment();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * One class serves both views and branches on the clicked id. Any other id does nothing.
     */
    @NBSInstrumented
    public class BackClickListener implements View.OnClickListener {
        public BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.tvBack) {
                SelectSmailAndTransBgActivity.this.onBackPressed();
            } else if (id == R.id.mainContainer) {
                onBackPressed();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @Override
    public void onPause() {
        // Passing 0, 0 turns off the transition animation when this screen goes to the background
        // or finishes.
        this.overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so key handling, including back, is the parent's.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
    	// Each begin hook runs before its super call and each end hook after it, so the measured
    	// span is the framework's own work for that stage.
    	NBSAppInstrumentation.activityRestartBeginIns(SelectSmailAndTransBgActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
    	NBSAppInstrumentation.activityResumeBeginIns(SelectSmailAndTransBgActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
    	NBSApplicationStateMonitor.getInstance().activityStarted(SelectSmailAndTransBgActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
    	// onStop records the stop before super and has no end hook.
    	NBSApplicationStateMonitor.getInstance().activityStopped(SelectSmailAndTransBgActivity.class.getName());
        super.onStop();
    }
}
