/*
 * Shows the home recommendation feed for one channel in a swipe-enabled RecyclerView, backed by a
 * RecommendViewModel whose repository is also the RecommendAdapter's data. Loads start from
 * lazyLoad, from onRefresh for a manual refresh and from onLoadMore at the footer, and each
 * network reply lands in responseObserver, which writes it into the repository and redraws through
 * refreshList. Adapter callbacks handle praise, follow, subscribe, group join, feedback and
 * navigation, mostly by changing the item in place and redrawing. While the fragment is
 * user-visible a Timer sends exposure reports every five seconds, and scrolling drives the
 * load-more footer and a top-button event on EventBus. createViewModel must run before initView,
 * because the adapter is built over the view model's repository.
 */
package app.home.recommend;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RelativeLayout;

import com.android.common.utils.CommonUtils;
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
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.homepage.ui.view.HomePageSwipeRecyclerView;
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

import app.base.lifecycle.AppLifecycleManager;
import app.net.Resource2;
import app.util2.Logger2;
import app.util2.ToastUtils2;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.invitecode.ActivityLauncher;
import app.cloud.audio.CloudFolderChooser;
import group.topic.detail.GroupJoinHelper;
import app.course.track.HomeReporter;
import study.home.mainpage.holder.RecommendAdapter;
import app.base.mobile.study.home.mainpage.holder.listener.ColumnItemListener;
import app.base.mobile.study.home.mainpage.holder.listener.RecommendDataListener;
import study.home.mainpage.holder.callback.RecommendRefreshCallback;
import app.base.mobile.study.home.mainpage.holder.item.WebPluginManager;
import app.webapp.bridge.action.SubscribeResAction;
import app.webapp.bridge.action.UserInfoAction;
import app.client.mobile.study.home.mainpage.bridge.WebNavigateAction;
import app.client.mobile.study.home.mainpage.bridge.WebReportAction;
import app.client.mobile.study.home.mainpage.bridge.WebScanAction;
import app.base.module.home.page.view.recommend.RecommendEvent;
import app.web.WebLauncher;
import app.launch.ResourceCollector;
import app.webapp.bridge.action.JsBridgeAction;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页 推荐Fragment
 */
@NBSInstrumented
public class MainPageRecommendFragment extends LazyLoadFragment implements SwipeRecyclerView.LoadMoreListener, OnItemClickListener, View.OnClickListener {
    /**
     * Request code for the friend validation screen; onActivityResult redraws the list when it
     * returns RESULT_OK.
     */
    public static final int REQUEST_ADD_FRIEND = 0xFF04;
    /**
     * Request code for the page opened from a user name; onActivityResult redraws only when it
     * returns RESULT_OK with a non-null Intent.
     */
    public static final int REQUEST_SEND_MESSAGE = 0xFF05;
    public NBSTraceUnit traceUnit;
    public HomePageSwipeRecyclerView recyclerView;
    public RecommendAdapter adapter;
    // 内部滑动到一定距离弹出到顶部按钮
    public HomePageFloatButton floatButton;
    public LinearLayoutManager layoutManager;
    // 先默认不展示加载更多
    public LoadMoreFooter loadMoreFooter;
    /**
     * Created in onCreate, so it exists before onViewCreated, which reads its repository, channel
     * and LiveData.
     */
    public RecommendViewModel viewModel;
    // 内部滑动到一定距离弹出到顶部按钮
    public int loadMoreThreshold;
    /**
     * Captured in onAttach; used as the Context for toasts, the folder chooser, subscriptions and
     * group joining in the async callbacks below.
     */
    public Activity activity;
    public Timer refreshTimer;
    public RecommendRefreshTask refreshTask;
    public RelativeLayout container;
    /**
     * Row whose "more" menu is open: set by actionListener.onMoreClick and handed to
     * submitFeedback when an option is picked.
     */
    public RecommendData pendingData;
    /**
     * Created lazily on the first "more" click and reused, so its listener is attached only once.
     */
    public HomeUninterestedPopup moreMenu;

    //传入的活动事件
    public RecommendRefreshCallback refreshCallback;

