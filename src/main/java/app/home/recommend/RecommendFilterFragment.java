/*
 * Shows a recommendation feed narrowed by channel and sort filters, with a filter header, a sticky
 * copy of that filter, a load-more footer and a back-to-top button. onCreate builds the view
 * model, onCreateView builds the views and then wires the observer and listeners, and
 * onViewCreated applies the fragment arguments and requests the first page. Each filter change
 * goes through applyFilter to the view model. recommendObserver writes each response into the
 * shared repository that the adapter reads. Card actions change item fields in place and redraw
 * through notifyAdapterSafely. While the fragment is resumed, a timer checks visible items every
 * five seconds and sends exposure logs on the main thread.
 */
package app.home.recommend;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.homepage.ui.view.HomePageSwipeRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.RecommendFilterView;
import com.elnoren.mobile.study.home.mainpage.viewmodel.RecommendViewModel;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.cloud.audio.CloudFolderChooser;
import group.topic.detail.GroupJoinHelper;
import app.invitecode.ActivityLauncher;
import study.home.mainpage.holder.RecommendAdapter;
import app.base.mobile.study.home.mainpage.holder.listener.ColumnItemListener;
import app.base.mobile.study.home.mainpage.holder.listener.RecommendDataListener;
import app.base.mobile.study.home.mainpage.holder.item.WebPluginManager;
import app.mobile.main.study.home.recommend.jsbridge.ChannelAction;
import app.webapp.bridge.action.JsBridgeAction;
import app.client.mobile.study.home.mainpage.bridge.WebNavigateAction;
import app.client.mobile.study.home.mainpage.bridge.WebReportAction;
import app.webapp.bridge.action.SubscribeResAction;
import app.webapp.bridge.action.UserInfoAction;
import app.web.WebLauncher;
import app.launch.ResourceCollector;
import app.net.Resource2;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.Logger2;
import app.util2.ToastUtils2;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the load-more listener, the row click listener and the click handler for the float
 * button and the channel label; the NBS calls in the lifecycle methods only report timing and
 * sessions around the normal super calls.
 */
@NBSInstrumented
public class RecommendFilterFragment extends BaseFragment implements SwipeRecyclerView.LoadMoreListener, OnItemClickListener, View.OnClickListener {

    /**
     * Passed when ValidateFriendActivity is started; onActivityResult redraws the list only when
     * this code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_VALIDATE = 0xFF04;

    /**
     * Bound to the main looper so work started on the Timer thread in RefreshTimerTask can be
     * handed back to the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private RecommendViewModel viewModel;
    private CToolbar toolbar;
    private HomePageSwipeRecyclerView recyclerView;
    private HomePageFloatButton floatButton;
    private LinearLayoutManager layoutManager;
    private LoadMoreFooter loadMoreFooter;

    private FrameLayout expandContainer;
    private RelativeLayout packUpLayout, containerLayout;
    private TextView currentChannelText, noDataView;

    private RecommendAdapter adapter;
    private RecommendFilterView topFilterView;
    private RecommendFilterView expandFilterView;

    private RecommendData currentRecommendData;
    private HomeUninterestedPopup channelPopup;

    /**
     * Scroll distance in pixels at which the back-to-top button appears, set in initViewModel to
     * twice the screen height.
     */
    private int scrollThreshold;

    /**
     * Exists only between onResume and onPause; stopAutoRefresh cancels it and sets it to null.
     */
    private Timer refreshTimer;
    private RefreshTimerTask refreshTimerTask;
    /**
     * Captured in onAttach and used as the context for toasts, subscriptions and group joins that
     * finish asynchronously.
     */
    private Activity hostActivity;

    /**
     * Holds the channel names for levels 1, 2 and 3; updateChannelText joins the filled entries
     * with "-" to build the label on the sticky bar.
     */
    private String[] selectedChannels = new String[3];
    public NBSTraceUnit _nbs_trace;

