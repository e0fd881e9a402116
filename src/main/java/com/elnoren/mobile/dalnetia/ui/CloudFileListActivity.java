/*
 * Hosts the cloud file list fragment, in some cases behind a real-name check. onCreate decides
 * from the "yunPanType" extra whether the cloud is personal. For a personal cloud with
 * AppConfig.realnameForYunpan set, the list opens only after the user confirms certification, and
 * cancel finishes the activity. Every other case opens the list at once. Once it is open, back
 * presses and swipe-back go to the fragment first, so it can return to a previous level before the
 * activity closes.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.core.base.lifecycle.helper.BackPressListener;
import app.dalnetia.adapter.CloudListHubFragment;
import app.account.RealNameAuthHelper;
import app.util2.AppConfig;

/**
 * 我的云盘
 */
@NBSInstrumented
public class CloudFileListActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;
    private CloudListHubFragment fragment;
    /**
     * Stays the unit cloud when the intent has no extras at all; onCreate uses a different
     * fallback when extras exist.
     */
    private int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();

    /**
     * Registered with the status bar helper in openCloudList; it intercepts swipe-back while the
     * fragment has a previous level to return to.
     */
    private BackPressListener backHandler = new BackPressListener() {
        @Override
        public boolean interceptsSwipeBack() {
            return fragment != null && fragment.hasPrevious();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CloudFileListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        // With extras present but no "yunPanType" key, the type falls back to personal, unlike the
        // field's unit default. So an intent with no extras opens a unit cloud directly, while
        // extras without the key can trigger the real-name prompt.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            yunPanType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }

        if (isPersonalCloud()) {
            if (AppConfig.realnameForYunpan) {
                RealNameAuthHelper.requireCertifyWithMessage(
                        this,
                        "根据国家相关法律法规需【实名认证】才能使用云盘",
                        new RealNameAuthHelper.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                openCloudList();
                            }
                        },
                        new RealNameAuthHelper.CancelListener() {
                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
            } else {
                openCloudList();
            }
        } else {
            openCloudList();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Any type other than the unit cloud counts as personal.
     */
    private boolean isPersonalCloud() {
        return yunPanType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }


    /**
     * Sets the back listener and adds the list fragment, or reuses the one restored from saved
     * state.
     */
    private void openCloudList() {
        // Logs an analytics event each time the list is opened, including when the fragment is
        // reused.
        MobclickAgent.onEvent(this, "openMyCloudList");
        StatusBarHelper.get(this).setBackPressListener(backHandler);
        // After the activity is recreated, flContainer already holds a restored fragment; the
        // field is pointed at it, so back handling uses that instance and no second list is
        // stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof CloudListHubFragment) {
            fragment = (CloudListHubFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
            return;
        }
        // Hands the whole intent extras bundle to the fragment, which is null when the intent
        // carried no extras.
        fragment = CloudListHubFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flContainer, fragment)
                .commit();
    }

    /**
     * The fragment gets the first chance to consume back, for example to go up a level. The
     * activity closes when the fragment declines, or when no fragment exists because the real-name
     * prompt is still pending.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These overrides only wrap the superclass calls in tracing hooks.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CloudFileListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CloudFileListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CloudFileListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CloudFileListActivity.class.getName());
        super.onStop();
    }
}
