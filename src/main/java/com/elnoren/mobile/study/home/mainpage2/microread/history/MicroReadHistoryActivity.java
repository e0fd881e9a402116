/*
 * Shows a paged list of history items for the user to open. onCreate gets the view model,
 * bindViews looks up views and attaches listeners, and initData sets up the load-more footer and
 * the adapter, observes results and asks for the first page. Each load-more request from the list
 * calls loadNextPage on the view model. The observer then hides the loading view, refreshes the
 * adapter on success, closes the load-more cycle according to hasMore and re-checks footer
 * visibility. Tapping an item opens its resource through ResourceRouter, which is reset when the
 * screen is destroyed.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.history;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage2.microread.history.viewmodel.MicroReadHistoryViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.home.recommend.ResourceRouter;
import app.mainpage.history.HistoryAdapter;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.List;

@NBSInstrumented
public class MicroReadHistoryActivity extends BaseActivity implements SwipeRecyclerView.LoadMoreListener {
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    public View loadingView;
    public HistoryAdapter adapter;
    public MicroReadHistoryViewModel viewModel;
    public NBSTraceUnit _nbs_trace;
    /**
     * Runs for every posted result, failures included, so the loading view is always hidden and
     * the load-more cycle is always closed.
     */
    public final Observer<DataModel<List<RecommendData>>> dataObserver = new Observer<DataModel<List<RecommendData>>>() {
        @Override
        public void onChanged(@Nullable DataModel<List<RecommendData>> listDataModel2) {
            loadingView.setVisibility(View.GONE);
            // The adapter is refreshed only when the result code is 1. Otherwise the shown rows
            // stay as they were.
            if (listDataModel2 != null && listDataModel2.getResult() == 1) {
                adapter.notifyDataSetChanged();
            }
            // The second argument tells the footer and the list whether more pages remain, so auto
            // loading stops once hasMore is false.
            loadMoreFooter.onLoadFinish(false, !viewModel.hasMore());
            recyclerView.loadMoreFinish(false, !viewModel.hasMore());
            updateLoadMoreState();
        }
    };

    public final CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            // Only the left action is handled, and it closes the screen.
            if (view == cToolbar.getLeftAction()) {
                finish();
            }
        }
    };

    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position indexes into the view model's list. openResource ignores a null item or
            // an item without a resource.
            RecommendData recommendData = viewModel.getRecommendItem(position);
            openResource(recommendData);
        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Footer visibility is re-checked on every scroll step, because it depends on which
            // rows are visible.
            updateLoadMoreState();
        }
    };

    /**
     * Must run after bindViews, because it uses toolbar and recyclerView, and after the view model
     * is set.
     */
    private void initData() {
        toolbar.setTitle(R.string.string_home_history_label);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        // The same footer is both appended to the list and used as the load-more indicator, so its
        // state and position stay together.
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        // Hidden at first; updateLoadMoreState decides later whether to show it.
        loadMoreFooter.hideFootView();
        // 初始化 adapter
        adapter = new HistoryAdapter(viewModel.getRecommendList());

        recyclerView.setAdapter(adapter);
        // Observing with this activity as owner ties delivery to its lifecycle.
        viewModel.getResultLiveData().observe(this, dataObserver);
        // The first page is requested as a non-load-more call, so the full-screen loading view
        // shows.
        loadHistory(false);

    }

    private void bindViews() {
        toolbar = findViewById(R.id.cb_top);
        recyclerView = findViewById(R.id.rv_list);
        loadingView = findViewById(R.id.v_loading);
        toolbar.setOnActionClickListener(toolbarActionListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Returns early until initData has created the footer, since scroll callbacks can come before
     * that.
     */
    private void updateLoadMoreState() {
        if (loadMoreFooter == null) {
            return;
        }
        // An empty list never shows the footer.
        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hideFootView();
        } else if (adapter != null) {
            int dataSize = adapter.getItemCount();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
            int tvFirst = linearLayoutManager.findFirstVisibleItemPosition();
            // This is the span between the first and last visible positions. With 20 items and
            // positions 3 to 10 visible, the span is 7 and 20 > 7 shows the footer. If nothing is
            // laid out yet, lastPosition is -1 and the footer stays hidden.
            int seleChildCount = lastPosition - tvFirst;
            if (dataSize > seleChildCount && lastPosition != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Both the first load and later pages go through loadNextPage, so the view model holds the
     * paging state. Only the first load shows the loading view.
     */
    public void loadHistory(boolean loadMore) {
        if (!loadMore) {
            loadingView.setVisibility(View.VISIBLE);
        }
        viewModel.loadNextPage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MicroReadHistoryActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mainpage_history);
        // Obtained before bindViews and initData, because initData reads the adapter list from it
        // and observes it.
        viewModel = ViewModelProviders.of(this).get(MicroReadHistoryViewModel.class);
        bindViews();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared router when this screen goes away.
        ResourceRouter.getInstance(getApplication()).reset();
    }

    @Override
    public void onLoadMore() {
        loadHistory(true);
    }

    private void openResource(RecommendData recommendData) {
        if (recommendData != null) {
            Resource resource = recommendData.getResource();
            if (resource == null) {
                return;
            }
            ResourceRouter.getInstance(getApplication()).openResource(this, this, resource);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MicroReadHistoryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MicroReadHistoryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MicroReadHistoryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MicroReadHistoryActivity.class.getName());
        super.onStop();
    }
}
