/*
 * Shows recently read records with swipe-to-delete, a toolbar entry for either clear-all or
 * sorting, a back-to-top button and a load-more footer. Records come from the view model's
 * getRecentRecords; each load replaces the adapter's contents, toggles the empty view and is
 * synced into a ResourceLogRepository, whose own change stream feeds single-item or full refreshes
 * back to the adapter. Clear all, swipe delete, row action 1, a RESULT_FIRST_USER return from the
 * sort screen and an enabled InviteFlag event each lead to loadRecords again with the same
 * showCommonUsed flag, the first four only when their request reports success.
 */
package com.elnoren.mobile.study.record.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.record.viewmodel.RecentRecordViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.base.util.DisplayUtils;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.main.mobile.study.home.record.ResourceLogRepository;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import app.home.recommend.ResourceRouter;
import home.resource.holder.RecordListAdapter;
import invitecode.flag.InviteFlag;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 阅读记录页面。
 */
@NBSInstrumented
public class RecentRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult; onActivityResult checks only the result code, not this
     * value.
     */
    public static final int REQUEST_CODE_SORT = 1;
    public RecentRecordViewModel viewModel;
    public CToolbar toolbar;
    public HomePageFloatButton toTopButton;
    public SwipeRecyclerView recyclerView;
    public RecordListAdapter adapter;
    public RelativeLayout emptyView;
    public LinearLayoutManager layoutManager;
    public LoadMoreFooter loadMoreFooter;
    /**
     * True only when the showCommonUsed int extra equals 1; a missing extra reads as 0 and gives
     * false.
     */
    public boolean showCommonUsed;
    //记录操作源
    public ResourceLogRepository recordSource;
    /**
     * Main-thread handler used only to delay setRecordTop after a swipe menu is closed.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RecentRecordActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_record);
        initViewModel();
        initViews();
        initListener();
        observeRecords();
        viewModel.loadRecords(showCommonUsed);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initListener so this instance stops receiving InviteFlag
        // events once destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mine_recentread);
        // The right action is an icon that opens sorting when showCommonUsed is set, and a
        // clear-all text button otherwise; toolbarListener branches on the same flag.
        if (showCommonUsed) {
            toolbar.getRightAction().setActionIcon(R.drawable.ic_toolbar_more_24dp);
        } else {
            toolbar.getRightAction().setActionText(R.string.string_home_clear_all);
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
        }
        emptyView = findViewById(R.id.view_empty);
        toTopButton = findViewById(R.id.iv_to_top);
        recyclerView = findViewById(R.id.rv_record);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        // Also creates loadMoreFooter, which updateLoadMore reads as soon as the first records
        // arrive.
        initLoadMore();
        adapter = new RecordListAdapter(this);
        adapter.setClickListener(itemActionListener);
        recyclerView.setAdapter(adapter);
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RecentRecordViewModel.class);
        showCommonUsed = getIntent().getIntExtra("showCommonUsed", 0) == 1;
        recordSource = new ResourceLogRepository();
    }

    private void initListener() {
        EventBus.getDefault().register(this);
        toolbar.setOnActionClickListener(toolbarListener);
        toTopButton.setOnClickListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        recordSource.getRecordChanges().observe(this, recordsObserver);
    }

    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
    }

    private void observeRecords() {
        viewModel.getRecentRecords().observe(this, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> list) {
                // Ends the loading state as not empty and with no more data before the new list is
                // applied.
                recyclerView.loadMoreFinish(false, false);
                adapter.setRecords(list);
                updateLoadMore();
                // A null list counts as empty.
                setEmptyVisible(list == null || list.isEmpty());
                //同步数据
                recordSource.sync(RecentRecordActivity.this, list);
            }
        });
    }

    /**
     * Receives change lists from recordSource. Null or empty lists are ignored; a single record
     * updates just that item, and two or more replace the whole list. The update is posted to the
     * RecyclerView's queue rather than run inside the callback.
     */
    public final Observer<List<ResourceLog>> recordsObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> list) {
            if (null != list && !list.isEmpty()) {
                recyclerView.post(() -> {
                    if (list.size() == 1) {
                        adapter.refreshItem(list.get(0));
                    } else {
                        adapter.setRecords(list);
                    }
                });
            }
        }
    };

    public void setEmptyVisible(boolean isShow) {
        emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request returning RESULT_FIRST_USER triggers a reload; CommonRecordSortActivity sets
        // it after a save or a delete.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            viewModel.loadRecords(showCommonUsed);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.iv_to_top) {
            recyclerView.smoothScrollToPosition(0);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every scroll step re-evaluates both the footer and the back-to-top button.
            updateLoadMore();
            updateToTopButton();
        }
    };

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Every row gets one delete item on the right side; position is not used.
            String title = getString(R.string.public_delete_record);
            rightMenu.addMenuItem(createDeleteItem(title, getResources().getColor(R.color.common_delete)));
        }

        // Width is the label measured at 16dp plus 24dp, e.g. a label measuring 64 px with 24dp
        // converting to 48 px gives 112 px. Height -1 is MATCH_PARENT, so the item fills the row
        // height. The shared paint is used only for measuring.
        private SwipeMenuItem createDeleteItem(String label, int color) {
            paint.setTextSize(DisplayUtils.dp(RecentRecordActivity.this, 16f));
            int width = (int) paint.measureText(label) + DisplayUtils.dp(RecentRecordActivity.this, 24);
            return new SwipeMenuItem(RecentRecordActivity.this).setBackgroundColor(color)
                    .setText(label)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(-1);
        }
    };

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == RecentRecordActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == RecentRecordActivity.this.toolbar.getRightAction()) {
                if (showCommonUsed) {
                    startCommonSort();
                } else {
                    showClearAllDialog();
                }
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Fast repeated taps are dropped, and a position for which getItem returns null opens
            // nothing.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ResourceLog record = adapter.getItem(position);
            if (null != record) {
                ResourceRouter.getInstance(RecentRecordActivity.this).openLog(RecentRecordActivity.this, RecentRecordActivity.this, record);
            }
        }
    };
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            // Opens a confirm dialog for the swiped record instead of acting at once.
            ResourceLog record = adapter.getItem(adapterPosition);
            if (null != record) {
                showDeleteDialog(menuBridge, record);
            }
        }
    };
    public RecordListAdapter.OnRecordActionListener itemActionListener = new RecordListAdapter.OnRecordActionListener() {
        @Override
        public void onRecordAction(ResourceLog record, int action) {
            // Only action 1 is handled; other action codes are ignored.
            if (action == 1) {
                removeRecord(record);
            }
        }
    };

    /**
     * EventBus subscriber; reloads only for a non-null event whose enabled flag is set.
     */
    @Subscribe
    public void refreshRecords(InviteFlag clickBinInviteCode){
        if (clickBinInviteCode != null && clickBinInviteCode.enabled){
            viewModel.loadRecords(showCommonUsed);
        }
    }

    private void removeRecord(ResourceLog rec) {
        // Subscribes to two view model requests for the record. A positive count from
        // getRecordCountFor shows a toast and reloads, while zero, null or a negative count does
        // nothing. getRecordText is subscribed with a NoOpObserver, so its values are not read
        // here.
        viewModel.getRecordCountFor(rec).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer != null && integer > 0) {
                    ToastUtils2.show(RecentRecordActivity.this, "");
                    viewModel.loadRecords(showCommonUsed);
                }
            }
        });
        viewModel.getRecordText(rec).observe(this, new NoOpObserver<>());
    }

    private void setRecordTop(ResourceLog rec) {
        // Reached from the swipe delete dialog. A true value from getFavoriteStatus reloads the
        // list; getRecordLink is subscribed only when topSign is above 0, so topSign 1 subscribes
        // it and 0 does not.
        viewModel.getFavoriteStatus(rec).observe(this, value -> {
            if (value == Boolean.TRUE) {
                // 处理成功
                viewModel.loadRecords(showCommonUsed);
            }
        });
        // 仅处理已置顶的记录
        if (rec.getTopSign() > 0) {
            viewModel.getRecordLink(rec).observe(this, new NoOpObserver<>());
        }
    }

    private void startCommonSort() {
        // Opens the sort screen without extras, so it uses its isLoadCommonUse default of true;
        // its result comes back through onActivityResult.
        startActivityForResult(new Intent(this, CommonRecordSortActivity.class), REQUEST_CODE_SORT);
    }

    private void showClearAllDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.string_home_clear_all_records);
        dialog.setOkButton(R.string.string_home_clear_all, (d, which) ->
                clearAllRecords());
        dialog.setCancelButton(R.string.validate_listview_Cancel, null);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showDeleteDialog(SwipeMenuBridge menuBridge, ResourceLog rec) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getString(R.string.string_home_clear_record));
        // Both buttons close the swipe menu. On OK, setRecordTop is posted 200 ms later on the
        // main handler, after closeMenu has already been called.
        dialog.setOkButton(getString(R.string.string_home_clear), (d, which) -> {
            menuBridge.closeMenu();
            handler.postDelayed(() -> setRecordTop(rec), 200);
        });
        dialog.setCancelButton(getString(R.string.validate_listview_Cancel), (dialog1, which) -> menuBridge.closeMenu());
        dialog.setCancelable(false);
        dialog.show();
    }

    private void clearAllRecords() {
        // Only a true result reloads; false or null leaves the list as it is.
        viewModel.deleteUnpinnedRecords().observe(this, value -> {
            if (value == Boolean.TRUE) {
                viewModel.loadRecords(showCommonUsed);
            }
        });
    }

    private void updateLoadMore() {
        // Acts only once the footer reports no more data. The footer is shown when the record
        // count, footers excluded, exceeds lastVisible - firstVisible. With 20 records and rows
        // 0..7 visible, 20 > 7 shows it; with 5 records and rows 0..5 all visible, 5 > 5 hides it.
        // A lastVisible of -1, with nothing laid out, also hides it.
        if (!loadMoreFooter.isHasMore()) {
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter() != null) {
                if (recyclerView.getAdapter().getItemCount() - recyclerView.getFooterCount() > lastVisiblePosition - firstVisiblePosition && lastVisiblePosition != -1) {
                    loadMoreFooter.showFootView();
                } else {
                    loadMoreFooter.hideFootView();
                }
            }
        }
    }

    private void updateToTopButton() {
        // Estimates the scrolled distance as firstVisible * rowHeight - firstView.getTop(), which
        // holds only if rows share one height. For example, first row 3 with height 100 px and top
        // -40 gives 340. The button shows once that reaches getPageSize(), hides only at exactly
        // 0, and otherwise keeps its current state.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
        if (null != firstView) {
            int top = (firstVisiblePosition * firstView.getHeight()) - firstView.getTop();
            if (top >= viewModel.getPageSize()) {
                toTopButton.showButton();
            } else if (top == 0) {
                toTopButton.hideButton();
            }
        }
    }

    /**
     * showCommonUsed must be 1 to get the sort entry; NEW_TASK is added for contexts that are not
     * activities.
     */
    public static void start(Context context, int showCommonUsed) {
        Intent intent = new Intent(context, RecentRecordActivity.class);
        intent.putExtra("showCommonUsed", showCommonUsed);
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
        NBSAppInstrumentation.activityRestartBeginIns(RecentRecordActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RecentRecordActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RecentRecordActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RecentRecordActivity.class.getName());
        super.onStop();
    }
}
