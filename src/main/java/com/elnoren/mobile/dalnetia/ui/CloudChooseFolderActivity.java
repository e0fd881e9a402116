/*
 * Hosts a folder-picking fragment, CloudFolderHubFragment, giving it the launching intent's extras
 * unchanged. The activity handles back and swipe-back around the fragment's navigation. When
 * "from" equals FROM_CREATE, back asks whether to discard. Otherwise the fragment gets the first
 * chance to consume back before the activity closes. On recreation the fragment restored by the
 * fragment manager is reused instead of a second one being added.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.helper.BackPressListener;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.cloud.audio.CloudFolderChooser;
import app.dalnetia.adapter.CloudFolderHubFragment;

@NBSInstrumented
public class CloudChooseFolderActivity extends BaseActivity {

    public static final int FROM_CREATE = 119;

    public CloudFolderHubFragment folderFragment;
    public int from;

    /**
     * Swipe-back is blocked while the fragment reports hasPrevious, so the gesture cannot close
     * the activity in that state.
     */
    public BackPressListener backPressListener = new BackPressListener() {
        @Override
        public boolean interceptsSwipeBack() {
            return folderFragment.hasPrevious();
        }
    };

    /**
     * The dialog cannot be dismissed by touching outside it, so the user must pick a button.
     * Abandoning notifies CloudFolderChooser.onCancelled before finishing.
     */
    private void showDiscardDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage("是否放弃保存?");
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
        dialog.setPositiveButton(R.string.common_abadon, (dialog2, which) -> {
            CloudFolderChooser.onCancelled();
            finish();
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (from == FROM_CREATE) {
            showDiscardDialog();
        } else {
            // When the fragment returns true it has consumed back, and the activity stays open.
            if (folderFragment.onBackPressed())
                return;
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracing(CloudChooseFolderActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);
        StatusBarHelper.get(this).setBackPressListener(backPressListener);

        // The activity must be launched with extras; a null bundle here would throw on the next
        // line. A missing "from" key reads as 0.
        Bundle bundle = getIntent().getExtras();

        from = bundle.getInt("from");

        // After recreation the fragment manager has already restored the fragment in
        // R.id.flContainer. Looking it up avoids adding a duplicate on top of it.
        if (savedInstanceState != null) {
            folderFragment = (CloudFolderHubFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.flContainer);
        }
        if (folderFragment == null) {
            folderFragment = CloudFolderHubFragment.newInstance(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flContainer, folderFragment)
                    .commit();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CloudChooseFolderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CloudChooseFolderActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CloudChooseFolderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CloudChooseFolderActivity.class.getName());
        super.onStop();
    }

    public NBSTraceUnit _nbs_trace;
}
