/*
 * Shows a paged list of hot group topics in a nested recycler view, loading the first page lazily
 * and further pages as the footer comes into view. The view model owns the resource list that the
 * adapter wraps, and two LiveData observers redraw the list after a page load or a praise-status
 * refresh. Item clicks open groups and topics, forward content, start a join flow, or toggle
 * praise locally before the view model sends the request. A scroll listener keeps the footer's
 * visibility current and posts an event-bus flag when the list leaves or returns to the top,
 * tracked in topState.
 */
package app.home.hottopic;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainHotGroup;
import com.elnoren.mobile.study.home.mainpage2.active.viewmodel.MainPageHotViewModel;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.launch.ResourceOpener;
import app.home.recommend.LazyLoadFragment;
import app.home.recommend.ResourceActionAdapter;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import app.mainpage.active.adapter.HotTopicAdapter;
import app.base.module.home.page.view.recommend.RecommendEvent;
import app.startup.api.AttachmentConverter;
import group.topic.detail.GroupJoinHelper;
import group.topic.detail.TopicBodyFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the load-more listener for both the recycler view and the footer, so auto load-more and
 * a footer tap both end in onLoadMore.
 */
@NBSInstrumented
public class MainPageHotTopicFragment extends LazyLoadFragment implements SwipeRecyclerView.LoadMoreListener {
    public ProgressBar loadingBar;
    public NestedChildRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public LoadMoreFooter loadMoreFooter;
    public MainPageHotViewModel viewModel;
    public HotTopicAdapter adapter;

    /**
     * Holds only 0 or 1: it is 1 once RecommendEvent(true) has been posted for scrolling past the
     * threshold, and 0 otherwise, so each event is posted once per crossing rather than on every
     * scroll step.
     */
    public int topState = 0;