    /**
     * Must run in onCreate, before initView, because the adapter is built from
     * viewModel.getRepository().
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RecommendViewModel.class);
        // 读取设备分辨率
        int screenHeight = DisplayUtils.getScreenHeight(AppLifecycleManager.getInstance().getApplication());
        // For example, a 1920 px tall screen gives a threshold of 3840 px of estimated scroll.
        scrollThreshold = screenHeight * 2;
    }

    /**
     * Copies the channel and sort lists from the arguments into both filter views so the header
     * and the sticky copy offer the same choices. It must run after initView because it uses the
     * filter views and the label. With no bundle, or no "channelTypes" entry, the views keep their
     * defaults, and onViewCreated still requests data with whatever the header reports.
     */
    private void applyArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        ChannelTypes channelTypes = bundle.getParcelable("channelTypes");
        int sortType = bundle.getInt("selectedPosition");
        ChannelItem channelItem = bundle.getParcelable("selectedChannel");
        if (channelTypes != null) {
            List<ChannelItem> channelItems = channelTypes.getChannels();
            List<ChannelSortType> sortTypes = channelTypes.getSorts();
            if (channelItems != null) {
                topFilterView.setChannelList(channelItems);
                expandFilterView.setChannelList(channelItems);
            }
            if (sortTypes != null) {
                topFilterView.setSortTypeList(sortTypes);
                expandFilterView.setSortTypeList(sortTypes);
            }
            // Selects the initial channel at level 1 in both views, passing the "selectedPosition"
            // int as the second argument.
            topFilterView.selectChannel(1, sortType, channelItem);
            expandFilterView.selectChannel(1, sortType, channelItem);
            String channelName = channelItem == null ? "" : channelItem.getChannel();
            currentChannelText.setText(channelName);
            // Seeds level 1 so that later level-2 or level-3 picks in updateChannelText append to
            // this name.
            selectedChannels[0] = channelName;
        }
    }

    /**
     * Runs after initView because every target here is created there.
     */
    private void bindListeners() {
        floatButton.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setListener(this);
        adapter.setClickListener(cardActionListener);
        adapter.setDataListener(filterListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * RecyclerView throws if notifyDataSetChanged is called while it is computing a layout. In
     * that case the refresh is posted to run after the current pass. Every callback that changes
     * item data in place redraws through here.
     */
    private void notifyAdapterSafely() {
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops any running timer first so a repeated onResume never leaves two timers firing. The
     * task first runs 5000 ms after scheduling and then every 5000 ms, on the Timer's own
     * background thread.
     */
    private void startAutoRefresh() {
        stopAutoRefresh();
        refreshTimer = new Timer();
        refreshTimerTask = new RefreshTimerTask();
        refreshTimer.schedule(refreshTimerTask, 5000, 5000);
    }

    /**
     * The order matters here. The adapter needs the view model from onCreate. The header's
     * FilterChangeListener is created without a partner and only gets expandFilterView once that
     * view is found. The sticky view's listener gets topFilterView at construction. As a result, a
     * selection in either view is mirrored on the other.
     */
    private void initView(View view) {
        toolbar = view.findViewById(R.id.tb_top);
        toolbar.setTitle(R.string.string_home_channel_filter);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                if (v == toolbar.getLeftAction()) {
                    // Closes the host activity when the left toolbar action is tapped.
                    getActivity().finish();
                }
            }
        });
        floatButton = view.findViewById(R.id.iv_to_top);
        containerLayout = view.findViewById(R.id.rl_container);
        recyclerView = view.findViewById(R.id.rv_home_page);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // 初始化加载更多
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // The footer stays hidden here; updateLoadMoreFooter decides on each scroll and after
        // empty responses whether to show it.
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();
        recyclerView.setOnItemClickListener(this);
        // Zero durations keep the full refreshes and single-row changes from animating or
        // flashing.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setAddDuration(0);
        }
        // Header View
        topFilterView = new RecommendFilterView(getContext());
        FilterChangeListener changeListener = new FilterChangeListener();
        topFilterView.setListener(changeListener);
        // As a header, the filter view sits at the first list position, and toggleStickyHeader
        // relies on that to know when it has scrolled away.
        recyclerView.addHeaderView(topFilterView);
        adapter = new RecommendAdapter(getContext(), viewModel.getRepository());
        adapter.setWebListener(webHandlerFactory);
        recyclerView.setAdapter(adapter);
        noDataView = view.findViewById(R.id.tv_noData);
        // Sticky Header
        expandContainer = view.findViewById(R.id.fl_scroll);
        packUpLayout = view.findViewById(R.id.rl_packup);
        currentChannelText = view.findViewById(R.id.tv_current_channel);
        expandFilterView = view.findViewById(R.id.v_expand);
        expandFilterView.setListener(new FilterChangeListener(topFilterView));
        changeListener.setFilterView(expandFilterView);
        currentChannelText.setOnClickListener(this);
    }

    /**
     * Does nothing when no timer exists, so onPause, onDestroyView and startAutoRefresh can all
     * call it.
     */
    private void stopAutoRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }
    }

    private void observeViewModel() {
        // Observed with the fragment as lifecycle owner, so responses are delivered only while the
        // fragment is at least started.
        viewModel.getResponseLiveData().observe(this, recommendObserver);
    }

    /**
     * Once the first visible position is past the header, the sticky container is shown collapsed:
     * the pack-up bar with the channel label is visible and the expanded filter is hidden. At the
     * top, the whole container is hidden because the real header is on screen. This resets the
     * expanded state from onClick on every scroll.
     */
    private void toggleStickyHeader() {
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            expandContainer.setVisibility(View.VISIBLE);
            packUpLayout.setVisibility(View.VISIBLE);
            expandFilterView.setVisibility(View.GONE);
        } else {
            expandContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the footer when the repository reports no more data. Otherwise the footer is shown
     * only if the items (item count minus one) exceed the span of visible positions. For example,
     * with 21 items the count is 20, and visible positions 0 to 7 give a span of 7, so the footer
     * shows. With 5 items, count 4 against visible 0 to 4 gives span 4, so it hides. A last
     * visible position of -1 means nothing is laid out yet, so it hides.
     */
    private void updateLoadMoreFooter() {
        if (loadMoreFooter == null) {
            return;
        }
        if (viewModel.getRepository().isNoMoreData()) {
            loadMoreFooter.hideFootView();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            int count = recyclerView.getAdapter().getItemCount() - 1;
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // 所有数据都无法显示时，直接展示“加载更多”
            if (count > lastVisibleItemPosition - layoutManager.findFirstVisibleItemPosition() && lastVisibleItemPosition != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Estimates the scroll distance as the first visible position times that row's height, minus
     * its top offset, which assumes rows of similar height. For example, position 10 with height
     * 400 and top -50 gives 4050, which is at least 3840, so the button shows. Between 1 and the
     * threshold the button keeps its current state. It is hidden only at an exact zero or when no
     * view is found.
     */
    private void updateFloatButtonVisibility() {
        int topItem = layoutManager.findFirstVisibleItemPosition();
        View itemView = layoutManager.findViewByPosition(topItem);
        if (itemView != null) {
            int height = itemView.getHeight();
            int scroll = topItem * height - itemView.getTop();
            if (scroll >= scrollThreshold) {
                floatButton.show();
            } else if (scroll == 0) {
                floatButton.hide();
            }
        } else {
            floatButton.hide();
        }
    }

    /**
     * Called with false by applyFilter for a fresh request and with true by onLoadMore for the
     * next page.
     */
    private void requestRecommend(boolean loadMore) {
        viewModel.loadFilteredData(loadMore);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VALIDATE && resultCode == Activity.RESULT_OK) {
            notifyAdapterSafely();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here so async callbacks still have the activity to show toasts against.
        hostActivity = getActivity();
    }

    @Override
    public void onClick(View view) {
        // The enter and exit instrumentation calls bracket the whole switch, so any new case must
        // stay between them.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.iv_to_top: {
                // 回到顶部
                scrollToTop(false);
                break;
            }
            // Expands the sticky filter over the list. It collapses back to the pack-up bar on the
            // next scroll event, through toggleStickyHeader.
            case R.id.tv_current_channel: {
                expandContainer.setVisibility(View.VISIBLE);
                expandFilterView.setVisibility(View.VISIBLE);
                packUpLayout.setVisibility(View.GONE);
                break;
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(RecommendFilterFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Creates the view model and scroll threshold before any view exists.
        initViewModel();
        NBSFragmentSession.fragmentOnCreateEnd(RecommendFilterFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(RecommendFilterFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment", container);
        View view = inflater.inflate(R.layout.layout_fragment_channels_filter, container, false);
        // initView must come first because observeViewModel and bindListeners both use fields
        // assigned there.
        initView(view);
        observeViewModel();
        bindListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(RecommendFilterFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer again in case the view is torn down without a pause, then resets the
        // ResourceRouter instance used by showResource.
        stopAutoRefresh();
        ResourceRouter.getInstance(getContext()).reset();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(RecommendFilterFragment.class.getName(), this);
        super.onPause();
        // Stops exposure checks while the fragment is not in the foreground; onResume restarts
        // them.
        stopAutoRefresh();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(RecommendFilterFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment");
        super.onResume();
        startAutoRefresh();
        NBSFragmentSession.fragmentSessionResumeEnd(RecommendFilterFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are applied before the first request so the request uses the channel and sort
        // chosen there.
        applyArguments();
        // 刷新数据
        if (topFilterView != null) {
            // The header view is the source of the initial filter; the null check covers the case
            // where no view was built.
            applyFilter(topFilterView.getSelectedChannel(), topFilterView.getSortType());
        }
    }

    /**
     * Jumps instantly when smoot is false, as the float button and filter listener both request;
     * true animates the scroll.
     */
    public void scrollToTop(boolean smoot) {
        if (smoot) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Banner states are cleared first because the list is about to be replaced. Then the channel
     * and sort are set on the view model and a fresh, non-load-more request is made.
     */
    public void applyFilter(ChannelItem channelItem, ChannelSortType sortType) {
        if (adapter != null) {
            adapter.clearBannerStates();
        }
        viewModel.setChannel(channelItem);
        viewModel.setSortType(sortType);
        requestRecommend(false);
    }

    /**
     * A null resource is ignored; otherwise opening is delegated to ResourceRouter with this
     * fragment as the caller.
     */
    private void showResource(Resource resource) {
        if (resource == null) {
            return;
        }
        ResourceRouter.getInstance(getContext()).openResource(getActivity(), this, resource);
    }

    /**
     * One instance is attached to each filter view. filterView is the other view, which gets the
     * same selection so both stay in step. It must be set, through the constructor or
     * setFilterView, before the first callback.
     */
    public class FilterChangeListener implements RecommendFilterView.OnFilterChangeListener {

        private RecommendFilterView filterView;

        public FilterChangeListener() {
        }

        public void setFilterView(RecommendFilterView filterView) {
            this.filterView = filterView;
        }

        public FilterChangeListener(RecommendFilterView filterView) {
            this.filterView = filterView;
        }

        @Override
        public void onChannelSortSelected(int itemPosition, ChannelItem item, ChannelSortType sortType, int level) {
            // Filters first, then mirrors the pick at the same level and position on the other
            // view, then jumps to the top and rebuilds the label.
            applyFilter(item, sortType);
            filterView.selectChannel(level, itemPosition, item);
            scrollToTop(false);
            // 处理主频道显示
            updateChannelText(item, level);
        }

        /**
         * 更新频道显示文字
         *
         * @param item      频道文字
         * @param itemLevel 频道层级
         */
        private void updateChannelText(ChannelItem item, int itemLevel) {
            // A level-1 pick replaces the root name and clears both lower levels. A level-2 pick
            // replaces the second name and clears the third. A level-3 pick touches only the
            // third. An item with id -100 clears its slot, and a null channel name counts as
            // empty.
            if (itemLevel == 1) {
                selectedChannels[0] = item.getChannel();
                selectedChannels[1] = selectedChannels[2] = "";
            } else if (itemLevel == 2) {
                if (item.getId() == -100) {
                    selectedChannels[1] = "";
                } else {
                    selectedChannels[1] = item.getChannel() == null ? "" : item.getChannel();
                }
                selectedChannels[2] = "";
            } else if (itemLevel == 3) {
                if (item.getId() == -100) {
                    selectedChannels[2] = "";
                } else {
                    selectedChannels[2] = item.getChannel() == null ? "" : item.getChannel();
                }
            }
            // The third name is appended only when a second exists. For example, "Math", "Algebra"
            // and an id -100 level-3 pick produce "Math-Algebra", while "Math", "" and "Proofs"
            // produce just "Math".
            String channelText = selectedChannels[0];
            if (!StringUtils2.isEmpty(selectedChannels[1])) {
                channelText = channelText + "-" + selectedChannels[1];
                if (!StringUtils2.isEmpty(selectedChannels[2])) {
                    channelText = channelText + "-" + selectedChannels[2];
                }
            }
            currentChannelText.setText(channelText);
        }

        @Override
        public void onChannelSelected(int itemPosition, ChannelItem item, ChannelSortType data) {
            // Unlike onChannelSortSelected, this mirrors through selectSort and leaves the channel
            // label unchanged.
            applyFilter(item, data);
            filterView.selectSort(itemPosition, data);
            scrollToTop(false);
        }
    }

    private void openColumnResource(ColumnData data) {
        showResource(data.getResource());
    }

    /**
     * Used by onSubscribeClick when the column's status is 1. A result with status 1 shows its
     * message, sets the status to 0 and redraws. isAdded guards against a reply arriving after the
     * fragment is detached. Errors are ignored.
     */
    private void joinGroup(final ColumnData data) {
        ResourceCollector.subscribe(hostActivity, data.getSourceData(), new ResourceCollector.SubscribeCallback() {
            @Override
            public void onResult(String loaderId, Result result) {
                if (isAdded()) {
                    if (result != null && result.getStatus() == 1) {
                        ToastUtils2.show(hostActivity, result.getMessage(), true);
                        data.setStatus(0);
                        notifyAdapterSafely();
                    }
                }
            }

            @Override
            public void onError(String loaderId, String errorMessage) {

            }
        });
    }

    /**
     * The resource contents are cast to Group and handed to GroupJoinHelper with loader id 1. Each
     * callback checks isAdded before touching the UI. Status 1 is set after a successful join, and
     * also when the returned message equals the fixed already-joined text while the status is
     * still 0. The other callbacks only show a message, falling back to fixed texts when the
     * message is empty.
     */
    private void applyGroupJoin(final ColumnData data) {
        Resource resource = data.getResource();
        if (resource == null) {
            return;
        }
        Group group = (Group) resource.getContents();
        GroupJoinHelper helper = GroupJoinHelper.create(hostActivity, group, getLoaderManager(), 1);
        ResourceActionAdapter callback = new ResourceActionAdapter() {
            @Override
            public void handleGroup(Group group, String message) {
                if (isAdded()) {
                    String msg = StringUtils2.isEmpty(message) ? "您的申请已发送成功" : message;
                    ToastUtils2.show(hostActivity, msg);
                }
            }

            @Override
            public void handleAction(String msg) {
                if (isAdded()) {
                    if (!StringUtils2.isBlank(msg)) {
                        ToastUtils2.show(hostActivity, msg);
                    }
                    if ("已加入过该小组".equals(msg)) {
                        if (data.getStatus() == 0) {
                            data.setStatus(1);
                            notifyAdapterSafely();
                        }
                    }
                }
            }

            @Override
            public void handleMessage(String error) {
                if (isAdded()) {
                    String msg = StringUtils2.isEmpty(error) ? "请求发送失败" : error;
                    ToastUtils2.show(hostActivity, msg);
                }
            }

            @Override
            public void performSuccess() {
                if (isAdded()) {
                    data.setStatus(1);
                    // After a join, the user's group list is reloaded in REFRESH mode so other
                    // screens see the new group.
                    ToastUtils2.show(hostActivity, "欢迎加入" + data.getInfo().getTitle() + "小组，快去留下你的足迹吧");
                    notifyAdapterSafely();
                    // 刷新我的小组
                    GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.REFRESH);
                }
            }
        };
        helper.setCallback(callback);
        // The same callback object is passed both to setCallback and to start, together with the
        // root container layout.
        helper.start(containerLayout, callback);
    }

    /**
     * Used by onSubscribeClick when the status is not 1, after a cloud folder has been chosen. A
     * result with status 1 shows its message, sets the status to 1 and redraws.
     */
    private void joinGroupWithFile(final ColumnData data, DalneTiaFile1 chooseFile) {
        ResourceCollector.subscribe(hostActivity, data.getSourceData(), chooseFile, new ResourceCollector.SubscribeCallback() {
            @Override
            public void onResult(String loaderId, Result result) {
                if (isAdded()) {
                    if (result.getStatus() == 1) {
                        ToastUtils2.show(hostActivity, result.getMessage(), true);
                        data.setStatus(1);
                        notifyAdapterSafely();
                    }
                }
            }

            @Override
            public void onError(String loaderId, String errorMessage) {

            }
        });
    }

    /**
     * Routes column card actions: "more" opens the item's link in a web page, collapse starts a
     * group join, and expand or a resource tap opens the column's resource.
     */
    ColumnItemListener cardActionListener = new ColumnItemListener() {
        @Override
        public void onMoreClick(RecommendData itemData) {
            WebLauncher.launch(RecommendFilterFragment.this, "", itemData.getMoreLink());
        }

        @Override
        public void onColumnCollapse(ColumnData data) {
            applyGroupJoin(data);
        }

        @Override
        public void onColumnExpand(ColumnData data) {
            openColumnResource(data);
        }

        @Override
        public void onResourceClick(ColumnData data) {
            showResource(data.getResource());
        }

        // Items with empty source data are ignored. Status 1 subscribes directly through
        // joinGroup, which sets it to 0. Any other status first asks for a cloud folder and then
        // calls joinGroupWithFile, which sets it to 1. Cancelling the chooser leaves the status
        // unchanged.
        @Override
        public void onSubscribeClick(final ColumnData data) {
            if (StringUtils2.isEmpty(data.getSourceData())) {
                return;
            }
            if (data.getStatus() == 1) {
                joinGroup(data);
            } else {
                CloudFolderChooser.openChooser(hostActivity, new CloudFolderChooser.FolderChooseListener() {
                    @Override
                    public void onChosen(DalneTiaFile1 chooseFile, DalneTiaFile1 rootFolder) {
                        joinGroupWithFile(data, chooseFile);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    };

    /**
     * Sends the option chosen in the not-interested popup for the given item. When the reply
     * succeeds with a true status, the item is removed from the repository and the list is
     * redrawn. currentRecommendData is cleared after any successful reply. A null item sends
     * nothing.
     */
    private void addToRecommendHistory(int optionType, final RecommendData data) {
        if (data == null) {
            return;
        }
        viewModel.queryResponseData(optionType, data).observe(this, new Observer<Resource2<ResponseData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseData> resource) {
                if (resource.isSuccess()) {
                    ResponseData responseData = resource.data;
                    if (responseData != null && responseData.isStatus()) {
                        viewModel.getRepository().remove(data);
                        notifyAdapterSafely();
                    }

                    // 清空引用
                    currentRecommendData = null;
                }
            }
        });
    }

    /**
     * Reads currentRecommendData, which onPopupClick sets just before the popup is shown.
     */
    private HomeUninterestedPopup.HomeDialogListener popupListener = new HomeUninterestedPopup.HomeDialogListener() {
        @Override
        public void onOptionSelected(int optionType) {
            addToRecommendHistory(optionType, currentRecommendData);
        }
    };

    /**
     * The popup is created once, on first use, with the anchor's context, and is then reused for
     * every item.
     */
    private void showChannelPopup(View anchorView) {
        if (channelPopup == null) {
            channelPopup = new HomeUninterestedPopup();
            channelPopup.create(anchorView.getContext());
            channelPopup.setListener(popupListener);
        }
        channelPopup.show(anchorView);
    }

    private void openValidateFriendPage(String userPuid, boolean hasSent) {
        // The last argument is the inverse of hasSent; onValidateFriend passes position == 0 as
        // hasSent.
        ValidateFriendActivity.startByPuid(getActivity(), REQUEST_CODE_VALIDATE, userPuid, hasSent ? false : true);
    }

    /**
     * Sends one click statistic for the item and logs the returned text on success.
     */
    private void logRecommendClick(RecommendData data) {
        viewModel.queryStatResult(data).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringResource2) {
                if (stringResource2.isSuccess()) {
                    Logger2.log("click dot" + stringResource2.data);
                }
            }
        });
    }

    /**
     * Reached only through uiHandler from RefreshTimerTask, because LiveData observers must be
     * registered on the main thread.
     */
    private void logRecommendDots(List<RecommendData> readyItems) {
        viewModel.queryStatResults(readyItems).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringResource2) {
                if (stringResource2.isSuccess()) {
                    Logger2.log("dot", stringResource2.data);
                }
            }
        });
    }

    /**
     * Applies only to items of type NOTE. The flag and count are changed and redrawn at once, and
     * the request is sent afterwards. For example, an unpraised note with count 4 shows as praised
     * with 5 immediately. viewModel.praise or cancelPraise runs only when the reply's result is 1.
     * Praise values other than PRAISE_NO and PRAISE_YES do nothing.
     */
    private void togglePraise(final RecommendData data) {
        if (!"NOTE".equals(data.getResourceType())) {
            return;
        }
        final ResNote resNote = ResourceClassBridge.toResNote(data.getResource());
        if (data.getIsPraise() == RecommendData.PRAISE_NO) {
            data.setIsPraise(RecommendData.PRAISE_YES);
            data.setPraiseCount(data.getPraiseCount() + 1);
            notifyAdapterSafely();
            viewModel.queryPraiseStatus(resNote).observe(RecommendFilterFragment.this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> dataResource2) {
                    if (dataResource2.isSuccess()) {
                        TData<PraiseResult> d = dataResource2.data;
                        if (d != null && d.getResult() == 1) {
                            viewModel.praise(data);
                        }
                    }
                }
            });
        } else if (data.getIsPraise() == RecommendData.PRAISE_YES) {
            data.setIsPraise(RecommendData.PRAISE_NO);
            data.setPraiseCount(data.getPraiseCount() - 1);
            notifyAdapterSafely();
            viewModel.queryPraise(resNote).observe(RecommendFilterFragment.this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> dataResource2) {
                    if (dataResource2.isSuccess()) {
                        TData<PraiseResult> d = dataResource2.data;
                        if (d != null && d.getResult() == 1) {
                            viewModel.cancelPraise(data);
                        }
                    }
                }
            });
        }
    }

    // -----------------------
    // Listeners
    // -----------------------
    private Observer<RecommendResponse> recommendObserver = new Observer<RecommendResponse>() {
        @Override
        public void onChanged(@Nullable RecommendResponse response) {
            // An empty response clears the repository only outside filter mode, then ends the
            // loading state and recomputes the footer. In filter mode the current items stay. A
            // response with data is stored and the load is completed, with more pages allowed
            // unless the view model reports the last page.
            if (response == null || response.getData() == null) {
                if (!viewModel.isFilter()) {
                    viewModel.getRepository().setResponseData(new ArrayList<>(), viewModel.isFilter(), false);
                    notifyAdapterSafely();
                }
                recyclerView.onLoadCompleted();
                updateLoadMoreFooter();
            } else {
                viewModel.getRepository().setResponseData(response.getData(), viewModel.isFilter(), false);
                recyclerView.completeLoad(false, !viewModel.isLastPage());
                notifyAdapterSafely();
            }
            // The no-data view depends only on the repository count after this response, whichever
            // branch ran.
            if (viewModel.getRepository().getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Routes per-item actions from the adapter to the helpers above.
     */
    private RecommendDataListener filterListener = new RecommendDataListener() {
        @Override
        public void onValidateFriend(RecommendData data, int position) {
            // The creator puid is turned into a string by concatenation, and position 0 is passed
            // as the already-sent flag.
            openValidateFriendPage(data.getCreatorPuid() + "", position == 0);
        }

        @Override
        public void onNoteClick(RecommendData data) {
            RecommendJumper.openNote(getContext(), data);
        }

        @Override
        public void onAttachmentClick(RecommendData itemData) {
            RecommendJumper.openAttachment(getContext(), itemData);
        }

        @Override
        public void onRecommendPraise(RecommendData itemData) {
            togglePraise(itemData);
        }

        @Override
        public void onPopupClick(View anchor, RecommendData data) {
            // Remembered here so popupListener knows which item the chosen option applies to.
            currentRecommendData = data;
            showChannelPopup(anchor);
        }

        // The URL is chosen in this order: for scholar style 1, the other user's avatar URL, or
        // empty when there is none. For CHAPTER items whose content is a ResWeb with a source
        // config, the config's subject link. Otherwise the item's own source URL. An empty result
        // opens nothing.
        @Override
        public void onSourceClick(RecommendData data) {
            String sourceUrl = data.getSourceUrl();
            if (data.getScholarStyle() == 1) {
                sourceUrl = data.getOther() == null ? "" : data.getOther().getAvatarUrl();
            } else if (TextUtils.equals("CHAPTER", data.getResourceType())) {
                Resource r = data.getResource();
                if (r != null) {
                    Object tagObject = r.getContents();
                    if (tagObject instanceof ResWeb) {
                        ResWeb resWeb = (ResWeb) tagObject;
                        SourceConfig config = resWeb.getSourceConfig();
                        if (config != null) {
                            sourceUrl = config.getSubjectLink();
                        }
                    }
                }
            }
            if (StringUtils2.isEmpty(sourceUrl)) {
                return;
            }
            WebLauncher.launch(RecommendFilterFragment.this, "", sourceUrl);
        }

        @Override
        public void onPageClick(String pageText) {
            ActivityLauncher.launchNewTaskPage(getActivity(), pageText);
        }
    };

    // -----------------------
    // Listener
    // -----------------------
    @Override
    public void onLoadMore() {
        // Asks for the next page; the observer appends or replaces the data according to the view
        // model's state.
        requestRecommend(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Repeated fast taps are dropped before any lookup.
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object o = viewModel.getRepository().getItem(position);
        if (o instanceof RecommendData) {
            RecommendData itemData = (RecommendData) o;
            // Only items of data type RESOURCE react. Each one is opened, marked as viewed,
            // redrawn by position alone and logged as a click.
            if ("RESOURCE".equals(itemData.getDataType())) {
                showResource(itemData.getResource());
                viewModel.getRepository().markViewed(itemData);
                adapter.notifyItemChanged(position);
                // 日志埋点
                logRecommendClick(itemData);
            }
        }
    }

    /**
     * Every scroll event recomputes the footer, the float button and the sticky header; the
     * state-change callback only delegates to super.
     */
    private SwipeRecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMoreFooter();
            updateFloatButtonVisibility();
            toggleStickyHeader();
        }
    };

    // -----------------------
    // internal class
    // -----------------------
    public class RefreshTimerTask extends TimerTask {

        /**
         * Runs on the Timer thread. It reads the visible and viewed items from the adapter and
         * lets the view model pick those ready for exposure logging. When some are ready, the
         * logging is posted to the main thread through uiHandler; an empty pick posts nothing.
         */
        @Override
        public void run() {
            if (adapter == null) {
                return;
            }
            final List<RecommendData> visibleItems = adapter.getVisibleResources();
            List<RecommendData> viewedItems = adapter.getViewedResources();
            // 延迟逻辑及数据处理放在子线程
            final List<RecommendData> readyItems = viewModel.takeReadyItems(visibleItems, viewedItems);
            if (readyItems.isEmpty()) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    logRecommendDots(readyItems);
                }
            });
        }
    }

    /**
     * When the web plugin manager asks for a WebView's plugins, this appends five bridge actions
     * for navigation, channel, report, resource subscription and user info, each bound to this
     * fragment or its activity.
     */
    private WebPluginManager.WebPluginProvider webHandlerFactory = new WebPluginManager.WebPluginProvider() {
        @Override
        public void providePlugins(WebView v, List<JsBridgeAction> targetList) {
            targetList.add(new WebNavigateAction(getActivity(), RecommendFilterFragment.this, v));
            targetList.add(new ChannelAction(RecommendFilterFragment.this, v));
            targetList.add(new WebReportAction(RecommendFilterFragment.this, v));
            targetList.add(new SubscribeResAction(getActivity(), RecommendFilterFragment.this, v));
            targetList.add(new UserInfoAction(getActivity(), v));
        }
    };

    @Override
    public void onStart() {
        // Only adds session instrumentation around the normal start.
        NBSFragmentSession.getInstance().fragmentSessionStarted(RecommendFilterFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment", RecommendFilterFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(RecommendFilterFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the visibility hint to instrumentation before forwarding it unchanged.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, RecommendFilterFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
