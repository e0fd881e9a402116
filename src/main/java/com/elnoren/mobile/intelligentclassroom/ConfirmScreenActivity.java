/*
 * Shows a confirmation screen for casting to the screens described by a ScanInfo from the
 * launching Intent, and starts a list share when the user confirms. onCreate sets the layout,
 * reads the ScanInfo, then builds the views, and the later steps rely on the earlier ones. The
 * screen name is hidden when empty, and the network names are shown one per line. On confirm, the
 * IP of every entry is collected for ScreenPushLauncher, and a push already in progress blocks a
 * second one with a toast. The lifecycle overrides wrap their superclass calls in NBS
 * instrumentation hooks.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.bean.NetInfo;
import com.elnoren.mobile.intelligentclassroom.bean.ScanInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import d.g.w.screencast.PushController;
import d.g.w.screencast.ScreenPushLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认屏幕
 */
@NBSInstrumented
public class ConfirmScreenActivity extends BaseActivity {

    /**
     * Intent extra key under which the starter puts the Parcelable ScanInfo that loadScanInfo
     * reads.
     */
    public static final String SCAN_INFO_EXTRA = "scan_info";

    /**
     * Filled by loadScanInfo; setupViews and buildNetNameText read it directly, so it must be set
     * before they run.
     */
    public ScanInfo scanInfo;
    public NBSTraceUnit traceUnit;

    private void loadScanInfo() {
        Intent intent = getIntent();
        scanInfo = intent.getParcelableExtra(SCAN_INFO_EXTRA);
    }

    private void setupViews() {
        CToolbar toolbar = (CToolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.ic_confirm_screen);
        // Only the left action closes the screen; any other action is ignored.
        toolbar.setOnActionClickListener((v, action) -> {
            if (action == v.getLeftAction()) {
                finish();
            }
        });

        TextView screenNameText = findViewById(R.id.screen_name);
        final String name = scanInfo.getName();
        screenNameText.setText(name);
        // A null or empty name hides the view entirely, so no blank row is shown.
        screenNameText.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);

        TextView netNameText = findViewById(R.id.network_name);
        netNameText.setText(buildNetNameText());

        TextView confirmScreenBtn = findViewById(R.id.confirm_screen);
        confirmScreenBtn.setOnClickListener(v -> {
            // Checked on each click, so a push that started after this screen opened still blocks
            // a second one.
            if (PushController.getInstance().isPushing()) { //重复投屏
                ToastUtils2.show(this, R.string.ic_student_show_duplicate);
                return;
            }
            // Like buildNetNameText, this guards against a null list; with no list there is
            // nothing to cast to.
            List<NetInfo> list = scanInfo.getData();
            if (list == null) {
                return;
            }
            // Sized to the entry count and filled in data order, one IP per NetInfo with
            // duplicates kept; an empty but non-null list still launches the share with no IPs.
            List<String> ipAddrList = new ArrayList<>(list.size());
            for (NetInfo netInfo : list) {
                ipAddrList.add(netInfo.getIp());
            }
            // name is the same value captured for the title view and may be null or empty.
            ScreenPushLauncher.launchListShare(this, name, ipAddrList);
        });
    }

    /**
     * Joins each entry's network name with newlines and no trailing separator, so names A, B, C
     * give "A\nB\nC"; null or empty data gives an empty string.
     */
    private String buildNetNameText() {
        List<NetInfo> list = scanInfo.getData();
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        final int size = list.size();
        for (int i = 0; i < size; ++i) {
            NetInfo netInfo = list.get(i);
            // The last entry skips the newline so the text view ends without a blank line.
            if (i == size - 1) {
                sb.append(netInfo.getNetname());
            } else {
                sb.append(netInfo.getNetname());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
// Tracing starts before super.onCreate and ends after the views are built, so the traced span
// covers the whole creation.
NBSTraceEngine.startTracing(ConfirmScreenActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_screen);
        // Must come after setContentView and before setupViews, which looks views up by id and
        // reads scanInfo.
        loadScanInfo();
        setupViews();
NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartBeginIns(ConfirmScreenActivity.class.getName());
        super.onRestart();
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeBeginIns(ConfirmScreenActivity.class.getName());
        super.onResume();
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
NBSApplicationStateMonitor.getInstance().activityStarted(ConfirmScreenActivity.class.getName());
        super.onStart();
NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
NBSApplicationStateMonitor.getInstance().activityStopped(ConfirmScreenActivity.class.getName());
        super.onStop();
    }
}
