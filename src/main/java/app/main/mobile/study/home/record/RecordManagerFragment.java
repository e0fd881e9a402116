/*
 * Lists all resource logs vertically with a header, an auto load-more footer and drag-to-reorder.
 * It works over the RecordManagerViewModel shared through the activity. Each emission of the logs
 * stream finishes the pending load-more and runs updateViews, which sets the header, the adapter
 * mode, the footer and the empty view from the ViewModel's state. Adapter callbacks route pin
 * toggles, deletes and drags back into the ViewModel. A scroll listener shows or hides the
 * back-to-top button and re-evaluates the footer.
 */
package app.main.mobile.study.home.record;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.record.viewmodel.RecordManagerViewModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.base.lifecycle.ConfirmDialog;
import app.home.api.resource.recent.manage.adapter.RecordDeleteAdapter;
import app.home.api.resource.recent.manage.adapter.RecordTouchCallback;
import home.resource.holder.ResourceViewHolder;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import app.home.recommend.ResourceRouter;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;

import java.util.List;

@NBSInstrumented
public class RecordManagerFragment extends BaseFragment implements View.OnClickListener {
    public RecordManagerViewModel viewModel;

    public HomePageFloatButton floatButton;
    public SwipeRecyclerView recyclerView;
    public RecordDeleteAdapter adapter;
    public RelativeLayout emptyView;

    public LinearLayoutManager layoutManager;
    public LoadMoreFooter loadMoreFooter;
    public ItemTouchHelper itemTouchHelper;
    public View headerView;

    public NBSTraceUnit _nbs_trace;

    public static RecordManagerFragment newInstance() {
        return new RecordManagerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(RecordManagerFragment.class.getName());
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        viewModel = ViewModelProviders.of(getActivity()).get(RecordManagerViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(RecordManagerFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment", container);
        View view = inflater.inflate(R.layout.fragment_record_manager, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        emptyView = view.findViewById(R.id.view_empty);
        floatButton = view.findViewById(R.id.iv_to_top);
        recyclerView = view.findViewById(R.id.rv_record);

        floatButton.setOnClickListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // Runs after the float button and scroll listener are wired. The scroll listener calls
        // layoutManager and headerView, which loadData creates.
        loadData();
    }

    private void loadData() {
        // Must run before the observer is registered, because dataObserver calls updateViews,
        // which reads headerView, adapter, loadMoreFooter and layoutManager.
        initRecyclerView();

        //数据更新
        viewModel.getLogsLiveData().observe(this, dataObserver);
    }

    /**
     * The header and footer are added before setAdapter. The ItemTouchHelper is created last
     * because its callback wraps the finished adapter.
     */
    private void initRecyclerView() {
        //header
        initHeader();

        //loadMore
        initLoadMore();

        //布局管理器
        layoutManager = new LinearLayoutManager(getContext());
        // Kept in a field because updateLoadMoreState and checkScrollToTop query visible positions
        // from it.
        recyclerView.setLayoutManager(layoutManager);

        //item点击事件
        recyclerView.setOnItemClickListener(itemClickListener);

        //RecyclerView
        adapter = new RecordDeleteAdapter(viewModel.getAllLogs());
        // actionListener handles pin and delete clicks. dragListener starts drags and records
        // reorders.
        adapter.setDeleteListener(actionListener);
        adapter.setOrderListener(dragListener);
        recyclerView.setAdapter(adapter);

        //拖动事件
        itemTouchHelper = new ItemTouchHelper(new RecordTouchCallback(adapter, 1));
        // Until this runs, itemTouchHelper is null, and dragListener.onViewTouched ignores
        // touches.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * The divider layout is inflated with no parent, so its width and height params are set by
     * hand. Only the inner rl_header is kept in headerView; updateViews shows it when more than
     * one log is pinned.
     */
    private void initHeader() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.item_record_manager_divider, null);

        TextView textLeft = content.findViewById(R.id.tv_divider_left);
        TextView textCenter = content.findViewById(R.id.tv_divider_center);

        headerView = content.findViewById(R.id.rl_header);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Modes 2 and 3 show the centered text. Every other mode shows the left-aligned text.
        int mode = viewModel.getParams().mode;
        if (mode != 2 && mode != 3) {
            textLeft.setVisibility(View.VISIBLE);
            textCenter.setVisibility(View.GONE);
        } else {
            textLeft.setVisibility(View.GONE);
            textCenter.setVisibility(View.VISIBLE);
        }

        recyclerView.addHeaderView(content);
    }

    /**
     * The footer acts both as the footer view and as the load-more indicator. With auto load-more
     * on, reaching the end triggers it without a tap.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(Color.parseColor(
                "#FFFFFFFF"));
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
    }

    private void setEmptyVisible(boolean isVisible) {
        emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, RecordManagerFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.iv_to_top) {
            recyclerView.smoothScrollToPosition(0);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The emitted list itself is not used. Load-more is finished with (false, false) on every
     * emission, and updateViews re-reads everything from the ViewModel.
     */
    public final Observer<List<ResourceLog>> dataObserver = logs -> {
        recyclerView.loadMoreFinish(false, false);
        loadMoreFooter.onLoadFinish(false, false);
        updateViews();
    };

    /**
     * countTop() drives both the header (shown only when more than one log is pinned) and the
     * adapter's mode. The empty view appears exactly when getAllLogs() is empty.
     */
    private void updateViews() {
        int count = viewModel.countTop();
        headerView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        adapter.setMode(count);
        adapter.notifyDataSetChanged();
        updateLoadMoreState();
        setEmptyVisible(viewModel.getAllLogs().isEmpty());
    }

    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            //防快速双击
            if (CommonUtils.isFastClick()) {
                return;
            }
            // The log comes from the adapter, which holds the list from getAllLogs().
            ResourceLog log = adapter.getRecord(position);
            ResourceRouter.getInstance(getContext())
                    .openLog(getActivity(), RecordManagerFragment.this, log);
        }
    };

