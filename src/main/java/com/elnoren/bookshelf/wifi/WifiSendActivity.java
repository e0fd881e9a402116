/*
 * Hosts the Wi-Fi send screen: onCreate inflates the wifi_send_activity layout and commits a new
 * WifiSendFragment into the container with id content, under the tag WIFI_SEND, and that fragment
 * does the transfer work. The other lifecycle overrides only delegate to the base activity. Each
 * wraps its super call in NBS instrumentation calls that report this activity's create, restart,
 * resume, start and stop by class name.
 */
package com.elnoren.bookshelf.wifi;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import app.swipeback.ResourceUtils;

@NBSInstrumented
public class WifiSendActivity extends BaseActivity2 {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the end marker follows the fragment commit, so
        // the traced span covers both.
        NBSTraceEngine.startTracing(WifiSendActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wifi_send_activity"));
        // The layout and container ids are looked up by name at runtime through ResourceUtils, not
        // through R constants.
        getSupportFragmentManager().beginTransaction()
                .add(ResourceUtils.getId(this, "content"), new WifiSendFragment(), "WIFI_SEND")
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Begin and end markers bracket super, so only the framework call falls inside the
        // measured span.
        NBSAppInstrumentation.activityRestartBeginIns(WifiSendActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WifiSendActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the application state monitor before super runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(WifiSendActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WifiSendActivity.class.getName());
        super.onStop();
    }
}
