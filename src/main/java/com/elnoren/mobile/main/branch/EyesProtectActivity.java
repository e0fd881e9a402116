/*
 * Drives the eye-protection settings screen, where tapping a status label toggles the mode and a
 * time row opens a picker for the usage limit. EyesViewModel holds all the state, with every read
 * and write passing the application context, and the screen only mirrors the results in its
 * labels. The picker dialog is built on first use and kept in timePickerDialog, so later opens
 * reuse it and only refresh its selection.
 */
package com.elnoren.mobile.main.branch;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.viewmodel.EyesViewModel;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.common.mobile.setting.dialog.OptionPickerDialog;
import app.zenvario.ZenvaRioTimer;

import java.util.List;

@NBSInstrumented
public class EyesProtectActivity extends BaseActivity {

    public CToolbar toolbar;

    public View timeSetRow;
    public TextView statusText;
    public TextView arrowText;
    public OptionPickerDialog timePickerDialog;


    /**
     * Scoped to this activity, and it must exist before initViews, which queries it immediately.
     */
    public EyesViewModel eyesViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceUnit _nbs_trace = com.networkbench.agent.impl.instrumentation.NBSTraceEngine.startTracing(EyesProtectActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_eyes_protect_model);
        eyesViewModel = ViewModelProviders.of(this).get(EyesViewModel.class);
        initViews();
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_youngster_model);
        toolbar.setOnActionClickListener(toolbarListener);
        timeSetRow = findViewById(R.id.rlSetTime);
        statusText = (TextView) findViewById(R.id.tvOpen);
        arrowText = (TextView) findViewById(R.id.tvArrow);
        timeSetRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventEnter(v, this);
                showTimePicker();
                com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The label names the action a tap will perform, so an enabled mode shows the close text
        // and a disabled one shows the open text.
        if (eyesViewModel.isEnabled(getApplicationContext())) {
            statusText.setText(R.string.setting_close_eye_protect);
        } else {
            statusText.setText(R.string.setting_open_eye_protect);
        }

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventEnter(v, this);
                // toggle returns the new state, which chooses both the label and the toast; the
                // label keeps the same inverse wording used at startup.
                boolean isOpen = eyesViewModel.toggle(getApplicationContext());
                if (isOpen) {
                    statusText.setText(R.string.setting_close_eye_protect);
                    ToastUtils2.showRes(EyesProtectActivity.this,
                            R.string.setting_open_eye_protect_tip);
                } else {
                    statusText.setText(R.string.setting_open_eye_protect);
                    ToastUtils2.showRes(EyesProtectActivity.this,
                            R.string.setting_close_eye_protect_tip);
                }
                com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A value of 0 leaves the row text as laid out, so no minutes are shown.
        int timeLimit = eyesViewModel.getRemainMinutes(getApplicationContext());
        if (timeLimit != 0) {
            arrowText.setText(timeLimit + getString(R.string.minute));
        }
    }

    private void showTimePicker() {
        // The options and the stored index are read on every open, but the options reach the
        // dialog only when it is first built.
        List<String> options = eyesViewModel.getTimeOptions();
        int index = eyesViewModel.getTimeIndex(getApplicationContext());
        if (timePickerDialog == null) {
            timePickerDialog = new OptionPickerDialog.Builder(this)
                    .setTitle(getString(R.string.setting_time_set))
                    .setOptions(options)
                    .setSelection(index)
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventEnter(v, this);
                            // Reads the picker's current selection rather than the index captured
                            // at build time, since the dialog is reused across opens.
                            int index = timePickerDialog.getSelection();
                            eyesViewModel.setTimeLimit(getApplicationContext(),
                                    index);
                            // The shown minutes are derived from the index as (index + 4) * 10, so
                            // index 0 shows 40 and index 2 shows 60; this text does not read the
                            // options list.
                            arrowText.setText((index + 4) * 10 + getString(R.string.minute));
                            // Registers ZenvaRioTimer only while the mode is enabled; when the
                            // mode is off, the limit is just saved.
                            if (eyesViewModel.isEnabled(getApplicationContext())) {
                                ZenvaRioTimer.getInstance().register();
                            }
                            com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventExit();
                        }
                    }).build();
        } else {
            // On reuse, only the selection is reset to the stored index.
            timePickerDialog.setSelection(index);
        }
        timePickerDialog.show();
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Compares against the activity's own toolbar field rather than the callback's toolbar
            // argument.
            if (v == EyesProtectActivity.this.toolbar.getLeftAction()) {
                EyesProtectActivity.this.finish();
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes the base class result through unchanged.
        boolean isClickBack = super.onKeyDown(keyCode, event);

        return isClickBack;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
public void onStart() {
	// The start is reported to the state monitor before super.onStart, and the end call follows
	// it.
	com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStarted(EyesProtectActivity.class.getName());
	super.onStart();
	com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityStartEndIns();
}

@Override
public void onStop() {
	// The stop is reported before super.onStop, with no end call.
	com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStopped(EyesProtectActivity.class.getName());
	super.onStop();
}

@Override
public void onResume() {
	com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeBeginIns(EyesProtectActivity.class.getName());
	super.onResume();
	com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeEndIns();
}

@Override
public void onRestart() {
	com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartBeginIns(EyesProtectActivity.class.getName());
	super.onRestart();
	com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartEndIns();
}
}
