/*
 * Lets the user reorder a list of records by dragging and delete checked ones, then reports back
 * through the activity result. The view model owns the record list, the checked set and the save
 * and delete requests. The adapter is built from that list, and the observers here only ask it to
 * redraw. Dragging reveals the toolbar's right action, which subscribes to the save request and
 * leaves the screen once that reports true. Deleting goes through a confirm dialog; when a checked
 * record is flagged top, a remote call must succeed before the local delete runs.
 */
package com.elnoren.mobile.study.record.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.viewmodel.CommonRecordSortViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import errors.ErrorMessages;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import home.resource.holder.RecentRecordAdapter;
import home.resource.holder.RecordDragCallback;

import java.util.List;

/**
 * 常用记录排序页面。
 */
@NBSInstrumented
public class CommonRecordSortActivity extends BaseActivity implements CToolbar.OnActionClickListener
        , RecentRecordAdapter.OnDragListener, View.OnClickListener {

    public CommonRecordSortViewModel viewModel;
    public CToolbar toolbar;
    public TextView clearButton;
    public RecentRecordAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    /**
     * Set after a true save result or a confirmed delete; onBackPressed turns it into
     * RESULT_FIRST_USER, the result code RecentRecordActivity reloads on.
     */
    public boolean dataChanged;
    /**
     * Read from the isLoadCommonUse extra, defaulting to true when absent, as it is when
     * RecentRecordActivity opens this screen without extras; passed unchanged to the view model's
     * load.
     */
    public boolean loadCommonUse;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CommonRecordSortActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_sort);
        initViewModel();
        initViews();
        observeRecords();
        initListener();
        loadRecords();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // 先找到右边的Action
        toolbar.getRightAction().setActionText(R.string.comment_sure);
        // The confirm action stays hidden until onOrderChanged reports that a drag changed the
        // order.
        toolbar.getRightAction().setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.rv_common_record_sort);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //  排序
        adapter = new RecentRecordAdapter(this, viewModel.getRecords());
        recyclerView.setAdapter(adapter);
        // Drag gestures go through RecordDragCallback on the adapter; onStartDrag below hands a
        // holder to this same helper to begin a drag.
        itemTouchHelper = new ItemTouchHelper(new RecordDragCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // 删除
        clearButton = findViewById(R.id.tv_del);
    }

    private void initListener() {
        toolbar.setOnActionClickListener(this);
        adapter.setDragListener(this);
        adapter.setCheckListener(itemListener);
        clearButton.setOnClickListener(this);
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CommonRecordSortViewModel.class);
        loadCommonUse = getIntent().getBooleanExtra("isLoadCommonUse",true);
    }

    private void loadRecords() {
        viewModel.loadRecords(loadCommonUse);
    }

    /**
     * Runs only when the confirm action is pressed. A true value from saveRecordOrder marks the
     * data changed and closes the screen so the caller reloads; any other value leaves the screen
     * open. setSelectedTop is subscribed with observeForever and a NoOpObserver, so it is not tied
     * to this activity's lifecycle and nothing here reads its values.
     */
    private void observeViewModelEvents() {
        viewModel.saveRecordOrder().observe(this, value -> {
            if (value == Boolean.TRUE) {
                dataChanged = true;
                onBackPressed();
            }
        });
        viewModel.setSelectedTop().observeForever(new NoOpObserver<>());
    }

    private void observeRecords() {
        // recordsObserver ignores the delivered list and only asks the adapter to redraw.
        viewModel.getRecordsLiveData().observe(this, recordsObserver);
    }

    @Override
    public void onBackPressed() {
        // RESULT_FIRST_USER is set only when something was saved or deleted; otherwise the default
        // result is left untouched.
        if (dataChanged) {
            setResult(RESULT_FIRST_USER);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Repeated taps within CommonUtils' fast-click window are dropped; the instrumentation
        // exit call has to run on this early return as well as at the end.
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        if (v == clearButton) {
            showClearDialog();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void showClearDialog() {
        // With no checked record, no dialog opens at all.
        if (!viewModel.hasSelection()) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getString(R.string.string_home_clear_record));
        dialog.setOkButton(getString(R.string.string_home_clear), (d, which) -> {

            // If any checked record is flagged top, the remote request goes first and runs the
            // local delete itself on success; otherwise only the local delete runs.
            if (viewModel.hasTopSelected()) {
                deleteRemoteRecords();
            } else {
                deleteLocalRecords();
            }
            // Set as soon as OK is pressed, before either request reports back, so a failed remote
            // delete still returns RESULT_FIRST_USER.
            dataChanged = true;
        });
        dialog.setCancelButton(getString(R.string.validate_listview_Cancel), null);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void deleteLocalRecords() {

        // The emitted count is not used; each emission drops the checked records from the view
        // model's list, redraws the adapter and restyles the clear button.
        viewModel.deleteSelectedRecords().observe(this, integer -> {
            viewModel.removeSelected();
            adapter.notifyDataSetChanged();
            updateClearButton();
        });
    }

    private void deleteRemoteRecords() {
        // Only a success whose payload has result 1 continues to the local delete. A success with
        // any other result or a null payload shows the payload's error message, or an empty toast
        // text when there is none. An error state shows the text from ErrorMessages, and any other
        // state is ignored.
        viewModel.submitSelected().observe(this, r -> {
            if (r.isSuccess()) {
                DataModel<String> result = r.data;
                if (null != result && result.getResult() == 1) {
                    deleteLocalRecords();
                } else {
                    String msg = result != null && StringUtils2.isNotEmpty(result.getErrorMsg()) ? result.getErrorMsg() : "";
                    ToastUtils2.show(getApplicationContext(), msg);
                }
            } else if (r.isError()) {
                ToastUtils2.show(getApplicationContext(), ErrorMessages.toUserMessage(r.error));
            }
        });
    }

    private void updateClearButton() {
        // Styling follows whether the view model holds any checked record; white text is used only
        // while something is checked.
        if (viewModel.hasSelection()) {
            clearButton.setBackgroundColor(Color.parseColor(""));
            clearButton.setTextColor(Color.WHITE);
        } else {
            clearButton.setBackgroundColor(Color.parseColor(""));
            clearButton.setTextColor(Color.parseColor(""));
        }
    }

    public Observer<List<ResourceLog>> recordsObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> recordList) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onOrderChanged() {
        // Called by the adapter after a drag reorders items; reveals the confirm action.
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartDrag(RecentRecordAdapter.RecordViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View view) {
        // The listener's toolbar argument is not used; views are compared against this activity's
        // own toolbar. Left goes back with the current result, right starts the save subscription.
        if (view == this.toolbar.getLeftAction()) {
            onBackPressed();
        } else if (view == this.toolbar.getRightAction()) {
            observeViewModelEvents();
        }
    }


    /**
     * Checked state is kept in the view model rather than in the adapter; the adapter reads it
     * back for each record through isRecordChecked.
     */
    public RecentRecordAdapter.OnRecordCheckListener itemListener = new RecentRecordAdapter.OnRecordCheckListener() {
        @Override
        public void onRecordChecked(ResourceLog record, int position,
                                    boolean isChecked) {
            viewModel.setSelected(record, isChecked);
            updateClearButton();
        }

        @Override
        public boolean isRecordChecked(ResourceLog record, int position) {
            return viewModel.isSelected(record);
        }
    };

    public static void start(Context context, boolean loadCommonUse) {
        Intent intent = new Intent(context, CommonRecordSortActivity.class);
        intent.putExtra("isLoadCommonUse",loadCommonUse);
        // A non-activity context has no task to launch into, so NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override only wraps the superclass call with tracing hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CommonRecordSortActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CommonRecordSortActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CommonRecordSortActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CommonRecordSortActivity.class.getName());
        super.onStop();
    }
}
