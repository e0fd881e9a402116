/*
 * Shows a dialog asking whether to end content casting; the floating control opens this screen
 * with the PushParams of the cast. Cancel brings the floating view back and closes the screen.
 * Confirm removes the floating view and sends the push command to the target IP and port with its
 * connect code. It then asks IcViewModel to load message "0", posts ScreenStateEvent(false) on the
 * default EventBus, and closes.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;
import com.elnoren.mobile.intelligentclassroom.viewmodel.IcViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import d.g.w.screencast.PushController;
import app.core.feature.screencast.event.ScreenStateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：结束内容投屏
 */

@NBSInstrumented
public class ContentScreenFinishActivity extends BaseActivity {

    /**
     * Extra key for the PushParams; ContentScreenFloatManager puts the params under this key when
     * it starts this activity.
     */
    public static final String EXTRA_PUSH_PARAMS = "push_params";

    /**
     * Read from the Intent in onCreate, and null if the extra is absent; only the OK handler uses
     * it.
     */
    public PushParams pushParams;
    public IcViewModel viewModel;
    public NBSTraceUnit traceUnit;

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(IcViewModel.class);
        // The observer body is empty, so incoming messages change nothing on this screen.
        viewModel.getMessage().observe(this, s -> {
        });
    }



    private void showFinishDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.ic_show_finish3);
        // Not cancelable, so the user has to pick one of the two buttons to leave the dialog.
        dialog.setCancelable(false);
        dialog.setCancelButton(R.string.cancel, (d, which) -> {
            d.dismiss();
            // showFloatView resizes the existing floating view back to its content, undoing the
            // hideFloat that ran before this activity was started.
            ContentScreenFloatManager.INSTANCE.showFloatView();
            finish();
        });
        dialog.setOkButton(R.string.mission_end, (d, which) -> {
            d.dismiss();
            // Released before the command is sent, so from here isScreening reports false and
            // getPushParams returns null.
            ContentScreenFloatManager.INSTANCE.releaseFloatView();
            PushController.getInstance().sendCommandWithPayload(this,
                    pushParams.getCommand(), pushParams.getIp(), pushParams.getPort(), pushParams.getConnectCode());
            // After the command is sent, the view model and the EventBus subscribers are told the
            // cast has ended.
            viewModel.loadMessage("0");
            EventBus.getDefault().post(new ScreenStateEvent(false));
            finish();
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
NBSTraceEngine.startTracing(ContentScreenFinishActivity.class.getName());
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_launch_live);
        StatusBarHelper.with(this).setStatusBarLight(false);
        pushParams = getIntent().getParcelableExtra(EXTRA_PUSH_PARAMS);
        initViewModel();
        // Shown straight from onCreate once pushParams and viewModel are set, since both button
        // handlers use them.
        showFinishDialog();
NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartBeginIns(ContentScreenFinishActivity.class.getName());
        super.onRestart();
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeBeginIns(ContentScreenFinishActivity.class.getName());
        super.onResume();
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
NBSApplicationStateMonitor.getInstance().activityStarted(ContentScreenFinishActivity.class.getName());
        super.onStart();
NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
NBSApplicationStateMonitor.getInstance().activityStopped(ContentScreenFinishActivity.class.getName());
        super.onStop();
    }
}
