/*
 * Lets the user reorder reading channels by dragging and saves the new order. start stores the
 * list in the static pendingChannels, and onCreate loads it into a ChannelSortAdapter under a hint
 * header; the save action stays hidden until a drag ends. Saving sends the adapter's id string
 * through MicroReadChannelSortViewModel. On result 1 the reordered items are posted on EventBus as
 * a ChannelListHolder and the page closes; otherwise a toast shows the failure. onDestroy clears
 * the static list.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.channel;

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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage2.microread.channel.viewmodel.MicroReadChannelSortViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.core.base.util.DisplayUtils;
import app.util2.ToastUtils2;
import app.mainpage.tabs.edit.ChannelSortAdapter;
import app.mainpage.tabs.model.ChannelListHolder;
import app.home.recommend.drag.DragAdapter;
import app.home.recommend.drag.DragCallback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 阅读频道排序页面
 */
@NBSInstrumented
public class MicroReadChannelSortActivity extends BaseActivity {

    public CToolbar toolbar;
    public View loadingView;

    public SwipeRecyclerView recyclerView;
    public ChannelSortAdapter adapter;

    public ItemTouchHelper itemTouchHelper;

    public MicroReadChannelSortViewModel viewModel;

    /**
     * Hand-off slot between start and initData. It holds whatever start was given, so opening this
     * activity any other way gives the adapter null, and a second start overwrites the first list.
     */
    public static List<ChannelItem> pendingChannels;

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        loadingView = findViewById(R.id.view_loading);
        recyclerView = findViewById(R.id.rv_sort);
    }

    /**
     * The left action goes back; the right action saves the current order.
     */
    public final CToolbar.OnActionClickListener toolbarListener = (toolbar, v) -> {
        if (v == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (v == toolbar.getRightAction()) {
            //保存排序
            saveSort();
        }
    };

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The header is added before the adapter is set and shows at the top of the list, above
        // the draggable rows.
        recyclerView.addHeaderView(createHeaderView());
        adapter = new ChannelSortAdapter();
        adapter.setListener(dragListener);
        recyclerView.setAdapter(adapter);
        // DragCallback performs the moves on the adapter; the helper must be attached before any
        // drag can start.
        itemTouchHelper = new ItemTouchHelper(new DragCallback(adapter, 1));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public final DragAdapter.DragListener dragListener = new DragAdapter.DragListener() {
        @Override
        public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
            // itemTouchHelper is assigned in initRecyclerView, after this field already exists, so
            // the check covers a selection that arrives before then.
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(viewHolder);
            }
        }

        @Override
        public void onStopDrag() {
            // The save action, hidden by resetToolbar, appears once a drag has ended and then
            // stays visible.
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    };


    private void resetToolbar() {
        toolbar.setTitle("");
        toolbar.getRightAction().setText("");
        toolbar.getRightAction().setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void initData() {
        resetToolbar();
        initRecyclerView();
        viewModel.getSortResult().observe(this, channelObserver);
        // Items are set after the observer is attached, using the list that start stored.
        adapter.setItems(pendingChannels);
    }

    private void saveSort() {
        showLoading();
        // Loading stays visible until channelObserver receives a result.
        viewModel.saveSort(adapter.getIdsString());
    }

    public final Observer<DataModel<String>> channelObserver = new Observer<DataModel<String>>() {
        @Override
        public void onChanged(@Nullable DataModel<String> model) {
            hideLoading();
            // A null model counts as a failure; a model whose result is not 1 shows its own error
            // message instead.
            if (model == null) {
                //更新失败
                ToastUtils2.showToast(MicroReadChannelSortActivity.this, "");
            } else {
                if (model.getResult() == 1) {
                    //更新成功
                    EventBus.getDefault().post(new ChannelListHolder(adapter.getItems()));
                    onBackPressed();
                } else {
                    ToastUtils2.showMessage(MicroReadChannelSortActivity.this, model.getErrorMsg(), true);
                }
            }
        }
    };


    private View createHeaderView() {
        TextView textView = new TextView(this);
        // Builds a 14sp single-line hint that is cut with an ellipsis at the end, spans the full
        // width and is 36dp high.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor(""));
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setText("点击右侧三横拖动排序");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = DisplayUtils.dpToPx(this, 36);
        textView.setLayoutParams(params);
        return textView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MicroReadChannelSortActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_micro_read_sort);
        viewModel = ViewModelProviders.of(this).get(MicroReadChannelSortViewModel.class);
        initToolbar();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Clearing the static list drops the reference once the page is gone, so a later start has
        // to supply a new list.
        pendingChannels = null;
        super.onDestroy();
    }

    public static void start(Context context, List<ChannelItem> channelItems) {
        // Stored before startActivity because the new activity reads it later in onCreate.
        MicroReadChannelSortActivity.pendingChannels = channelItems;
        context.startActivity(new Intent(context, MicroReadChannelSortActivity.class));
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
        NBSAppInstrumentation.activityRestartBeginIns(MicroReadChannelSortActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MicroReadChannelSortActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MicroReadChannelSortActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MicroReadChannelSortActivity.class.getName());
        super.onStop();
    }
}
