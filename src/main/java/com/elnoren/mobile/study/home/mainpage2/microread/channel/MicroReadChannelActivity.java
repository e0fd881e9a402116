/*
 * Lists reading channels in a three-column grid and routes taps on them. A normal item opens the
 * filter page, while an item whose id is Integer.MAX_VALUE opens MicroReadChannelSortActivity with
 * the view model's current channels. Channel data arrives from MicroReadChannelViewModel through
 * channelObserver, which switches between the loading, list and reload views. When the sort page
 * saves, it posts a ChannelListHolder on the default EventBus, and onReceiveChannelChangeEvent
 * passes the new order to the view model. The toolbar's right action opens the reading history.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.channel;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterActivity;
import com.elnoren.mobile.study.home.mainpage2.microread.channel.viewmodel.MicroReadChannelViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.util.DisplayUtils;
import app.mainpage.tabs.edit.ChannelGridAdapter;
import app.mainpage.tabs.model.ChannelListHolder;
import app.home.recommend.RecommendJumper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 阅读频道频道列表
 */
@NBSInstrumented
public class MicroReadChannelActivity extends BaseActivity implements ChannelGridAdapter.OnChannelClickListener, CToolbar.OnActionClickListener {

    public CToolbar toolbar;
    public RecyclerView channelList;
    public View loadingView;
    public View reloadView;

    public ChannelGridAdapter adapter;
    public MicroReadChannelViewModel viewModel;

    private void initRecyclerView() {
        // Three columns per row; itemDecoration below supplies the horizontal spacing.
        channelList.setLayoutManager(new GridLayoutManager(this, 3));
        channelList.addItemDecoration(itemDecoration);
        adapter = new ChannelGridAdapter();
        channelList.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * Gives each cell 11dp on the left and 11dp on the right and nothing above or below, so two
     * neighbouring cells end up 22dp apart while the outer cells keep 11dp from the list edges.
     * The instanceof check skips any other layout manager.
     */
    public final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                int width = DisplayUtils.dpToPx(MicroReadChannelActivity.this, 11.0f);
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.left = width;
                outRect.right = width;
            }
        }
    };


    private void initData() {
        initToolbarTitle();
        initRecyclerView();
        // The observer is attached before loadChannels starts the first request, and it is bound
        // to this activity's lifecycle so updates stop when the activity is destroyed.
        viewModel.getChannelResult().observe(this, channelObserver);
        loadChannels();
    }

    private void initToolbarTitle() {
        toolbar.setTitle(R.string.string_home_channel_list);
        toolbar.getRightAction().setActionText(R.string.string_home_history_label);
        toolbar.getRightAction().setTextSize(15);
        toolbar.getRightAction().setTextColor(Color.parseColor(""));
    }

    public final Observer<DataModel<List<ChannelItem>>> channelObserver = new Observer<DataModel<List<ChannelItem>>>() {
        @Override
        public void onChanged(@Nullable DataModel<List<ChannelItem>> model) {
            // Loading is hidden on every emission. A null model changes nothing else, result 1
            // fills the grid, and any other result shows the reload view.
            loadingView.setVisibility(View.GONE);
            if (model != null) {
                if (model.getResult() == 1) {
                    adapter.setItems(model.getData());
                } else {
                    //加载失败
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public final View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Retries through the same path as the first request, which hides the reload view
            // again.
            loadChannels();
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    private void initViews() {
        toolbar = findViewById(R.id.tb_top);
        channelList = findViewById(R.id.rv_list);
        loadingView = findViewById(R.id.v_loading);
        reloadView = findViewById(R.id.v_reload);
        reloadView.setOnClickListener(reloadClickListener);
        toolbar.setOnActionClickListener(this);
        // Registered here and unregistered in onDestroy; initViews runs once per onCreate, so each
        // registration is paired with one removal.
        EventBus.getDefault().register(this);
    }

    private void loadChannels() {
        // Resets to the loading state before the request, so a reload view left by an earlier
        // failure does not stay visible while loading.
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadChannels();
    }

    private void openSortPage() {
        // The list reaches the sort page through its static pendingChannels field, which start
        // fills.
        MicroReadChannelSortActivity.start(this, viewModel.getChannels());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MicroReadChannelActivity.class.getName());
        super.onCreate(savedInstanceState);


        setContentView(R.layout.layout_mainpage_channels);
        // The view model must exist before initData, which observes it and starts the first load.
        viewModel = ViewModelProviders.of(this).get(MicroReadChannelViewModel.class);
        initViews();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no threadMode given, EventBus calls this on the posting thread; a null holder or a null
     * channel list is ignored.
     */
    @Subscribe
    public void onReceiveChannelChangeEvent(ChannelListHolder holder) {
        if (holder != null && holder.channels != null) {
            viewModel.updateChannels(holder.channels);
        }
    }

    private void openChannelFilter(ChannelItem item, int position) {
        Intent intent = new Intent(this, RecommendFilterActivity.class);
        Bundle bundle = new Bundle();
        // The filter page receives the channel types, the tapped position and the tapped item
        // under these three keys.
        bundle.putParcelable("channelTypes", viewModel.getChannelTypes());
        bundle.putInt("selectedPosition", position);
        bundle.putParcelable("selectedChannel", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        if (v == toolbar.getLeftAction()) {
            //关闭页面
            finish();
        } else if (v == toolbar.getRightAction()) {
            //跳转到历史记录列表
            RecommendJumper.openMicroReadHistory(this);
        }
    }

    @Override
    public void onItemClick(ChannelItem item, int position) {
        // An item with id Integer.MAX_VALUE is handled as the sort entry instead of as a channel
        // to filter.
        if (item.getId() == Integer.MAX_VALUE) {
            openSortPage();
        } else {
            openChannelFilter(item, position);
        }
    }


    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the following lifecycle overrides only wrap the base call with NBS begin and end
     * tracing.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MicroReadChannelActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MicroReadChannelActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MicroReadChannelActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MicroReadChannelActivity.class.getName());
        super.onStop();
    }
}
