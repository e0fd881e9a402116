/*
 * Drives a screen for managing the user's resource log records: opening, pinning, dragging into a
 * new order, selecting and removing in bulk. The view model owns the data and exposes it as
 * LiveData; onCreate fetches the view model, binds views, then setupObservers builds the toolbar
 * and list before it subscribes to LiveData and the EventBus. The observers, the scroll listener
 * and several actions share the adapter, the header, the load-more footer and the empty view, and
 * they keep these in step. The syncing flag, set by a reorder, makes a back press commit through
 * the view model before the screen closes.
 */
package com.elnoren.mobile.study.home.record;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.micro.SelectMicroUnitActivity;
import com.elnoren.mobile.study.home.record.viewmodel.MainRecordManagerViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ConfirmDialog;
import app.util2.ToastUtils2;
import app.home.recommend.ResourceRouter;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import app.home.api.resource.recent.manage.adapter.ManageRecordAdapter;
import app.home.api.resource.recent.manage.adapter.RecordTouchCallback;
import home.resource.holder.ResourceViewHolder;
import invitecode.flag.InviteFlag;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MainRecordManagerActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, CToolbar.OnActionClickListener {

    /**
     * Launches this screen with an explicit intent and no extras, so all its state comes from the
     * view model and loadLogs.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainRecordManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Covers the batch delete bar while nothing is selected, so taps fall on the cover instead of
     * the bar; coverVisibilityObserver hides it once a selection exists.
     */
    public View batchDeleteCoverView;
    public CToolbar toolbar;
    /**
     * Set in addDivider rather than bindViews, because it lives in the inflated list header;
     * updateLoadMore also reads its visibility.
     */
    public View headerView;
    public RelativeLayout emptyView;
    public RelativeLayout loadingView;
    public HomePageFloatButton toTopButton;
    public SwipeRecyclerView recordList;
    public View batchDeleteView;
    /**
     * Stays null until setupRecordList runs, which is why dragListener checks it before starting a
     * drag.
     */
    public ItemTouchHelper itemTouchHelper;
    public MainRecordManagerViewModel viewModel;

    public ManageRecordAdapter adapter;
    public LinearLayoutManager layoutManager;
    public LoadMoreFooter loadMoreFooter;
    public NBSTraceUnit traceUnit;

    /**
     * Only Boolean.TRUE hides the cover; null and false both leave it visible, so an unset
     * selection state counts as nothing selected.
     */
    public final Observer<Boolean> coverVisibilityObserver = new Observer<Boolean>() {
        @Override public void onChanged(@Nullable Boolean hasSelect) {
            batchDeleteCoverView.setVisibility(hasSelect == Boolean.TRUE ? View.GONE : View.VISIBLE);
        }
    };
    /**
     * Switches the second left toolbar action between Cancel All and Select All, using the
     * select-all state that toggleSelectAll and per-item checks produce.
     */
    public final Observer<Boolean> selectAllObserver = new Observer<Boolean>() {
        @Override public void onChanged(@Nullable Boolean allSelected) {
            toolbar.getLeftAction2().setActionText(allSelected == Boolean.TRUE
                    ? R.string.grouplist_CancelAll : R.string.grouplist_SelectAll);
        }
    };
    /**
     * Ends any pending load-more state with no further data, then re-renders by notifying the
     * adapter instead of handing it the delivered list.
     */
    public final Observer<List<ResourceLog>> resultObserver = new Observer<List<ResourceLog>>() {
        @Override public void onChanged(@Nullable List<ResourceLog> list) {
            // 更新列表
            recordList.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
            refreshList();
        }
    };
    /**
     * Unlike resultObserver, hands the delivered list to the adapter, while the header and empty
     * view still follow the size of getAllLogs; one log or none hides the header.
     */
    public final Observer<List<ResourceLog>> listObserver = new Observer<List<ResourceLog>>() {
        @Override public void onChanged(@Nullable List<ResourceLog> list) {
            // 更新列表
            recordList.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
            int count = viewModel.getAllLogs().size();
            headerView.setVisibility(count <= 1 ? View.GONE : View.VISIBLE);
            // 更新数据
            adapter.setRecords(list);
            updateLoadMore();
            setEmptyVisible(viewModel.getAllLogs().isEmpty());
        }
    };

    /**
     * Pin taps go to toggleTop, and checkbox changes go to the view model, which drives the
     * select-all and has-selected LiveData observed in setupObservers.
     */
    public final ManageRecordAdapter.RecordActionListener itemListener = new ManageRecordAdapter.RecordActionListener() {
        @Override public void onTopClick(ResourceLog record) {
            toggleTop(record);
        }

        @Override public void onCheckChanged(ResourceLog record, boolean checked) {
            viewModel.setLogSelected(record, checked);
        }
    };

    /**
     * Touching a row's handle starts a drag at once; a finished reorder only marks syncing, so the
     * new order is committed later by exitEditMode.
     */
    public final ManageRecordAdapter.ManageListener dragListener = new ManageRecordAdapter.ManageListener() {
        @Override public void onViewTouched(ResourceViewHolder viewHolder) {
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(viewHolder);
            }
        }

        @Override public void onOrderChanged() {
            viewModel.syncing = true;       // 记录操作
        }
    };

    /**
     * Each scroll re-evaluates both the back-to-top button and whether the load-more footer should
     * show.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView r, int dx, int dy) {
            super.onScrolled(r, dx, dy);
            updateFloatButton();
            updateLoadMore();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the measured span covers the whole creation, and
        // it closes after the observers are attached.
        NBSTraceEngine.startTracing(MainRecordManagerActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_record_manager);
        // init view model
        viewModel = ViewModelProviders.of(this).get(MainRecordManagerViewModel.class);
        // construct view
        bindViews();
        // set up views and observers
        setupObservers();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Routes toolbar actions, the to-top button and the batch delete bar to this activity's
     * handlers.
     */
    private void bindViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        emptyView = (RelativeLayout) findViewById(R.id.view_empty);
        loadingView = (RelativeLayout) findViewById(R.id.view_loading);
        toTopButton = (HomePageFloatButton) findViewById(R.id.iv_to_top);
        recordList = (SwipeRecyclerView) findViewById(R.id.rv_record);
        batchDeleteView = findViewById(R.id.view_batch_delete);
        batchDeleteCoverView = findViewById(R.id.view_batch_delete_cover);
        toolbar.setOnActionClickListener(MainRecordManagerActivity.this);
        toTopButton.setOnClickListener(MainRecordManagerActivity.this);
        batchDeleteView.setOnClickListener(MainRecordManagerActivity.this);

    }

    /**
     * Builds the list before any observe call, because the observers touch the adapter,
     * loadMoreFooter and headerView, which exist only after setupRecordList.
     */
    private void setupObservers() {
        // setup toolbar and bottom action bar
        setupToolbar();
        // setup record list
        setupRecordList();
        // setup register
        EventBus.getDefault().register(this);
        // load all lists
        viewModel.getLogsLive().observe(this, resultObserver);        // for initializing ui
        // Observing with this activity as lifecycle owner limits delivery to started states and
        // removes both observers when the activity is destroyed.
        viewModel.getRemainingLogsLive().observe(this, listObserver);   // for the remaining list
        // after selection
        viewModel.getAllSelectedLive().observe(this, selectAllObserver);
        viewModel.getHasSelectedLive().observe(this, coverVisibilityObserver);
    }

    /**
     * With zero logs this hides the header and shows the empty view; with exactly one it hides the
     * header but keeps the list visible.
     */
    private void refreshList() {
        int count = viewModel.getAllLogs().size();
        headerView.setVisibility(count <= 1 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
        updateLoadMore();
        setEmptyVisible(viewModel.getAllLogs().isEmpty());
    }

    /**
     * Pins or unpins a record by swapping its top sign; any sign other than 1 or 2 leaves the
     * record untouched and sends no request.
     */
    private void toggleTop(ResourceLog res) {
        int sign = res.getTopSign();
        // 置顶标记 1 与 2 互换，其它值不处理
        int target = sign == 1 ? 2 : (res.getTopSign() == 2 ? 1 : 0);
        if (target > 0) {
            // Reorders locally first and redraws only when the move reports TRUE, while the
            // matching server request runs beside it and its result is not acted on here.
            LiveData<Boolean> liveData = viewModel.moveLog(res, target);
            liveData.observe(this, data -> {
                if (data == Boolean.TRUE) {
                    refreshList();
                }
            });
            viewModel.requestLogAction(res, target).observe(this, new NoOpObserver<>());
        }
    }

    private void setEmptyVisible(boolean isVisible) {
        emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Tells actions apart by view identity; the right action opens SelectMicroUnitActivity, and
     * coming back triggers onStart, which reloads the logs.
     */
    @Override public void onActionClick(CToolbar toolbar, View v) {
        if (v == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (v == toolbar.getLeftAction2()) {
            viewModel.toggleSelectAll();
        } else if (v == toolbar.getRightAction()) {
            SelectMicroUnitActivity.start(this);
        }
    }

    /**
     * Drops rapid repeat taps, then hands the tapped record to the resource router to open.
     */
    @Override public void onItemClick(View v, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        ResourceLog res = adapter.getRecord(position);
        ResourceRouter.getInstance(this).openLog(this, this, res);
    }

    /**
     * Inflated without a parent, so the root's XML layout params are ignored and full width with
     * wrapped height must be set here.
     */
    private void addDivider() {
        View dividerView = LayoutInflater.from(this).inflate(R.layout.item_record_manager_divider, null);
        TextView divideLeft = (TextView) dividerView.findViewById(R.id.tv_divider_left);
        TextView divideCenter = (TextView) dividerView.findViewById(R.id.tv_divider_center);
        headerView = dividerView.findViewById(R.id.rl_header);

        dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        divideLeft.setVisibility(View.GONE);
        divideCenter.setVisibility(View.VISIBLE);

        recordList.addHeaderView(dividerView);
    }

    /**
     * The footer is both a footer view and the load-more indicator, which is why updateLoadMore
     * takes the footer count away from the item count.
     */
    private void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        loadMoreFooter.setContentColor(Color.parseColor("#FFFFFFFF"));
        recordList.addFooterView(loadMoreFooter);
        // 上拉加载更多
        recordList.setLoadMoreView(loadMoreFooter);
        recordList.setAutoLoadMore(true);
    }

    private void setupRecordList() {
        addDivider();
        setupLoadMore();
        // list data
        layoutManager = new LinearLayoutManager(this);
        recordList.setLayoutManager(layoutManager);
        recordList.addOnScrollListener(scrollListener);
        recordList.setOnItemClickListener(this);
        // adapter
        adapter = new ManageRecordAdapter(viewModel.getAllLogs());
        adapter.setClickListener(itemListener);
        adapter.setOrderListener(dragListener);
        recordList.setAdapter(adapter);
        // Drag handling needs the adapter in the callback to move rows; dragListener depends on
        // this helper to start drags.
        itemTouchHelper = new ItemTouchHelper(new RecordTouchCallback(adapter, 1));
        itemTouchHelper.attachToRecyclerView(recordList);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MainRecordManagerActivity.class.getName());
        super.onStart();
        // Reloads on every start, not only the first, so records added on another screen appear on
        // return.
        viewModel.loadLogs();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onBackPressed() {
        // A pending reorder delays leaving; the toolbar back action also comes through here.
        if (viewModel.syncing) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The screen closes on whatever value prepareSelectedLogs emits; there is no separate failure
     * path.
     */
    private void exitEditMode() {
        // 提交排序变化
        viewModel.prepareSelectedLogs().observe(this, data -> super.onBackPressed());
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int viewId = v.getId();
        if (viewId == R.id.iv_to_top) {
            recordList.scrollToPosition(0);
        } else if (viewId == R.id.view_batch_delete) {
            // The batch delete bar asks for confirmation only when at least one record is
            // selected.
            if (viewModel.hasSelected()) {
                showMoveOutDialog();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The dialog can't be cancelled by touching outside or pressing back, so one of its two
     * buttons must close it; the negative handler does nothing further.
     */
    private void showMoveOutDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("将应用从常用移出？");
        dialog.setPositiveButton(R.string.move_out, (dialog1, which) -> deleteSelected());
        dialog.setNegativeButton(R.string.validate_listview_Cancel, (dialog12, which) -> {
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    // 执行删除动作
    private void deleteSelected() {
        showLoading();
        LiveData<DataModel> liveData = viewModel.deleteSelectedLogs();
        liveData.observe(this, data -> {
            if (data == null) {
                hideLoading();
            } else if (data.getResult() == 1) {
                onDeleteSuccess();
            } else {
                hideLoading();
                ToastUtils2.show(this, data.getErrorMsg());
            }
        });
    }

    /**
     * Local removal runs only after the server confirms deletion; the unselected logs are then
     * refreshed so the list shows what remains.
     */
    private void onDeleteSuccess() {
        viewModel.removeSelected().observe(this, data -> {
            hideLoading();
            viewModel.refreshUnselectedLogs();
        });
    }

    /**
     * The left label starts as Select All; selectAllObserver changes it once selection state
     * arrives.
     */
    private void setupToolbar() {
        toolbar.setTitle(R.string.string_home_edit_common);
        toolbar.getRightAction().setActionIcon(R.drawable.toolbar_add);
        toolbar.getLeftAction2().setText(R.string.grouplist_SelectAll);
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);
    }

    /**
     * Estimates the scroll offset by assuming every row has the first visible row's height.
     * Example: first is 5, height 200 and top -50, so the offset is 1000 - (-50) = 1050; against a
     * display width of 1080 the button keeps its state.
     */
    private void updateFloatButton() {
        int first = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(first);
        if (view != null) {
            int top = view.getTop();
            int itemHeight = view.getHeight();
            // first 是第一个可视 index，其上方内容高度按 itemHeight * first 估算
            int boundaryHeight = itemHeight * first;
            int scrollHeight = boundaryHeight - top;
            int screenHeight = viewModel.getDisplayWidth();
            // The button shows at or beyond the threshold and hides only at an offset of exactly
            // zero, so offsets in between leave it as it was.
            if (scrollHeight >= screenHeight) {
                toTopButton.show();
            } else if (scrollHeight == 0) {
                toTopButton.hide();
            }
        }
    }

    /**
     * Returns early while the footer reports more data, so the footer is shown or hidden only once
     * loading is done.
     */
    private void updateLoadMore() {
        if (loadMoreFooter.isHasMore() || recordList.getAdapter() == null) {
            return;
        }
        // 最后可见item位置
        int last = layoutManager.findLastVisibleItemPosition();
        // 第一个可见item位置
        int first = layoutManager.findFirstVisibleItemPosition();
        // header 隐藏时，可见位置要减 1
        if (headerView.getVisibility() == View.GONE) {
            first = first - 1;
        }
        int pageSize = last - first;
        // 全部item大小
        int totalItem = recordList.getAdapter().getItemCount() - recordList.getFooterCount();
        // 全部 item 都已可见，或还没有可见 item 时，隐藏底部
        if (totalItem <= pageSize || last == -1) {
            loadMoreFooter.hideFootView();
        } else {
            loadMoreFooter.showFootView();
        }
    }

    @Subscribe
    public void onReceiveRecordChange(InviteFlag result) {
        if (result != null && result.enabled) {
            viewModel.loadLogs();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in setupObservers so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart(){
        // The begin and end calls bracket super so the restart is timed as one span; onResume
        // follows the same pattern.
        NBSAppInstrumentation.activityRestartBeginIns(MainRecordManagerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume(){
        NBSAppInstrumentation.activityResumeBeginIns(MainRecordManagerActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop(){
        NBSApplicationStateMonitor.getInstance().activityStopped(MainRecordManagerActivity.class.getName());
        super.onStop();
    }

}
