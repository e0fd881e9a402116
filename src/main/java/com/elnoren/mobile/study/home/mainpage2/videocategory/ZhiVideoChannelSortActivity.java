/*
 * Lets the user reorder video category labels by dragging and then submit the new order. launch
 * stores the labels in the static videoLabels field before starting the activity, onCreate builds
 * the views, wires the listeners and binds those labels to a LabelSortAdapter, and onDestroy
 * clears the field again. A drag runs from the adapter's DragListener to an ItemTouchHelper, and
 * the end of a drag reveals the toolbar's right action. Clicking that action sends the adapter's
 * label uuids to VideoRepository. A result code of 1 posts the reordered labels on EventBus as a
 * VideoLabelBox and closes the page; any other outcome shows a toast.
 */
package com.elnoren.mobile.study.home.mainpage2.videocategory;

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

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.core.base.util.DisplayUtils;
import app.home.recommend.drag.DragAdapter;
import app.home.recommend.drag.DragCallback;
import app.mainpage.video.label.VideoLabelBox;
import app.mainpage.video.label.adapter.LabelSortAdapter;
import app.video.repository.VideoRepository;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import errors.ErrorMessages;
import app.util2.ToastUtils2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频分类排序页面
 */
@NBSInstrumented
public class ZhiVideoChannelSortActivity extends BaseActivity implements OnItemClickListener, CToolbar.OnActionClickListener {
    public CToolbar toolbar;
    public View loadingView;
    public SwipeRecyclerView recyclerView;
    public LabelSortAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    /**
     * Hand-off from launch to bindLabels, shared by all instances: it is read in onCreate and
     * reset to null in onDestroy.
     */
    public static List<VideoLabel> videoLabels;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("分类排序");
        toolbar.getRightAction().setText("确定");
        // The confirm action stays hidden until dragListener.onStopDrag runs, so submitting is
        // offered only after at least one drag has ended.
        toolbar.getRightAction().setVisibility(View.GONE);

        loadingView = findViewById(R.id.view_loading);

        recyclerView = findViewById(R.id.rv_sort);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(this);
        addHintHeader();

        adapter = new LabelSortAdapter(this);
        recyclerView.setAdapter(adapter);

        // DragCallback receives the adapter so drags act on it; dragListener checks
        // itemTouchHelper for null before starting a drag.
        itemTouchHelper = new ItemTouchHelper(new DragCallback(adapter, 1));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    private void initListener() {
        toolbar.setOnActionClickListener(this);
        adapter.setListener(dragListener);
    }

    private void addHintHeader() {
        TextView tvHint = new TextView(this);
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        tvHint.setTextColor(Color.parseColor("#B3B3B3"));
        tvHint.setSingleLine();
        tvHint.setEllipsize(TextUtils.TruncateAt.END);
        tvHint.setGravity(Gravity.CENTER);
        tvHint.setText("点击右侧三横拖动排序");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is overridden with DisplayUtils.dp2px(this, 36.0F), replacing the
        // WRAP_CONTENT given to the constructor; the width stays MATCH_PARENT.
        params.height = DisplayUtils.dp2px(this, 36.0F);
        tvHint.setLayoutParams(params);
        recyclerView.addHeaderView(tvHint);
    }

    /**
     * While the result is loading, the overlay stays up. An error shows a toast built by
     * ErrorMessages. A success whose result code is 1 broadcasts the labels and closes the page,
     * and any other code shows the server's error message. A success with null data only hides the
     * overlay.
     */
    private void submitSort() {
        showLoading();
        Account account = AccountManager.getInstance().getCurrentAccount();
        String uuid = "3415a2ab-3b0f-49ab-861e-6df47be52596";
        // The uuid string is read when confirm is clicked, so it is taken after the user's drags.
        String uuids = adapter.getLabelUuids();
        VideoRepository.getInstance().loadVideoAction(account.getPuid(), uuid, uuids).observe(this, result -> {
            if (result.isLoading()) {
                showLoading();
            } else {
                hideLoading();
                if (result.isError()) {
                    ToastUtils2.show(this, ErrorMessages.toUserMessage(result.error), true);
                } else if (result.isSuccess() && result.data != null) {
                    if (result.data.getResult() == 1) {
                        // Subscribers receive the adapter's labels in their current order before
                        // the page goes back.
                        EventBus.getDefault().post(new VideoLabelBox(adapter.getLabels()));
                        onBackPressed();
                    } else {
                        ToastUtils2.show(this, result.data.getErrorMsg(), true);
                    }
                }
            }
        });
    }

    private void bindLabels() {
        adapter.setLabels(videoLabels);
    }

    /**
     * Bridges the adapter to ItemTouchHelper. When the adapter reports a selected holder, a manual
     * drag starts, and when any drag ends, the confirm action becomes visible.
     */
    public final DragAdapter.DragListener dragListener = new DragAdapter.DragListener() {
        @Override
        public void onItemSelected(RecyclerView.ViewHolder holder) {
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(holder);
            }
        }

        @Override
        public void onStopDrag() {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Instrumentation agent hooks wrap each lifecycle callback around its super call; the
        // other lifecycle overrides below follow the same pattern.
        NBSTraceEngine.startTracing(ZhiVideoChannelSortActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video_channel_sort);
        // Order matters: initViews creates the toolbar and adapter that initListener registers on,
        // and bindLabels also needs the adapter.
        initViews();
        initListener();
        bindLabels();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Drops the static reference so the label list is not held after the page closes; a later
        // launch sets it again.
        videoLabels = null;
        super.onDestroy();
    }

    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        if (v == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (v == toolbar.getRightAction()) {
            submitSort();
        }
    }

    /**
     * Labels travel through the static field rather than the Intent, so they are in place before
     * startActivity and ready when onCreate reads them.
     */
    public static void launch(Context context, List<VideoLabel> labels) {
        videoLabels = labels;
        Intent intent = new Intent(context, ZhiVideoChannelSortActivity.class);
        context.startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ZhiVideoChannelSortActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ZhiVideoChannelSortActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ZhiVideoChannelSortActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ZhiVideoChannelSortActivity.class.getName());
        super.onStop();
    }
}