    /**
     * Bound to the main looper so work from the Timer thread can be moved back onto the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the Timer's background thread every five seconds while the fragment is user-visible;
     * it asks the view model which shown or viewed rows are ready to report and hands them to
     * observeDotReports.
     */
    public class RecommendRefreshTask extends TimerTask {

        @Override
        public void run() {
            // The Timer can fire before initView has created the adapter.
            if (adapter == null) {
                return;
            }
            List<RecommendData> dataSource = adapter.getVisibleResources();
            List<RecommendData> visibleResources = adapter.getViewedResources();
            // The view model picks, from the shown rows and the rows already viewed, the ones due
            // for an exposure report; an empty result means nothing is sent on this tick.
            List<RecommendData> ready = viewModel.takeReadyItems(dataSource, visibleResources);
            if (ready.isEmpty()) {
                return;
            }
            // LiveData can only be observed on the main thread, so the report request is posted
            // rather than started on the Timer thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    observeDotReports(ready);
                }
            });
        }
    }

    /**
     * Receives every recommendation reply for refresh, filter and load-more requests; a null
     * response or null data is treated as a failure.
     */
    public Observer<RecommendResponse> responseObserver = new Observer<RecommendResponse>() {
        @Override
        public void onChanged(@Nullable RecommendResponse response) {
            if (response != null && response.getData() != null) {
                // Counts as the home channel when no channel was set or its id is 0; the
                // repository gets this flag together with the filter state.
                boolean isHome = (viewModel.getChannel() == null || viewModel.getChannel().getId() == 0);
                viewModel.getRepository().setResponseData(response.getData(), viewModel.isFilter(), isHome);

                // Only non-filter loads report their outcome to the outer refresh callback; filter
                // loads stay silent.
                if (!viewModel.isFilter() && refreshCallback != null) {
                    refreshCallback.onRefreshResult(true);
                }
                // The second argument tells the list whether more pages exist, so autoloading
                // stops after the last page.
                recyclerView.completeLoad(false, !viewModel.isLastPage());

                refreshList();

            } else {
                if (!viewModel.isFilter() && refreshCallback != null) {
                    refreshCallback.onRefreshResult(false);
                }
                // On failure the loading state is closed and the footer re-evaluated; if the
                // repository is still empty, the loaded flag is cleared so lazy loading can try
                // again.
                recyclerView.onLoadCompleted();
                updateLoadMoreState();
                if (viewModel.getRepository().getCount() <= 0) {
                    setDataLoaded(false);
                }
            }
        }
    };
    /**
     * Each scroll step re-evaluates the load-more footer and the scroll-to-top event.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMoreState();
            updateTopButtonState();
        }
    };
    /**
     * Scroll-to-top state: 0 while near the top, 1 after the estimated offset passes
     * loadMoreThreshold; only a change of state posts a RecommendEvent.
     */
    public int topState;
    /**
     * Click handling for column-style rows supplied to the adapter.
     */
    public ColumnItemListener itemListener = new ColumnItemListener() {
        @Override
        public void onMoreClick(RecommendData item) {
            WebLauncher.launch(MainPageRecommendFragment.this, "", item.getMoreLink());
        }

        @Override
        public void onResourceClick(ColumnData data) {
            // Repeated taps within the fast-click window are ignored so a resource is not opened
            // twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Resource resource = data.getResource();
            openResource(resource);
        }

        // Only rows with non-empty source data react. A followed row (status 1) unsubscribes
        // directly, and handleSourceData sets status 0. Any other status first asks for a folder,
        // and attachDalneTiaFile sets status 1.
        @Override
        public void onSubscribeClick(final ColumnData data) {
            final String source = data.getSourceData();
            if (StringUtils2.isNotEmpty(source)) {
                // 已关注 右边按钮为取消关注,触发关注回调
                if (data.getStatus() == 1) {
                    handleSourceData(data);
                } else {
                    CloudFolderChooser.openChooser(activity, new CloudFolderChooser.FolderChooseListener() {
                        @Override
                        public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 selection) {
                            attachDalneTiaFile(data, folder);
                        }

                        // Cancelling the folder chooser leaves the row unchanged.
                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        }

        @Override
        public void onJoinGroupClick(ColumnData data) {
            joinGroupFromColumn(data);
        }

        @Override
        public void onColumnClick(ColumnData data) {
            openColumnResource(data);
        }
    };
    /**
     * Handlers for the social and navigation actions on recommendation rows.
     */
    public RecommendDataListener actionListener = new RecommendDataListener() {
        @Override
        public void onFollowClick(RecommendData recommendData, int status) {
            // Status 0 is reported as a follow before opening validation; the same test becomes
            // the isFollow flag, so status 0 → isFollow true.
            if (status == 0) {
                HomeReporter.reportHomeWereadFollow();
            }
            openFriendValidate("" + recommendData.getCreatorPuid(), status == 0);
        }

        @Override
        public void onNoteClick(RecommendData recommendData) {
            RecommendJumper.openNote(getContext(), recommendData);
        }

        @Override
        public void onAttachmentClick(RecommendData recommendData) {
            RecommendJumper.openAttachment(getContext(), recommendData);
        }

        @Override
        public void onPraiseClick(RecommendData recommendData) {
            togglePraise(recommendData);
        }

        @Override
        public void onMoreClick(View view, RecommendData recommendData) {
            // Remembers the row so the menu's later option callback knows which item the feedback
            // is for.
            pendingData = recommendData;
            showMoreMenu(view);
        }

        // Picks a link by row kind. Scholar style 1 uses the other party's avatar URL, or "" when
        // there is none. A CHAPTER row whose contents are a ResWeb with a SourceConfig uses its
        // subject link. Anything else keeps the source URL. An empty result opens nothing.
        @Override
        public void onSourceClick(RecommendData recommendData) {
            String url = recommendData.getSourceUrl();
            if (recommendData.getScholarStyle() == 1) {
                url = recommendData.getOther() == null ? "" : recommendData.getOther().getAvatarUrl();
            } else if(TextUtils.equals("CHAPTER",recommendData.getResourceType())){
                Resource res = recommendData.getResource();
                if(res!=null){
                    Object contentObj = res.getContents();
                    if(contentObj instanceof ResWeb){
                        ResWeb resWeb = (ResWeb)contentObj;
                        SourceConfig sourceConfig = resWeb.getSourceConfig();
                        if(sourceConfig!=null)
                        url = sourceConfig.getSubjectLink();
                    }
                }
            }
            if (StringUtils2.isEmpty(url)) {
                return;
            }
            WebLauncher.launch(MainPageRecommendFragment.this, "", url);
        }

        @Override
        public void onUserClick(String userName) {
            ActivityLauncher.launchPageForResult(MainPageRecommendFragment.this,
                    userName, REQUEST_SEND_MESSAGE);
        }
    };

    /**
     * Called for each WebView the adapter creates; adds five bridge actions bound to this fragment
     * and that WebView to the supplied list.
     */
    public WebPluginManager.WebPluginProvider webPluginListener = new WebPluginManager.WebPluginProvider() {
        @Override
        public void providePlugins(WebView webView, List<JsBridgeAction> list) {
            list.add(new WebNavigateAction(getActivity(), MainPageRecommendFragment.this, webView));
            list.add(new WebScanAction(MainPageRecommendFragment.this, webView));
            list.add(new WebReportAction(MainPageRecommendFragment.this, webView));
            list.add(new SubscribeResAction(getActivity(), MainPageRecommendFragment.this, webView));
            list.add(new UserInfoAction(getActivity(), webView));

        }
    };
    /**
     * Forwards the chosen menu option together with the remembered row.
     */
    public HomeUninterestedPopup.HomeDialogListener menuListener = new HomeUninterestedPopup.HomeDialogListener() {
        @Override
        public void onOptionSelected(int selection) {
            submitFeedback(selection, pendingData);
        }
    };


    /**
     * loadMore asks for the next page rather than a first page; loadCache is true only on manual
     * refresh and false for lazy first loads and load-more.
     */
    private void loadData(boolean loadMore, boolean loadCache) {
        viewModel.loadRecommendData(loadMore, loadCache);
    }


    private void showMoreMenu(View parent) {
        if (moreMenu == null) {
            moreMenu = new HomeUninterestedPopup();
            moreMenu.create(parent.getContext());
            moreMenu.setListener(menuListener);
        }
        moreMenu.show(parent);
    }

    private void openColumnResource(ColumnData data) {
        Resource res = data.getResource();
        openResource(res);
    }

    /**
     * Praise applies only to NOTE rows. The row's flag and count change at once, e.g. unpraised
     * with count 4 → praised with 5, before the network call. The view model's praise or
     * cancelPraise bookkeeping runs only when the reply succeeds with result 1.
     */
    private void togglePraise(RecommendData recommendData) {
        if (!"NOTE".equals(recommendData.getResourceType())) {
            return;
        }
        ResNote note = ResourceClassBridge.toResNote(recommendData.getResource());
        if (recommendData.getIsPraise() == RecommendData.PRAISE_NO) {
            recommendData.setIsPraise(RecommendData.PRAISE_YES);
            recommendData.setPraiseCount(recommendData.getPraiseCount() + 1);
            refreshList();
            viewModel.queryPraiseStatus(note).observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> result) {
                    boolean success = result.isSuccess() && result.data != null && result.data.getResult() == 1;
                    if (success) {
                        viewModel.praise(recommendData);
                    }
                }
            });
        } else if (recommendData.getIsPraise() == RecommendData.PRAISE_YES) {
            recommendData.setIsPraise(RecommendData.PRAISE_NO);
            recommendData.setPraiseCount(recommendData.getPraiseCount() - 1);
            refreshList();
            viewModel.queryPraise(note).observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> result) {
                    boolean success = result.isSuccess() && result.data != null && result.data.getResult() == 1;
                    if (success) {
                        viewModel.cancelPraise(recommendData);
                    }
                }
            });
        }
    }

    /**
     * Subscribes with the row's source data and no folder; on status 1 it shows the server message
     * and sets the row to status 0. Results after the fragment is detached are dropped.
     */
    private void handleSourceData(final ColumnData item) {
        ResourceCollector.subscribe(activity, item.getSourceData(), new ResourceCollector.SubscribeCallback() {
            @Override
            public void onResult(String tag, Result data) {
                if (!isAdded()) {
                    return;
                }
                if (data != null && data.getStatus() == 1) {
                    ToastUtils2.show(activity, data.getMessage(), true);
                    item.setStatus(0);
                    refreshList();
                }
            }

            @Override
            public void onError(String tag, String error) {

            }
        });
    }

    /**
     * Joins the group held in the column's resource; a null resource does nothing. The contents
     * are cast straight to Group. Every callback first checks isAdded because replies can arrive
     * after the fragment is gone.
     */
    private void joinGroupFromColumn(final ColumnData item) {
        Resource res = item.getResource();
        if (res == null) return;
        Group group = (Group) res.getContents();
        ResourceActionAdapter callback = new ResourceActionAdapter() {
            @Override
            public void handleGroup(Group group, String msg) {
                if (isAdded()) {
                    // An empty message is replaced by a default success text before it is shown.
                    if (StringUtils2.isEmpty(msg)) {
                        msg = "您的申请已发送成功";
                    }
                    ToastUtils2.show(activity, msg);
                }
            }

            @Override
            public void handleAction(String msg) {
                if (isAdded()) {
                    if (!StringUtils2.isBlank(msg)) {
                        ToastUtils2.show(activity, msg);
                    }
                    // An "already joined" message for a row still at status 0 moves it to status
                    // 1, so the button matches the server.
                    if ("已加入过该小组".equals(msg) && item.getStatus() == 0) {
                        item.setStatus(1);
                        refreshList();
                    }
                }
            }

            @Override
            public void handleMessage(String msg) {
                if (isAdded()) {
                    if (StringUtils2.isEmpty(msg)) {
                        msg = "请求发送失败";
                    }
                    ToastUtils2.show(activity, msg);
                }
            }

            // On a successful join the row is marked joined, a welcome toast uses the group title,
            // and the user's group list is reloaded in REFRESH mode.
            @Override
            public void performSuccess() {
                if (isAdded()) {
                    item.setStatus(1);
                    ToastUtils2.show(activity, "欢迎加入" + item.getInfo().getTitle() + "小组，快去留下你的足迹吧");
                    refreshList();
                    GroupManager.getInstance(activity).loadGroups(activity, GroupManager.LoadMode.REFRESH);
                }
            }
        };
        GroupJoinHelper helper = GroupJoinHelper.create(activity, group, getLoaderManager(), 1);
        helper.setCallback(callback);
        helper.start(container, callback);
    }

    /**
     * Null resources are ignored; one specific catalog id also sends a notes statistic before
     * routing the open through ResourceRouter.
     */
    private void openResource(Resource resource) {
        if (resource != null) {
            String cataId = resource.getCataid();
            if ("100000021".equals(cataId)) {
                HomeReporter.reportHomeWereadNotes();
            }
            ResourceRouter.getInstance(getContext()).openResource(getActivity(), this, resource);
        }
    }

    /**
     * Subscribes into the folder picked in the chooser; on status 1 the row becomes status 1 and
     * the list redraws.
     */
    private void attachDalneTiaFile(ColumnData item, DalneTiaFile1 folder) {
        ResourceCollector.subscribe(activity, item.getSourceData(), folder, new ResourceCollector.SubscribeCallback() {
            @Override
            public void onResult(String tag, Result data) {
                if (!isAdded()) {
                    return;
                }
                if (data.getStatus() == 1) {
                    ToastUtils2.show(activity, data.getMessage(), true);
                    item.setStatus(1);
                    refreshList();
                }
            }

            @Override
            public void onError(String tag, String error) {

            }
        });
    }

    /**
     * The row is removed only when the reply succeeds and its data reports a true status.
     * pendingData is cleared on any successful reply; failed replies leave it set.
     */
    private void submitFeedback(int selection, RecommendData item) {
        if (item == null) {
            return;
        }
        viewModel.queryResponseData(selection, item).observe(this, new Observer<Resource2<ResponseData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseData> result) {
                if (result.isSuccess()) {
                    boolean success = result.data != null && result.data.isStatus();
                    if (success) {
                        viewModel.getRepository().remove(item);
                        refreshList();
                    }
                    pendingData = null;
                }
            }
        });
    }

    /**
     * Sends the click statistic for one row; the observer is tied to this fragment's lifecycle and
     * only logs the returned data.
     */
    private void reportClickDot(RecommendData data) {
        viewModel.queryStatResult(data).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> result) {
                if (result.isSuccess()) {
                    Logger2.log("click dot" + result.data);
                }
            }
        });
    }

    /**
     * Observed with observeForever because it is reached from the Timer task, not from a lifecycle
     * callback; each successful reply is only logged.
     */
    private void observeDotReports(List<RecommendData> list) {
        LiveData<Resource2<String>> liveData = viewModel.queryStatResults(list);
        liveData.observeForever(new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> result) {
                if (result.isSuccess()) {
                    Logger2.log("dot", result.data);
                }
            }
        });
    }

    /**
     * The last flag is the inverse of isFollow, so a follow (status 0) passes false.
     */
    private void openFriendValidate(String puid, boolean isFollow) {
        ValidateFriendActivity.startValidateFriendActivity(this, REQUEST_ADD_FRIEND, "", puid, !isFollow);
    }

    /**
     * The channel is stored under "channelInfo", which readChannelArguments reads back into the
     * view model.
     */
    public static MainPageRecommendFragment newInstance(ChannelItem channel) {
        MainPageRecommendFragment fragment = new MainPageRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("channelInfo", channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void createViewModel() {
        viewModel = ViewModelProviders.of(this).get(RecommendViewModel.class);
        int screenWidth = DisplayUtils.getScreenWidth(AppLifecycleManager.getInstance().getApplication());
        // Worked example: a 1080 px wide screen gives a threshold of 2160 px of scroll.
        loadMoreThreshold = screenWidth * 2;
    }

    /**
     * Builds the list: an 8 dp coloured spacer header, a linear layout, a load-more footer that
     * starts hidden with auto load-more on, and an adapter over the view model's repository.
     */
    private void initView(View root) {
        floatButton = (HomePageFloatButton) root.findViewById(R.id.iv_to_top);
        container = (RelativeLayout) root.findViewById(R.id.rl_container);
        recyclerView = (HomePageSwipeRecyclerView) root.findViewById(R.id.rv_home_page);
        View header = new View(getContext());
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.height = DisplayUtils.dip2px(getContext(), 8);
        header.setBackgroundColor(Color.parseColor("#f5f6f8"));
        header.setLayoutParams(param);
        recyclerView.addHeaderView(header);
        layoutManager = new LinearLayoutManager(getContext());

        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();
        recyclerView.setOnItemClickListener(this);
        // Zero change, remove and add durations make in-place updates such as praise toggles and
        // removals apply without animation.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setAddDuration(0);
        }
        // Adapter and view model share one repository, so repository changes only need a notify
        // call to appear.
        adapter = new RecommendAdapter(getContext(), viewModel.getRepository());
        adapter.setWebListener(webPluginListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows cached data: each cached response is written into the repository with the filter and
     * home flags both false, then the whole list is redrawn.
     */
    private void observeRefreshData() {
        LiveData<RecommendResponse> liveData = viewModel.loadCachedLiveData();
        liveData.observe(this, new Observer<RecommendResponse>() {
            @Override
            public void onChanged(@Nullable RecommendResponse response) {
                if (response.getData() != null) {
                    viewModel.getRepository().setResponseData(response.getData(), false, false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageRecommendFragment.class.getName());
        super.onCreate(savedInstanceState);
        createViewModel();
        NBSFragmentSession.fragmentOnCreateEnd(MainPageRecommendFragment.class.getName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageRecommendFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment",container);
        View view = inflater.inflate(R.layout.fragment_main_page_recommend, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageRecommendFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment");
        return view;
    }

    /**
     * Order matters: initView creates the adapter and footer, which observeResponses,
     * bindListeners and readChannelArguments all use.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        observeResponses();
        bindListeners();
        readChannelArguments();
    }

    /**
     * Copies the channel argument into the view model if one was given and always resets banner
     * playback state; also called when the tab is shown again.
     */
    private void readChannelArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            ChannelItem channel = bundle.getParcelable("channelInfo");
            viewModel.setChannel(channel);
        }
        adapter.clearBannerStates();
    }

    private void bindListeners() {
        floatButton.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setListener(this);
        adapter.setClickListener(itemListener);
        adapter.setDataListener(actionListener);
        recyclerView.addOnScrollListener(scrollListener);
    }


    /**
     * Calling notifyDataSetChanged while RecyclerView computes its layout throws
     * IllegalStateException, so in that case the call is posted to run afterwards.
     */
    private void refreshList() {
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
     * Cancels any running timer first so only one exists; the first report comes 5 s after start,
     * then every 5 s.
     */
    private void startAutoRefresh() {
        stopAutoRefresh();
        refreshTimer = new Timer();
        refreshTask = new RecommendRefreshTask();
        refreshTimer.schedule(refreshTask, 5 * 1000, 5 * 1000);
    }

    /**
     * Both the Timer and its task are cancelled and cleared, so a repeated stop does nothing.
     */
    private void stopAutoRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    private void observeResponses() {
        viewModel.getResponseLiveData().observe(this, responseObserver);
    }

    /**
     * Manual refresh: ignored when detached; clears banner states, resets the saved page in the
     * view model and loads a first page with cache allowed.
     */
    public void onRefresh() {
        if(!isAdded()){
            return;
        }
        //手动刷新 清除所有banner播放状态
        if(adapter != null){
            adapter.clearBannerStates();
        }
        viewModel.refreshSavedPage();
        loadData(false, true);
    }

    /**
     * With no more data the footer is hidden. Otherwise it shows only when the list holds more
     * rows than the visible span. E.g. 10 items with rows 0–4 visible gives 9 > 4, so it shows; 3
     * items with rows 0–2 visible gives 2 > 2, so it stays hidden. No visible row (-1) also hides
     * it.
     */
    private void updateLoadMoreState() {
        if (loadMoreFooter == null) {
            return;
        }
        if (viewModel.getRepository().isNoMoreData()) {
            loadMoreFooter.hideFootView();
        } else if (recyclerView.getAdapter() != null) {
            int bottomNo = recyclerView.getAdapter().getItemCount() - 1;
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int childCount = lastVisibleItemPosition - layoutManager.findFirstVisibleItemPosition();
            boolean shouldLoadMore = bottomNo > childCount && lastVisibleItemPosition != -1;
            if (shouldLoadMore) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Estimates the scroll offset as first visible position × that row's height minus its top.
     * E.g. position 3, height 600, top -100 → 1900. This treats every earlier row as that height.
     * Passing the threshold posts true once; returning to exactly 0, or having no row view, posts
     * false once.
     */
    private void updateTopButtonState() {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        View child = layoutManager.findViewByPosition(firstVisibleItem);
        if (child != null) {
            int height = child.getHeight();
            int top = firstVisibleItem * height - child.getTop();
            if (top >= loadMoreThreshold) {
                if (topState == 0) {
                    topState = 1;
                    EventBus.getDefault().post(new RecommendEvent(true));
                }
                return;
            } else if (top == 0 && topState == 1) {
                topState = 0;
                EventBus.getDefault().post(new RecommendEvent(false));
            }
        } else {
            if (topState == 1) {
                topState = 0;
                EventBus.getDefault().post(new RecommendEvent(false));
            }
        }
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        loadData(true, false);
    }

    /**
     * The position indexes the shared repository. Only RecommendData rows of data type RESOURCE
     * react: they open, are marked viewed, redraw that row and send a click statistic.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        Object data = viewModel.getRepository().getItem(position);
        if (!(data instanceof RecommendData)) {
            return;
        }
        RecommendData item = (RecommendData) data;
        if("RESOURCE".equals(item.getDataType())) {
            openResource(item.getResource());
            viewModel.getRepository().markViewed(item);
            adapter.notifyItemChanged(position);
            reportClickDot(item);
        }
    }


    /**
     * First load once the fragment is shown: hooks up cached data, resets the saved page and
     * requests a first page without cache.
     */
    @Override
    public void lazyLoad() {
        observeRefreshData();
        viewModel.refreshSavedPage();
        loadData(false, false);
    }

    /**
     * The five-second exposure timer runs only while the fragment is the visible page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,MainPageRecommendFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startAutoRefresh();
        } else {
            stopAutoRefresh();
        }
    }


    /**
     * Jumps to the top without animation, asks the outer callback to refresh, re-reads the channel
     * and then lets the lazy-load base load if it is ready.
     */
    public void onTabShow() {
        if (isAdded()) {
            updateVisibility(false);
            readChannelArguments();
            loadIfReady();
        }
    }

    /**
     * Empties the list and clears the loaded flag, so showing the tab again loads fresh data.
     */
    public void onTabHide() {
        if (isAdded()) {
            viewModel.getRepository().clear();
            refreshList();
            setDataLoaded(false);
        }
    }

    /**
     * changeChannel only decides whether the jump to position 0 is animated.
     */
    public void updateVisibility(boolean changeChannel) {
        scrollToPosition(changeChannel);
        if (refreshCallback != null) {
            refreshCallback.onRefreshRequested();
        }
    }

    public void scrollToPosition(boolean smooth) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Each early return calls onClickEventExit too, so every enter event has a matching exit.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        switch (view.getId()) {
            case R.id.iv_to_top:
                updateVisibility(false);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_FRIEND && resultCode == Activity.RESULT_OK) {
            refreshList();
        } else if (requestCode == REQUEST_SEND_MESSAGE && resultCode == Activity.RESULT_OK && data != null) {
            refreshList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Restarts the exposure timer only while this fragment is the user-visible page.
     */
    public void onVisibleChanged(Activity activity) {
        if (getUserVisibleHint()) {
            startAutoRefresh();
        }
    }

    public void onDetachFromActivity(Activity activity) {
        stopAutoRefresh();
    }

    /**
     * Stops the timer, whose task reads the adapter, and resets the resource router once the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAutoRefresh();
        ResourceRouter.getInstance(getContext()).reset();
    }

    /**
     * The callback receives refresh results from responseObserver and refresh requests from
     * updateVisibility; it may stay null.
     */
    public void setRefreshCallback(RecommendRefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageRecommendFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageRecommendFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageRecommendFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageRecommendFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageRecommendFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment");
    }
}