    /**
     * Routes every adapter callback by the clicked Resource; the join, topic and praise paths act
     * only when its contents are a MainHotGroup.
     */
    public final HotTopicAdapter.HotTopicClickListener itemListener = new
            HotTopicAdapter.HotTopicClickListener() {
                @Override
                public void onGroupClick(Resource resource) {
                    // Passes this fragment as well as the context, so the opener can run its login
                    // step before opening the resource.
                    new ResourceOpener().openResourceWithLogin(getContext(),
                            MainPageHotTopicFragment.this,
                            resource);
                }

                @Override
                public void onJoinClick(Resource resource) {
                    showJoinDialog(resource);
                }

                @Override
                public void onCommentClick(Resource resource) {
                    // A null result forwards nothing.
                    SourceData sourceData = viewModel.buildSourceData(resource);
                    if (sourceData != null) {
                        AttachmentConverter.forward(MainPageHotTopicFragment.this, sourceData);
                    }
                }

                @Override
                public void onTopicClick(Resource resource) {
                    if (resource.getContents() instanceof MainHotGroup) {
                        MainHotGroup hotGroup = (MainHotGroup) resource.getContents();
                        // Only the group's shown hot topic can be opened; a group without one
                        // ignores the click.
                        Topic topic = hotGroup.getShowHotTopic();
                        if (topic != null) {
                            Intent intent = TopicBodyFragment.buildTopicBodyIntentWithUuid(
                                    getContext(),
                                    hotGroup.getId(),
                                    hotGroup.getBbsid(),
                                    hotGroup.getName(),
                                    topic.getId(), topic.getUuid());
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onPraiseClick(Resource resource) {
                    togglePraise(resource);
                }
            };

    /**
     * Receives each page-load result; the adapter already holds the view model's list, so it only
     * needs notifying, not new data.
     */
    public final Observer<DataModel<List<Resource>>> dataObserver =
            new Observer<DataModel<List<Resource>>>() {
                @Override
                public void onChanged(@Nullable DataModel<List<Resource>> dataModel) {
                    // Hides the spinner first so it goes away for a null or failed result too.
                    hideLoadingBar();
                    if (dataModel == null) {
                        return;
                    }
                    // A result of 1 counts as success; any other value resets the recycler view's
                    // load-more state instead of redrawing the list.
                    if (dataModel.getResult() == 1) {
                        adapter.notifyDataSetChanged();
                        // The second argument is true while more pages remain, as reported by
                        // isLastPage.
                        recyclerView.setLoadComplete(false, !viewModel.isLastPage());
                        recyclerView.stopScroll();
                        // Asks the view model for the praise status of the items this result
                        // delivered.
                        viewModel.loadPraiseStatus(dataModel.getData());
                    } else {
                        recyclerView.resetLoadMore();
                    }
                    updateLoadMoreFooter();
                }
            };

    /**
     * Redraws the whole list when the praise LiveData emits TRUE; null or FALSE leave it alone.
     */
    public final Observer<Boolean> refreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean refresh) {
            if (refresh == Boolean.TRUE) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * On each scroll step re-evaluates both the footer's visibility and the top state.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView
            .OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMoreFooter();
            dispatchTopVisibilityEvent();
        }
    };

    public static MainPageHotTopicFragment newInstance() {
        return new MainPageHotTopicFragment();
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageHotTopicFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model and the resource list it owns outlive
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(MainPageHotViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageHotTopicFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageHotTopicFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_hot_topic, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageHotTopicFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Balances the register call in initRecyclerView; the event handler uses recyclerView,
        // which belongs to the view being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        // Only events from Record or Future scroll this list; topState is reset without posting
        // RecommendEvent(false).
        if (event != null) {
            MainToTopClickEvent.From from = event.from;
            if (from == MainToTopClickEvent.From.Record || from == MainToTopClickEvent.From.Future) {
                recyclerView.scrollToPosition(0);
                topState = 0;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        loadingBar = view.findViewById(R.id.pb_loading);
        recyclerView = view.findViewById(R.id.rv_hot);
        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(Color.parseColor("#F5F6F8"));
        recyclerView.addOnScrollListener(scrollListener);
        // Both listeners point at this fragment, so either source fetches the next page through
        // onLoadMore.
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setListener(this);
        initRecyclerView();
    }

    /**
     * Must run after recyclerView is found. The adapter wraps the view model's own list, so later
     * page loads show once notified, and event registration and observation start only now that
     * the views exist.
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        disableItemAnimations();
        // The footer starts hidden until updateLoadMoreFooter finds more items than fit on screen.
        loadMoreFooter.hideFootView();
        adapter = new HotTopicAdapter(viewModel.getResources());
        recyclerView.setAdapter(adapter);
        adapter.setListener(itemListener);
        EventBus.getDefault().register(this);
        observeViewModel();
    }

    /**
     * Zero durations and no change animations make notifyItemChanged after a praise or join redraw
     * the row in place without an animation.
     */
    private void disableItemAnimations() {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setAddDuration(0);
            itemAnimator.setChangeDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setRemoveDuration(0);
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }
    }

    private void observeViewModel() {
        // Observed with the fragment as lifecycle owner, so these callbacks stop when the fragment
        // is destroyed.
        viewModel.getListLiveData().observe(this, dataObserver);
        viewModel.getPraiseLiveData().observe(this, refreshObserver);
    }

    public NestedChildRecyclerView getHotRecyclerView() {
        return recyclerView;
    }

    /**
     * Called from both the data observer and the scroll listener; the footer is shown only when
     * the list holds more items than the visible span.
     */
    private void updateLoadMoreFooter() {
        if (loadMoreFooter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hideFootView();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            // Subtracts one from the recycler view adapter's count. Example: 11 counted items give
            // 10; with positions 3 to 7 visible the span is 4, and 10 > 4, so the footer shows.
            int totalItemCount = recyclerView.getAdapter().getItemCount() - 1;
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int itemCount = lastVisibleItem - layoutManager.findFirstVisibleItemPosition();
            // NO_POSITION means no row is laid out, so the footer stays hidden.
            if (totalItemCount > itemCount && lastVisibleItem != RecyclerView.NO_POSITION) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    @Override
    public void lazyLoad() {
        showLoadingBar();
        viewModel.loadHotList(false);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageHotTopicFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment", this); super.onStart(); NBSFragmentSession.fragmentStartEnd(MainPageHotTopicFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment");
    }

    /**
     * Updates the topic locally before the request. Example: isPraise 0 and count 5 become 1 and
     * 6; a second tap gives 0 and 5, and the count never drops below 0.
     */
    private void togglePraise(Resource resource) {
        if (resource.getContents() instanceof MainHotGroup) {
            MainHotGroup hotGroup = (MainHotGroup) resource.getContents();
            Topic topic = hotGroup.getShowHotTopic();
            if (topic == null) {
                return;
            }
            boolean isPraise = topic.getIsPraise() != 1;
            if (isPraise) {
                topic.setPraise_count(topic.getPraise_count() + 1);
            } else {
                topic.setPraise_count(Math.max(topic.getPraise_count() - 1, 0));
            }
            topic.setIsPraise(isPraise ? 1 : 0);
            refreshItem(resource);
            // The returned LiveData gets a no-op observer; its result is not read, so the local
            // change stays whatever the request returns.
            viewModel.togglePraise(topic.getUuid(), isPraise)
                    .observe(this, new NoOpObserver<>());
        }
    }

    private void refreshItem(Resource resource) {
        // Finds the row with indexOf, which relies on Resource equality; a resource no longer in
        // the list is skipped.
        int position = viewModel.getResources().indexOf(resource);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Ignores non-group resources; the same callback is both set on the helper and passed to show.
     */
    private void showJoinDialog(final Resource resource) {
        if (!(resource.getContents() instanceof MainHotGroup)) {
            return;
        }
        final MainHotGroup hotGroup = (MainHotGroup) resource.getContents();
        GroupJoinHelper joinHelper = GroupJoinHelper.create(getActivity(),
                hotGroup,
                getLoaderManager(),
                1);
        ResourceActionAdapter callback = new ResourceActionAdapter() {
            @Override
            public void handleGroup(Group group, String errorMessage) {
                // Each callback checks isAdded, so toasts and row refreshes run only while the
                // fragment is attached, since replies can arrive after it has left.
                if (isAdded()) {
                    // An empty errorMessage shows the fixed confirmation text; any other message
                    // is shown as is.
                    String message = StringUtils2.isEmpty(errorMessage) ? "您的申请已发送成功" : errorMessage;
                    ToastUtils2.show(getContext(), message);
                }
            }

            @Override
            public void handleAction(String message) {
                if (isAdded()) {
                    // Silent messages, as judged by StringUtils2, skip the toast but still reach
                    // the join-state check.
                    if (!StringUtils2.isSilentMessage(message)) {
                        ToastUtils2.show(getContext(), message);
                    }
                    // Only this exact literal, with the group still at join state 0, marks the row
                    // as joined.
                    if ("已加入过该小组".equals(message) && hotGroup.getJoinState() == 0) {
                        hotGroup.setJoinState(1);
                        refreshItem(resource);
                    }
                }
            }

            @Override
            public void handleMessage(String error) {
                if (isAdded()) {
                    // An empty error falls back to the fixed failure text.
                    String message = StringUtils2.isEmpty(error) ? "请求发送失败" : error;
                    ToastUtils2.show(getContext(), message);
                }
            }

            @Override
            public void performSuccess() {
                if (isAdded()) {
                    ToastUtils2.show(getContext(), "欢迎加入" + hotGroup.getName() + "小组，快去留下你的足迹吧");
                    // Marks the group joined, redraws its row, then has GroupManager reload its
                    // groups in REFRESH mode.
                    hotGroup.setJoinState(1);
                    refreshItem(resource);
                    GroupManager.getInstance(getContext()).loadGroups(
                            getContext(),
                            GroupManager.LoadMode.REFRESH);
                }
            }
        };
        joinHelper.setCallback(callback);
        joinHelper.show(getView(), callback);
    }

    @Override
    public void onLoadMore() {
        // true asks the view model for the next page rather than a fresh first page.
        viewModel.loadHotList(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageHotTopicFragment.class.getName()); super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageHotTopicFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment");
        super.onResume(); NBSFragmentSession.fragmentSessionResumeEnd(MainPageHotTopicFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageHotTopicFragment.class.getName(), this); super.onPause();
    }

    // Posts an event once the list scrolls past the threshold, and again when it returns to the top.
    private void dispatchTopVisibilityEvent() {
        // Estimates the scroll offset as if every row had the first visible row's height. Example:
        // position 2, height 300 and top -50 give 600 + 50 = 650.
        int position = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            int distance = position * view.getHeight() - view.getTop();
            // Compares the estimate with the view model's preload count; between zero and that
            // value topState does not change.
            if (distance >= viewModel.getPreloadCount()) {
                if (topState == 0) {
                    topState = 1;
                    EventBus.getDefault().post(new RecommendEvent(true));
                }
            } else if (distance == 0) {
                if (topState == 1) {
                    topState = 0;
                    EventBus.getDefault().post(new RecommendEvent(false));
                }
            }
        } else {
            // With no view at the first visible position the list is treated as back at the top.
            if (topState == 1) {
                topState = 0;
                EventBus.getDefault().post(new RecommendEvent(false));
            }
        }
    }

    private void hideLoadingBar() {
        loadingBar.setVisibility(View.GONE);
    }

    private void showLoadingBar() {
        loadingBar.setVisibility(View.VISIBLE);
    }
}
