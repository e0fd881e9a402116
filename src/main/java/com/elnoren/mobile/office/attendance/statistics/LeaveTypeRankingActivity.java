/*
 * Shows a paged ranking of people by leave for one month and department, and lets the user switch
 * the leave type and the list mode in a header. initAll runs initViews, observeViewModel and
 * initListener, then posts a refresh, so the views exist before observers and listeners use them.
 * A refresh first asks LeaveRankingViewModel for the leave-type parameters. Their observer fills
 * the header and requests page 1 of the ranking, whose observer appends users to leaveList and
 * updates the adapter, the empty view and the load-more footer. The paging state lives in page and
 * the loading flag, which fetchPage and the observers share.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.office.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.office.bean.ASBundleParams;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.LeaveBean;
import com.elnoren.mobile.office.bean.LeaveTypeBean;
import com.elnoren.mobile.office.bean.LeaveTypeParams;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.elnoren.mobile.office.viewmodel.LeaveRankingViewModel;
import com.elnoren.mobile.office.widget.ASErrorLayout;
import com.elnoren.mobile.office.widget.LeaveTypeRankingHeaderView;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.PunchTopTitleLayout;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.attendance.BaseTitleActivity;
import app.book.util.SignUtils;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;
import app.image3.CollectionUtils;
import attendance.statistics.ColorUtils;
import attendance.statistics.DeptIdProvider;
import app.main.module.attendance.statistics.ranking.LeaveRankingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假类型排行榜
 */
@NBSInstrumented
public class LeaveTypeRankingActivity extends BaseTitleActivity {
    public NBSTraceUnit _nbs_trace;

    /**
     * Rows requested per page. A response with exactly this many users means more pages may
     * follow: 20 rows keeps load-more on, while 13 rows ends it.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Month and department passed in the launching intent under "params"; initViews reads it and
     * every query is built from it.
     */
    private ASBundleParams params;

    private LeaveRankingViewModel viewModel;

    private ASErrorLayout errorLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    private LeaveTypeRankingHeaderView headerView;

    private SwipeRecyclerView recyclerView;

    private PunchLoadingView loadingView;

    private LoadMoreFooter loadMoreFooter;

    private LeaveRankingAdapter adapter;

    /**
     * Given to the adapter at construction and then changed in place before each
     * notifyDataSetChanged. Page-1 responses clear it, later pages append to it, and item clicks
     * index into it.
     */
    private List<LeaveBean> leaveList = new ArrayList<>();

    /**
     * Set when the header switches leave type, because that listener calls fetchPage itself. While
     * the flag is set, the type-params observer skips its own page-1 request and then clears the
     * flag, so the page is not fetched twice.
     */
    private boolean loading;

    /**
     * One-based number of the last requested ranking page. fetchPage sets it to 1 or increments
     * it, and a failed later page rolls it back.
     */
    private int page;

