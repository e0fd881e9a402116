/*
 * Shows a paged list of late or early attendance records, either for a single day or for a month,
 * depending on the params passed in the launching intent. onCreate reads those params and builds a
 * header and adapter for the chosen mode, then posts a first load. Each load asks the view model
 * for one page, using signed query parameters built from the current page number. Results come
 * back through the view model's LiveData into responseObserver, which clears the shared entries
 * list on page 1, appends the page, updates the header count and footer state, and redraws.
 * Pull-to-refresh resets page to 1, load-more increments it, and a failed load-more steps it back.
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

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.office.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.office.bean.ASLateEarlyParams;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.LateEarlyEntity;
import com.elnoren.mobile.office.widget.LateEarlyHeaderView;
import com.elnoren.mobile.office.widget.MonthlyLateEarlyListHeader;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import attendance.statistics.DailyLateEarlyAdapter;
import attendance.statistics.LateEarlyAdapter;
import attendance.statistics.DeptIdProvider;
import app.punch.quick.SignUtils;
import app.punch.quick.TimeUtils;
import app.punch.quick.ObjectUtils;
import app.image3.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class LateEarlyListActivity extends BaseActivity {

    /**
     * Intent extra key, used both to read this screen's params and to pass params on to the user
     * detail screen.
     */
    private static final String EXTRA_PARAMS = "params";

    private LateEarlyViewModel viewModel;
    private CToolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRecyclerView recyclerView;
    private LoadMoreFooter loadMoreFooter;

    private ASLateEarlyParams params;
    private DailyLateEarlyAdapter dailyAdapter;
    private LateEarlyAdapter monthlyAdapter;
    private LateEarlyHeaderView dailyHeader;
    private MonthlyLateEarlyListHeader monthlyHeader;

    /**
     * Rows requested per page; a page with exactly this many rows is taken to mean more may
     * follow. The literal pageSize=20 in the signed string repeats this value.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Backing list handed by reference to whichever adapter is created, so rows change by mutating
     * this list and calling notifyDataSetChanged.
     */
    private List<LateEarlyEntity> entries = new ArrayList<>();
    /**
     * 1-based page of the request in flight; it is sent as cpage, and the observer checks it to
     * decide whether to clear entries.
     */
    private int page = 1;
    /**
     * Outcome of the latest load; updateHeader uses it to tell an empty result from a failed one.
     */
    private boolean loadSuccess;


    /**
     * 网络请求结果监听
     */
    private Observer<LateEarlyListResponse> responseObserver = new Observer<LateEarlyListResponse>() {
        @Override
        public void onChanged(@Nullable LateEarlyListResponse response) {
            // Page 1 means a first load or a pull-to-refresh, so old rows are dropped before the
            // success check, even when the request fails.
            if (page == 1) {
                entries.clear();
            }
            if (ObjectUtils.isNotEmpty(response) && ObjectUtils.isNotEmpty(response.getData()) && response
                    .isSuccess()) {
                loadSuccess = true;
                List<LateEarlyEntity> list;
                // Daily mode takes the late or early list according to params; monthly mode takes
                // the per-person count list. Both modes set the header's total.
                if (params.isDailyEntry()) {
                    if (params.isLateEntry()) {
                        list = response.getData().getLateList();
                    } else {
                        list = response.getData().getEarlyList();
                    }
                    dailyHeader.setCount(response.getData().getTotal());
                } else {
                    list = response.getData().getCountList();
                    monthlyHeader.setCount(response.getData().getTotal());
                }
                // With PAGE_SIZE 20, a page of 20 rows keeps load-more enabled, while 13 rows or
                // none marks the end. A final page of exactly 20 rows therefore costs one more
                // request, which comes back short.
                if (CollectionUtils.isEmpty(list) || list.size() != PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                if (!CollectionUtils.isEmpty(list)) {
                    entries.addAll(list);
                }
            } else {
                // A failed load-more steps page back so the next attempt asks for the same page,
                // and it leaves load-more enabled so the user can retry. A failed first page
                // leaves the footer state as it was.
                if (page > 1) {
                    page--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                loadSuccess = false;
            }
            // Runs after success and failure alike, so the refresh spinner always stops.
            refreshList();
        }
    };

    /**
     * 加载更多监听
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // page is incremented before loadData reads it, so the request asks for the next page;
            // passing true keeps the pull-to-refresh spinner off.
            loadMoreFooter.showLoading();
            page++;
            loadData(true);
        }
    };

    /**
     * Needs params set, because both branches read them. The footer starts hidden, and
     * checkLoadMore shows it once the list overflows the screen.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreFooter = new LoadMoreFooter(this);
        loadMoreFooter.hideFootView();
        if (params.isDailyEntry()) {
            dailyHeader = new LateEarlyHeaderView(this);
            dailyHeader.setDate(TimeUtils.formatDate(params.getTime()));
            dailyHeader.setLateEntry(params.isLateEntry());
            recyclerView.addHeaderView(dailyHeader);
            dailyAdapter = new DailyLateEarlyAdapter(entries, params.isLateEntry());
            recyclerView.setAdapter(dailyAdapter);
        } else {
            monthlyHeader = new MonthlyLateEarlyListHeader(this);
            monthlyHeader.setMonth(TimeUtils.formatYearMonth(params.getTime()));
            monthlyHeader.setCount(0);
            monthlyHeader.setLateEntry(params.isLateEntry());
            recyclerView.addHeaderView(monthlyHeader);
            monthlyAdapter = new LateEarlyAdapter(entries, params.isLateEntry());
            recyclerView.setAdapter(monthlyAdapter);
        }
        recyclerView.addFooterView(loadMoreFooter);
        // The same footer serves as both a footer view and the load-more view. The recycler view
        // and the footer get the same listener, so either one can trigger onLoadMore.
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
    }

    private void initViews() {
        // Without params every later step (header type, titles, query) has nothing to branch on,
        // so the screen closes at once. onCreate then skips initListener and reload.
        params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        // Without params, every later step (header type, titles, query) has nothing to branch on.
        // The screen closes at once, and onCreate then skips initListener and reload.
        if (params == null) {
            finish();
            return;
        }
        viewModel = ViewModelProviders.of(this).get(LateEarlyViewModel.class);
        toolbar = findViewById(R.id.titleBar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.elnorenBlue),
                getResources().getColor(R.color.wifi_light_red)
        );
        initRecyclerView();
        if (params.isDailyEntry()) {
            toolbar.setTitle(params.isLateEntry() ?
                    getResources().getString(R.string.day_late_statics) :
                    getResources().getString(R.string.day_early_statics));
        } else {
            toolbar.setTitle(params.isLateEntry() ?
                    getResources().getString(R.string.month_late_statics) :
                    getResources().getString(R.string.month_early_statics));
        }
    }

    // 数据源发生变化，刷新列表
    private void refreshList() {
        swipeRefreshLayout.setRefreshing(false);
        if (params.isDailyEntry()) {
            dailyAdapter.notifyDataSetChanged();
            // The header state follows the item count the adapter reports after the redraw.
            updateHeader(dailyAdapter.getItemCount());
        } else {
            monthlyAdapter.notifyDataSetChanged();
            updateHeader(monthlyAdapter.getItemCount());
        }
    }

    private void checkLoadMore() {
        // While the footer reports more pages, its visibility is left alone; this method only
        // decides when the footer reports no more pages.
        if (loadMoreFooter.isHasMore()) {
            return;
        }
        LinearLayoutManager linearLayout = (LinearLayoutManager) recyclerView.getLayoutManager();
        //屏幕中最后一个可见子项的position
        int lastItemPosition = linearLayout.findLastVisibleItemPosition();
        //屏幕中第一个可见子项的position
        int firstItemPosition = linearLayout.findFirstVisibleItemPosition();
        //列表中的总条目数
        int totalItemCount = recyclerView.getAdapter().getItemCount();
        int mCountTotal = (lastItemPosition - firstItemPosition);
        //如果列表中的总条目数大于屏幕中可见的子项数则显示 Footer
        //lastItemPosition == -1表示没有可见项
        if (totalItemCount - 1 > mCountTotal && lastItemPosition != -1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * 根据数据源的数量更新头部的状态
     */
    private void updateHeader(int itemCount) {
        // A non-empty list passes (true, false, false). An empty list passes true as the second
        // flag, and the third flag is true only when the latest load failed.
        if (itemCount > 0) {
            if (params.isDailyEntry()) {
                dailyHeader.updateState(true, false, false);
            } else {
                monthlyHeader.updateState(true, false, false);
            }
        } else {
            if (params.isDailyEntry()) {
                dailyHeader.updateState(false, true, !loadSuccess);
            } else {
                monthlyHeader.updateState(false, true, !loadSuccess);
            }
        }
    }

    private void initListener() {
        // Registered with this activity as lifecycle owner, and before the first reload in
        // onCreate, so every response reaches responseObserver.
        viewModel.getResultData().observe(this, responseObserver);
        // 标题栏返回按钮点击事件
        toolbar.getLeftAction().setOnClickListener(
                (view) -> onBackPressed()
        );
        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // Reset before reloading so the request and the observer treat this as the
                    // first page.
                    page = 1;
                    reload();
                }
        );
        // 滑动监听，判断是否显示加载更多的 Footer
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        checkLoadMore();
                    }
                }
        );
        // 月度统计跳转到详情界面
        if (!params.isDailyEntry()) {
            monthlyAdapter.setListener(
                    (position) -> {
                        // The adapter's position is used directly as an index into entries; the
                        // guard skips taps while entries is empty.
                        if (!CollectionUtils.isEmpty(entries)) {
                            openUserDetail(entries.get(position));
                        }
                    }
            );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(LateEarlyListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_late_early_list);
        initViews();
        // Stops here when initViews finished the activity, so the listeners and loads that read
        // params are never set up, while the trace is still closed.
        if (params == null) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initListener();
        reload();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void loadData(boolean nextPage) {
        // Only a first-page load shows the pull-to-refresh spinner; load-more relies on the
        // footer's loading view instead.
        if (!nextPage) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // The page field is read at call time, so callers must adjust it first.
        viewModel.loadFromNetwork(params.isLateEntry(), page, PAGE_SIZE, buildQueryParams());
    }

    // 重新加载
    private void reload() {
        // Posted through the base class handler, so the first load runs after the current call
        // returns instead of inside it.
        getWeakHandler().post(
                () -> loadData(false)
        );
    }

    /**
     * 把 params 的转换成有签名的请求参数
     *
     * @return 带有签名的请求参数
     */
    private ASQueryParams buildQueryParams() {
        // This local shadows the field: params is the outgoing query, and this.params holds the
        // intent's params.
        ASQueryParams params = new ASQueryParams();
        // 判断是月度统计还是每日统计
        if (this.params.isDailyEntry()) {
            params.setDate(TimeUtils.formatDate(this.params.getTime()));
            params.setDailyEntry(true);
        } else {
            params.setMonth(TimeUtils.formatYearMonth(this.params.getTime()));
            params.setDailyEntry(false);
        }
        // Timestamps the request, formatted down to the hour, from the current clock.
        params.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        params.setDeptId(DeptIdProvider.getDeptId());
        // Integer.parseInt throws NumberFormatException if the account's puid is not a decimal
        // integer.
        params.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        params.setOrgId(this.params.getOrgId());
        // 构造字符串列表
        List<String> strings = new ArrayList<>();
        strings.add("cpage=" + page);
        if (this.params.isDailyEntry()) {
            strings.add("date=" + params.getDate());
        }
        strings.add("datetime=" + params.getDateTime());
        strings.add("deptId=" + params.getDeptId());
        if (!this.params.isDailyEntry()) {
            strings.add("month=" + params.getMonth());
        }
        strings.add("orgId=" + params.getOrgId());
        strings.add("pageSize=20");
        strings.add("sign=officeApp");
        strings.add("uid=" + params.getUid());
        strings.add("YOUR_SIGN_SECRET");
        // 设置签名
        params.setEnc(SignUtils.signList(strings));
        return params;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        return result;
    }


    /**
     * 点击月度列表的条目，到查看每个人的详情列表界面
     *
     * @param entry 列表 item 对象
     */
    private void openUserDetail(LateEarlyEntity entry) {
        // The activity's own params object is changed in place and sent as the extra.
        // buildQueryParams does not read any of the fields set here, so later list requests are
        // unaffected.
        Intent intent = new Intent(this, MonthlyUserLateEarlyListActivity.class);
        params.setUid(entry.getUid());
        params.setCount(entry.getTimes());
        // The casts to int truncate fractional hours and minutes.
        params.setHour((int) entry.getHours());
        params.setMin((int) entry.getMinutes());
        params.setuName(entry.getUsername());
        intent.putExtra(EXTRA_PARAMS, params);
        startActivity(intent);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the superclass call in the tracing library's begin and end
        // hooks and adds no screen logic.
        NBSAppInstrumentation.activityRestartBeginIns(LateEarlyListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LateEarlyListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LateEarlyListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LateEarlyListActivity.class.getName());
        super.onStop();
    }
}
