/*
 * Shows a titled screen that hosts a VR fragment, configured from the Bundle extra "args" in the
 * launching Intent. onCreate sets the layout and then calls initViews, which wires the back button
 * to finish the activity, sets the title and adds the fragment. Every touch reaching the activity
 * is first handed to an optional TouchListener and then dispatched normally. The lifecycle
 * overrides wrap each super call with tracing hooks that mark the start and end of that phase.
 */
package com.elnoren.mobile.vr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import app.common.widget.vr.VrFragment;
import app.common.util.StringUtils;

@NBSInstrumented
public class VrActivity extends BaseActivity2 {

    public TextView titleView;
    public Button leftButton;
    public TouchListener touchListener;
    public NBSTraceUnit traceUnit;


    /**
     * Must run after setContentView, because it looks up views from the inflated layout.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView.setText("vr");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        // With no "args" bundle the title stays "vr" and no fragment is added, so the screen shows
        // only the title bar.
        if (args == null) {
            return;
        }

        String title = args.getString("title");
        // A missing or empty title falls back to a fixed default label rather than leaving the bar
        // blank.
        if (StringUtils.isEmpty(title)) {
            title = "vr展示";
        }
        titleView.setText(title);

        Fragment fragment = new VrFragment();
        // The whole incoming bundle, not just the title, is handed to the fragment as its
        // arguments.
        fragment.setArguments(args);
        // Committing while allowing state loss avoids an exception if this runs after the
        // activity's state was saved, at the cost that the add may not be restored.
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commitAllowingStateLoss();

    }

    /**
     * Only one listener is held, so a later call replaces the earlier one and passing null stops
     * forwarding.
     */
    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // The listener's return value is ignored, so it can observe touches but cannot consume
            // them; super always receives the event.
            touchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VrActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_view);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VrActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VrActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(VrActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VrActivity.class.getName());
        super.onStop();
    }

    /**
     * The boolean result is discarded by dispatchTouchEvent.
     */
    public interface TouchListener {
        boolean onTouch(MotionEvent ev);
    }
}
