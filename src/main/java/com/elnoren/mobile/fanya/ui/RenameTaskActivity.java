/*
 * Renames one task passed in the intent. The name box starts filled with the task's type title.
 * Each edit re-checks whether the confirm action should be grey and unclickable or blue and
 * clickable. Confirm sends the task's aid and the trimmed name to the view model and shows a
 * loading view. The observer set up in observeRename hides the loading view and shows the server
 * message. When the result equals 1 it also posts IntHolder(0) on the default EventBus and closes
 * the screen. initViews and observeRename run only once a task is present.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.viewmodel.EditTaskViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.chat.model.IntHolder;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * 重命名任务的 Activity
 */
@NBSInstrumented
public class RenameTaskActivity extends BaseActivity {

    public CToolbar titleBar;
    public EditText nameInput;
    public ImageView clearButton;
    public EditTaskViewModel viewModel;
    public View loadingView;

    /**
     * Read once from the "task" parcelable extra; the methods below assume it is non-null.
     */
    public ClassTask task;
    public NBSTraceUnit traceUnit;

    /**
     * Only afterTextChanged does work: each change, including the clear button's setText(""),
     * refreshes the confirm action.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    };
    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            // Checks the id so this listener acts only for the delete icon, even if it is attached
            // to other views.
            if (id == R.id.iv_delete) {
                nameInput.setText("");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == toolbar.getRightAction()) {
                // The name is trimmed before sending, and the loading view stays up until the
                // rename result reaches the observer.
                viewModel.rename(task.getAid(), nameInput.getText().toString().trim());
                loadingView.setVisibility(View.VISIBLE);
            } else if (actionView == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RenameTaskActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rename_task);

        // Taken from the activity's ViewModelProviders, so the same view model comes back after a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(EditTaskViewModel.class);
        task = getIntent().getParcelableExtra("task");
        // Without a task, the screen shows a toast and finishes; the return skips initViews and
        // observeRename, which both read task.
        if (task == null) {
            ToastUtils2.show(this, "");
            finish();
            return;
        }
        initViews();
        observeRename();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RenameTaskActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RenameTaskActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RenameTaskActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RenameTaskActivity.class.getName());
        super.onStop();
    }

    private void initViews() {
        titleBar = findViewById(R.id.toolbar);
        titleBar.setTitle(getResources().getString(R.string.common_rename));
        titleBar.getRightAction().setText(getResources().getString(R.string.positive));
        titleBar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.elnoren_blue));
        titleBar.getRightAction().setVisibility(View.VISIBLE);

        nameInput = findViewById(R.id.et_task);
        nameInput.requestFocus();
        clearButton = findViewById(R.id.iv_delete);

        titleBar.setOnActionClickListener(toolbarActionListener);
        clearButton.setOnClickListener(clearClickListener);

        nameInput.setHint("请输入活动名");
        // Prefilled from getTypeTitle, while updateSaveButton compares against getTitle; the
        // cursor goes to the end of the text.
        nameInput.setText(task.getTypeTitle());
        nameInput.setSelection(nameInput.getText().length());
        // The watcher is added after the prefill, so the confirm action keeps the blue state from
        // above until the first edit.
        nameInput.addTextChangedListener(textWatcher);

        loadingView = findViewById(R.id.loadingView);
        // Hidden at first and shown only while a rename request is pending.
        loadingView.setVisibility(View.GONE);
    }

    private void updateSaveButton() {
        // Replaces the "positive" label set in initViews with the oprate_ok text on every edit.
        titleBar.getRightAction().setText(R.string.oprate_ok);
        // Example: with title "Quiz", the text "Quiz  " trims to "Quiz" and disables confirm, and
        // an empty box also disables it; "Quiz 2" enables it. Objects.equals also works when
        // getTitle is null.
        if (Objects.equals(nameInput.getText().toString().trim(), task.getTitle()) || StringUtils2.isEmpty(nameInput.getText().toString())) {
            titleBar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.color_999999));
            titleBar.getRightAction().setClickable(false);
        } else {
            titleBar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.elnoren_blue));
            titleBar.getRightAction().setClickable(true);
        }
        titleBar.getRightAction().setVisibility(View.VISIBLE);
    }

    private void observeRename() {
        // The observer is tied to this activity's lifecycle, so results arrive only while the
        // activity is active and stop after it is destroyed.
        viewModel.getRenameResult().observe(this, response -> {
            loadingView.setVisibility(View.GONE);
            // Any result other than 1 shows the message and keeps the screen open, so the user can
            // edit the name and try again.
            if (response.getResult() == 1) {
                ToastUtils2.show(this, response.getMsg());
                // Posted before finish so that subscribers elsewhere get the event as the screen
                // closes.
                EventBus.getDefault().post(new IntHolder(0));
                finish();
            } else {
                ToastUtils2.show(this, response.getMsg());
            }
        });
    }


}
