/*
 * Shows the user's video watch history as a paged list that loads further pages automatically.
 * onCreate obtains a ZhiVideoHistoryViewModel, builds the list with a LoadMoreFooter and a
 * HistoryAdapter, registers listeners and loads the first page. onLoadMore is registered with both
 * the list and the footer, and it goes through the same loadHistory path, which appends instead of
 * replacing. updateLoadMoreFooter runs on every scroll and after failed loads, and it shows the
 * footer only when the list has more rows than fit on screen. Tapping a row opens
 * ZhiVideoDetailActivity with that video, the view model's paging cursor and the items after it.
 */
package com.elnoren.mobile.study.home.mainpage2.videocategory;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.videocategory.viewmodel.ZhiVideoHistoryViewModel;
import com.elnoren.mobile.study.home.mainpage2.videodetail.ZhiVideoDetailActivity;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.Param4History;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.ZhiVideoDetailParams;
import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.mainpage.video.label.adapter.HistoryAdapter;
import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class ZhiVideoHistoryActivity extends BaseActivity implements OnItemClickListener, CToolbar.OnActionClickListener, SwipeRecyclerView.LoadMoreListener {
    public CToolbar toolbar;
    public TextView emptyView;
    public MainSwipeRecyclerView recyclerView;
    public HistoryAdapter adapter;
    public ZhiVideoHistoryViewModel viewModel;
    public LoadMoreFooter loadMoreFooter;
    public LinearLayoutManager layoutManager;

    private void initListener() {
        toolbar.setOnActionClickListener(this);
        loadMoreFooter.setListener(this);
        recyclerView.setLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Recomputes footer visibility on every scroll step; scroll-state changes just pass through to
     * the default behavior.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMoreFooter();
        }
    };

    /**
     * Each call observes a fresh load from the view model. When more is false, the result replaces
     * the list and can show the empty view; when true, it appends. Paging state such as isLastPage()
     * and lastPage lives in the view model.
     */
    private void loadHistory(boolean more) {
        viewModel.loadHistory().observe(this, result -> {
            if (result != null && result.getResult() == 1) {
                // The empty view appears only on a first-page load with null or empty data; any
                // successful append hides it.
                emptyView.setVisibility(!more && (result.getData() == null || result.getData().isEmpty()) ? View.VISIBLE : View.GONE);
                adapter.setItems(result.getData(), more);
                // The first argument marks the result as not empty, and the second keeps auto-load
                // enabled until the view model reports the last page.
                recyclerView.setLoadComplete(false, !viewModel.isLastPage());
                recyclerView.stopScroll();
            } else {
                // A null result or a result code other than 1 resets the load-more state, then
                // refreshes the footer.
                recyclerView.resetLoadMore();
                updateLoadMoreFooter();
                // Only failed first-page loads that have a response show their message; failed
                // appends show nothing.
                if (!more & result != null) {
                    ToastUtils2.show(this, result.getMessage(), true);
                }
            }
        });
    }

    private void loadFirstPage() {
        loadHistory(false);
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("观看历史");

        emptyView = findViewById(R.id.tv_empty);
        emptyView.setText("暂无播放记录");

        recyclerView = (MainSwipeRecyclerView) findViewById(R.id.rv_history);
        recyclerView.disableItemAnimations();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(this);

        // 加载更多
        loadMoreFooter = new LoadMoreFooter(this);
        // Sets white footer content before the footer serves as both footer view and load-more
        // view; the footer starts hidden until updateLoadMoreFooter decides otherwise.
        loadMoreFooter.setContentColor(Color.parseColor("#FFFFFF"));
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();

        adapter = new HistoryAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Example: 21 rows reported by the list's adapter, with first visible 0 and last visible 9,
     * give totalCount 20 and visibleCount 9, so the footer shows. With 6 rows at positions 0 to 5,
     * both values are 5 and the footer hides. A last position of -1, meaning nothing is laid out,
     * also hides it.
     */
    private void updateLoadMoreFooter() {
        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hideFootView();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            int totalCount = recyclerView.getAdapter().getItemCount() - 1;
            int lastVisibleCount = layoutManager.findLastVisibleItemPosition();
            // visibleCount is last minus first, one less than the number of visible rows.
            int visibleCount = lastVisibleCount - layoutManager.findFirstVisibleItemPosition();
            if (totalCount > visibleCount && lastVisibleCount != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ZhiVideoHistoryActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_main_video_history);
        // Obtained before initViews and loadFirstPage because loadHistory and openDetail read it.
        // ViewModelProviders keeps the same instance across configuration changes, but this
        // onCreate still requests the first page again.
        viewModel = ViewModelProviders.of(this).get(ZhiVideoHistoryViewModel.class);
        initViews();
        initListener();
        loadFirstPage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // A position with no item from the adapter is ignored.
        VideoItem videoItem = adapter.getItem(position);
        if (videoItem != null) {
            openDetail(videoItem, position);
        }
    }

    private void openDetail(VideoItem videoItem, int index) {
        ZhiVideoDetailParams params = new ZhiVideoDetailParams();
        params.setUuid(videoItem.getUuid());
        // Hands the detail page the view model's current lastPage and lastValue.
        params.setLastPage(viewModel.lastPage);
        params.setLastValue(viewModel.lastValue);
        float aspectRatio = videoItem.getAspectRatio();
        // Only a positive aspect ratio is set; for zero or a negative value this code leaves the
        // field untouched.
        if (aspectRatio > 0) {
            params.setAspectRatio(aspectRatio);
        }
        Param4History param4History = new Param4History();
        // A new, empty Param4History is attached on every open.
        params.setParam4History(param4History);
        // Only the items after the tapped index travel with the params.
        ZhiVideoDetailActivity.start(this, params, adapter.getItemsAfter(index));
    }

    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        if (v == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    @Override
    public void onLoadMore() {
        // Same path as the first page, but with more set to true so results append.
        loadHistory(true);
    }

    /**
     * Needs no extras, because the list is fetched in onCreate.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ZhiVideoHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ZhiVideoHistoryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ZhiVideoHistoryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ZhiVideoHistoryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ZhiVideoHistoryActivity.class.getName());
        super.onStop();
    }
}