    public final RecordDeleteAdapter.DeleteListener actionListener = new RecordDeleteAdapter.DeleteListener() {
        // Toggles between pin states 1 and 2: a topSign of 1 moves to 2, a topSign of 2 moves to
        // 1, and any other value yields 0 and stops here.
        @Override
        public void onTopClick(ResourceLog log) {
            //目标移动状态
            int status = log.getTopSign() == 1 ? 2 : 0;
            if (log.getTopSign() == 2) {
                status = 1;
            }

            if (status <= 0) {
                return;
            }
            int finalStatus = status;
            // The list is redrawn only if the move reports TRUE; null or false leaves it as is.
            // updateTop is sent right away with the same status, without waiting for the move, and
            // its result is not acted on.
            LiveData<Boolean> data = viewModel.moveLog(log, status);
            data.observe(RecordManagerFragment.this, moved -> {
                if (moved == Boolean.TRUE) {
                    updateViews();
                }
            });

            viewModel.updateTop(log, finalStatus).observe(RecordManagerFragment.this, new NoOpObserver<>());
        }

        // A null log, or one for which isNotAppMarket returns false, is ignored. In mode 2 removal
        // needs confirmation; every other mode cancels the pin directly.
        @Override
        public void onDeleteClick(ResourceLog log) {
            if (log == null) {
                return;
            }
            if (!ResourceRouter.isNotAppMarket(log.getCataid(), log.getKey())) {
                return;
            }
            int mode = viewModel.getParams().mode;
            if (mode == 2) {
                confirmRemove(log);
            } else {
                viewModel.cancelTop(log);
            }
        }
    };

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must pick a button.
     * Only the positive button calls markTop.
     */
    private void confirmRemove(ResourceLog log) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("将该应用从常用移除？");
        dialog.setPositiveButton("移除", (d, w) -> markTop(log));
        dialog.setNegativeButton(getString(R.string.validate_listview_Cancel), (d, w) -> {
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * topSign is read before the delete is requested, so the later check uses the value from the
     * moment of the click. The pin is cancelled only after deleteLog reports TRUE. Details are
     * fetched only for logs that were pinned (sign > 0).
     */
    private void markTop(ResourceLog log) {
        int sign = log.getTopSign();
        viewModel.deleteLog(log).observe(this, res -> {
            if (res == Boolean.TRUE) {
                viewModel.cancelTop(log);
            }
        });

        if (sign > 0) {
            viewModel.fetchLogDetail(log).observe(this, new NoOpObserver<>());
        }
    }

    /**
     * onViewTouched hands the touched holder to the ItemTouchHelper for a manual drag.
     * onOrderChanged sets the ViewModel's topChanged flag and posts true; postValue can be called
     * from any thread.
     */
    public final RecordDeleteAdapter.ReorderListener dragListener = new RecordDeleteAdapter.ReorderListener() {
        @Override
        public void onViewTouched(ResourceViewHolder holder) {
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(holder);
            }
        }

        @Override
        public void onOrderChanged() {
            viewModel.topChanged = true;
            viewModel.getChangedLiveData().postValue(true);
        }
    };

    /**
     * Does nothing while the footer still expects more data, or when no adapter is set. Otherwise
     * it shows the footer only when there are more content rows than visible positions. Example:
     * first=0, last=9 with the header hidden gives first=-1, a span of 10; an item count of 12
     * with one footer gives 11 > 10, so the footer shows. A last position of -1 (nothing laid out)
     * hides it.
     */
    private void updateLoadMoreState() {
        if (loadMoreFooter.isHasMore() || recyclerView.getAdapter() == null) {
            return;
        }

        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (headerView.getVisibility() == View.GONE) {
            firstVisibleItemPosition--;
        }
        int totalItemCount = recyclerView.getAdapter().getItemCount() - recyclerView.getFooterCount();
        if (totalItemCount > lastVisibleItemPosition - firstVisibleItemPosition &&
                lastVisibleItemPosition != -1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * Every scroll event re-checks both the back-to-top button and the footer.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //滑动到一定位置时显示(上滑)/隐藏(下滑)返回顶部点
            checkScrollToTop();
            updateLoadMoreState();
        }
    };

    /**
     * Estimates the scroll distance by assuming every row is as tall as the first visible one.
     * Example: position 3, height 200 and top -50 give 3*200+50 = 650. The button shows once this
     * reaches viewModel.getPageSize() and hides only at exactly 0, so values in between leave it
     * as it was.
     */
    private void checkScrollToTop() {
        int position = layoutManager.findFirstVisibleItemPosition();
        View item = layoutManager.findViewByPosition(position);
        // No view is found when nothing is laid out, for example when the first visible position
        // is -1.
        if (item == null) {
            return;
        }

        //求出top值
        int offset = position * item.getHeight() - item.getTop();

        if (offset >= viewModel.getPageSize()) {
            floatButton.show();
        } else if (offset == 0) {
            floatButton.hide();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(RecordManagerFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
    }
}
