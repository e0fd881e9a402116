/*
 * Shows which folder one resource is in and lets a tap on the folder row move it between the root
 * (cfid 0) and -1, then hands it back to the caller. The resource arrives in the "resource" extra.
 * The changed copy is returned under "resource" inside a "data" bundle with RESULT_OK, the layout
 * SystemAppActivity.onActivityResult reads. The back button finishes without setting a result, so
 * the caller makes no change.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;

/**
 * 我的应用编辑界面
 */
@NBSInstrumented
public class SystemAppEditActivity extends BaseActivity2 {

    public Resource resource;

    public Button leftButton;
    public TextView titleView;
    public TextView folderNameView;
    public LinearLayout folderLayout;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SystemAppEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_app_edit);

        // If the extra is absent, resource stays null. initViews then skips the folder label, but
        // toggleFolderAndFinish still reads it.
        resource = (Resource) getIntent().getParcelableExtra("resource");
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.folder_move_to));

        folderNameView = (TextView) findViewById(R.id.tvFolderName);
        if (resource != null) {
            // Only cfid 0 is labelled as the root. Every other value, including -1, shows the
            // system_app string.
            if (resource.getCfid() == 0) {
                folderNameView.setText(getString(R.string.note_root));
            } else {
                folderNameView.setText(getString(R.string.system_app));
            }
        }

        folderLayout = (LinearLayout) findViewById(R.id.llFolder);
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                handleFolderClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void handleFolderClick() {
        toggleFolderAndFinish();
    }

    private void toggleFolderAndFinish() {
        // Flips the folder: 0 becomes -1, and any other value, such as -1 or 5, becomes 0. The
        // flip happens on the object read from the extra, which is then put into the result.
        if (resource.getCfid() == 0) {
            resource.setCfid(-1);
        } else {
            resource.setCfid(0);
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("resource", resource);
        intent.putExtra("data", bundle);
        // The result has to be set before finish so it reaches the caller's onActivityResult.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SystemAppEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SystemAppEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SystemAppEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SystemAppEditActivity.class.getName());
        super.onStop();
    }
}