    /**
     * Fired both by the recycler's auto load-more and by the footer; it hides the footer while the
     * next page is requested.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.hideFootView();
            fetchPage(headerView.getLeaveListType(), true);
        }
    };

    private Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean loading) {
            // Only a true value shows the progress view; false or null hide it.
            loadingView.setProgressVisibility(loading == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    private Observer<Boolean> emptyObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean empty) {
            // Driven by the view model's submitting value, which onRankingLoaded and a failed type
            // load set to true when there is nothing to show.
            if (empty == Boolean.TRUE) {
                errorLayout.setMessageRes(R.string.wf_no_data).setIconRes(R.drawable.as_nodata_icon).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    };

    private Observer<LeaveTypeParams> leaveTypeObserver = new Observer<LeaveTypeParams>() {
        @Override
        public void onChanged(@Nullable LeaveTypeParams params) {
            // A null value means the type request gave nothing back. In that case the no-data view
            // is shown and no page is requested.
            if (params != null) {
                // 获取请假类型列表
                List<LeaveTypeBean> items = params.getLeaveTypeList();
                // 根据给定的typeParams更新列表数据
                if (!CollectionUtils.isEmpty(items)) {
                    // 计算并指定对应的色值
                    ColorUtils.assignColors(params.getLeaveTypes());
                    // Passes the current header selection back so that it is kept across the
                    // update.
                    headerView.setLeaveTypes(items, headerView.getLeaveType());
                }
                // Skipped after a leave-type switch, because that listener has already requested
                // page 1.
                if (!loading) {
                    fetchPage(headerView.getLeaveListType(), false);
                }
                loading = false;
            } else {
                // 加载失败或无请假类型
                loading = false;
                viewModel.setSubmitting(true);
            }
            // Both branches end the pull-to-refresh spinner that was started with the request.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    private Observer<LeaveTypeResponse> rankingObserver = new Observer<LeaveTypeResponse>() {
        @Override
        public void onChanged(@Nullable LeaveTypeResponse response) {
            // 若为第一页数据时则需要进行清空原有相关数据列表
            if (page == 1) {
                leaveList.clear();
            }
            if (response != null && response.isSuccess()) {
                List<LeaveBean> userList = response.getData().getUserList();
                // An empty or short page means the last page was reached, so load-more is turned
                // off; exactly PAGE_SIZE rows leaves it on.
                if (CollectionUtils.isEmpty(userList) || userList.size() != PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                // 返回的列表不为空时才添加
                if (!CollectionUtils.isEmpty(userList)) {
                    leaveList.addAll(userList);
                }
            } else if (page > 1) {
                // A failed later page rolls page back and keeps load-more on, so the same page is
                // requested again on the next scroll. A failed first page leaves the cleared list
                // empty.
                page--;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            // Runs on success and on failure alike, so the spinner, the adapter and the empty view
            // settle either way.
            onRankingLoaded();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_leave_type_ranking;
    }

    private void refreshOnStart() {
        // Posted to the handler, so it runs after initAll returns, once the views, observers and
        // listeners are in place.
        getWeakHandler().post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                requestData();
            }
        });
    }

    private ASQueryParams buildQueryParams() {
        ASQueryParams queryParams = new ASQueryParams();
        // Date and month both get the year-month form of the passed date, while dateTime is the
        // current time to the hour.
        queryParams.setDate(TimeUtils.formatYearMonth(params.getDate()));
        queryParams.setMonth(TimeUtils.formatYearMonth(params.getDate()));
        queryParams.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        queryParams.setDeptId(DeptIdProvider.getDeptId());
        // The account puid must parse as an int; otherwise Integer.parseInt throws
        // NumberFormatException and no request is built.
        queryParams.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        queryParams.setOrgId(params.getDepartmentID());
        return queryParams;
    }

    @Override
    public void initListener() {
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        // Pull-to-refresh restarts from the leave-type request, whose observer then reloads page
        // 1.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            requestData();
        });
        // Rechecks footer visibility on every scroll, because whether the list overflows the
        // screen changes as rows are laid out.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 调用更新加载更多
                refreshLoadMoreFooter();
            }
        });
        // The list-mode switch only reloads page 1 for the current type. A leave-type switch
        // reloads both the type parameters and page 1, and it sets loading first so the type
        // observer does not request page 1 a second time.
        headerView.setOnSwitchCheckedListener(new LeaveTypeRankingHeaderView.OnSwitchCheckedListener() {
            @Override
            public void onLeaveListSwitched(boolean numbers) {
                // 发起请求
                fetchPage(headerView.getLeaveListType(), false);
            }

            @Override
            public void onLeaveTypeSwitched(boolean day) {
                loading = true;
                // 显示刷新
                swipeRefreshLayout.setRefreshing(true);
                // 刷新类型ID获取请假排行榜
                fetchRanking(headerView.getLeaveType());
                fetchPage(headerView.getLeaveListType(), false);
            }
        });
        adapter.setOnItemClickListener(new LeaveRankingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The click position is used directly as an index into leaveList, the list the
                // adapter was built from.
                LeaveBean user = leaveList.get(position);
                Intent intent = new Intent(LeaveTypeRankingActivity.this, IndividualDetailActivity.class);
                StatisticsParams params = new StatisticsParams();
                params.setUid(user.getUid());
                params.setName(user.getUname());
                params.setTime(LeaveTypeRankingActivity.this.params.getDate());
                params.setTitle(getString(R.string.leave_individual));
                // The detail screen gets the user's uid, name, count and duration, plus this
                // screen's date and org id, with type fixed at 1.
                params.setType(1);
                params.setOrgId(LeaveTypeRankingActivity.this.params.getDepartmentID());
                params.setNumber(user.getNumber());
                params.setDuration(user.getDuration());
                intent.putExtra("params", params);
                startActivity(intent);
            }
        });
    }

    @Override
    public void requestData() {
        // A refresh always starts with the leave-type parameters for the header's current type;
        // the ranking page follows from their observer.
        fetchRanking(headerView.getLeaveType());
    }

    @Override
    public void initViews() {
        // Launch extras are expected to carry an ASBundleParams under "params"; when it is absent,
        // finish() is called.
        params = getIntent().getParcelableExtra("params");
        if (params == null) {
            finish();
        }
        viewModel = ViewModelProviders.of(this).get(LeaveRankingViewModel.class);
        errorLayout = findViewById(R.id.errorLayout);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.elnorenBlue),
                getResources().getColor(R.color.wifi_light_red));
        recyclerView = findViewById(R.id.recyclerView);
        PunchTopTitleLayout topTitleLayout = findViewById(R.id.titleLayout);
        loadingView = findViewById(R.id.loadingView);
        // Header and footer are created here because the setup below attaches them to the
        // recycler, and initHeaderView reads params.
        initHeaderView();
        initLoadMoreFooter();
        topTitleLayout.setTitle(getString(R.string.leave_ranking)).setRightVisibility(View.GONE).apply();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LeaveRankingAdapter(leaveList);
        adapter.setLeaveListType(headerView.getLeaveListType());
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        recyclerView.setAdapter(adapter);
        // Stays hidden until the empty-state observer reports data.
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 初始化底部加载尾
     */
    private void initLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(this);
        // Starts hidden; refreshLoadMoreFooter decides when to show it.
        loadMoreFooter.hideFootView();
    }

    /**
     * 初始化头View
     */
    private void initHeaderView() {
        headerView = new LeaveTypeRankingHeaderView(this);
        // Shows the passed date as a Chinese-style year-month label.
        headerView.setDate(TimeUtils.formatChineseYearMonth(params.getDate()));
    }

    /**
     * 根据给定的请假类型ID获取排行榜信息
     * @param leaveType 假条类型
     */
    private void fetchRanking(int leaveType) {
        ASQueryParams queryParams = buildQueryParams();
        // The query fields and the leave type are listed in alphabetical key order and followed by
        // the key from WifiUtils. The SignUtils signature of that string goes into enc.
        String sign = "[datetime=" + queryParams.getDateTime() + "][deptId="
                + queryParams.getDeptId() + "][month=" + queryParams.getMonth()
                + "][orgId=" + queryParams.getOrgId() + "][sign=officeApp"
                + "][type=" + leaveType + "][uid=" + queryParams.getUid() + "]" + WifiUtils.getSignKey();
        queryParams.setEnc(SignUtils.sign(sign));
        // The result arrives through the type-params LiveData, which leaveTypeObserver handles.
        viewModel.loadTypeParams(queryParams, leaveType);
    }

    /**
     * 请假排行榜加载完成
     */
    private void onRankingLoaded() {
        swipeRefreshLayout.setRefreshing(false);
        viewModel.setLoading(false);
        // The list mode is read again here because a header switch may have changed it since the
        // last load.
        adapter.setLeaveListType(headerView.getLeaveListType());
        adapter.notifyDataSetChanged();
        // An empty adapter sets submitting to true, which emptyObserver turns into the no-data
        // view.
        if (adapter.getItemCount() > 0) {
            viewModel.setSubmitting(false);
        } else {
            viewModel.setSubmitting(true);
        }
        refreshLoadMoreFooter();
    }

    /**
     * 刷新加载更多接口
     */
    private void refreshLoadMoreFooter() {
        // Nothing to do while more pages may exist; the load-more callbacks manage the footer
        // then.
        if (loadMoreFooter.isHasMore()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPotion = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // Shows the footer only when the list is longer than the visible span. With 30 items and
        // rows 0..9 visible, 29 > 9 shows it; with 5 items all visible at 0..4, 4 > 4 hides it. A
        // value of -1 means nothing is laid out yet.
        if (recyclerView.getAdapter().getItemCount() - 1 > (lastVisibleItemPotion - firstVisibleItem)
                && lastVisibleItemPotion != -1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    private void observeViewModel() {
        // Each observer is bound to this activity's lifecycle, so it gets updates only while the
        // activity is active and is removed when it is destroyed.
        viewModel.getLoading().observe(this, loadingObserver);
        viewModel.getTypeParams().observe(this, leaveTypeObserver);
        viewModel.getSubmitting().observe(this, emptyObserver);
        viewModel.getTypeResponse().observe(this, rankingObserver);
    }

    /**
     * 根据给定的请假类型ID获取排行榜信息
     * @param leaveType 假条类型
     */
    private void fetchPage(int leaveType, boolean loadMore) {
        // Load-more moves to the next page. Any other call restarts at page 1 with the refresh
        // indicator, and rankingObserver then clears leaveList.
        if (loadMore) {
            ++page;
        } else {
            swipeRefreshLayout.setRefreshing(true);
            page = 1;
        }
        ASQueryParams queryParams = buildQueryParams();
        // Same signing scheme as fetchRanking, with cpage and pageSize added in key order.
        String sign = "[cpage=" + page + "][datetime=" + queryParams.getDateTime() + "][deptId="
                + queryParams.getDeptId() + "][month=" + queryParams.getMonth()
                + "][orgId=" + queryParams.getOrgId() + "][pageSize=" + PAGE_SIZE
                + "][sign=officeApp"
                + "][type=" + leaveType + "][uid=" + queryParams.getUid() + "]" + WifiUtils.getSignKey();
        queryParams.setEnc(SignUtils.sign(sign));
        // The response is delivered to rankingObserver.
        viewModel.loadTypeResponse(queryParams, leaveType, page, PAGE_SIZE);
    }

    @Override
    public void initAll(Bundle savedInstanceState) {
        // initViews must run first, since the observers and listeners use the views it looks up.
        initViews();
        observeViewModel();
        initListener();
        refreshOnStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This and the lifecycle overrides below wrap the super calls with NBS tracing hooks.
        NBSTraceEngine.startTracing(LeaveTypeRankingActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(LeaveTypeRankingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LeaveTypeRankingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LeaveTypeRankingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LeaveTypeRankingActivity.class.getName());
        super.onStop();
    }

}
