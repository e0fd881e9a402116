/*
 * Shows the home list that mixes the user's recent resource records with a paged feed of
 * recommended resources, all held by one adapter inside a swipe-menu RecyclerView. The view model
 * and a log repository publish LiveData that observers here use to replace or patch adapter data.
 * Taps on records and recommendation cards either open screens or apply an optimistic like, join
 * or follow change on the card and then observe the request's LiveData. Setup follows the view
 * lifecycle: onCreate builds the view model and helpers, and onViewCreated creates the footer,
 * wires the list, then subscribes. Scrolling recomputes the footer and a latched scrolled-past
 * flag posted on EventBus, while tab and visibility changes start or stop exposure timing.
 */
package app.home.mainpage;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.main.ui.MainTabChangeManager;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.microread.MicroReadActivity;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageRecordViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.LinearLayoutManagerCompat;
import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;
import com.elnoren.mobile.study.home.record.MainRecordManagerActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.webkit.WebLink;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.ConfirmDialog;
import app.util2.ToastUtils2;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import account.AccountAction;
import app.startup.api.AttachmentConverter;
import group.topic.detail.GroupJoinHelper;
import group.topic.detail.TopicBodyFragment;
import app.group.listing.GroupUtils;
import app.home.recommend.LazyLoadFragment;
import app.home.recommend.ResourceActionAdapter;
import app.home.recommend.ResourceRouter;
import app.main.mobile.study.home.record.ResourceLogRepository;
import invitecode.flag.InviteFlag;
import app.home.recent.RecentRecordAdapter;
import app.base.module.home.page.view.recommend.RecommendEvent;
import app.home.recommend.cache.RecommendRefreshTimer;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import app.common.mobile.study.home.mainpage.record.RecordResourceLogs;
import app.base.lifecycle.ActivityLauncher;
import app.lib.weblink.route.WebLinkRouter;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lazy-loaded fragment that is itself the row click, swipe-menu click, load-more and tab-change
 * listener, so those callbacks are overrides on this class rather than separate objects.
 */
@NBSInstrumented
public class MainPageRecordFragment extends LazyLoadFragment
        implements OnItemClickListener, OnItemMenuClickListener, SwipeRecyclerView.LoadMoreListener,
        MainTabChangeManager.TabChangeListener {

    public MainSwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    public LinearLayoutManagerCompat layoutManager;
    public RecentRecordAdapter recordAdapter;
    public MainPageRecordViewModel viewModel;
    public RecommendRefreshTimer exposureTracker;
    public ResourceLogRepository logRepository;
    /**
     * Latch for the scrolled-past state: 0 while the list is within one page, 1 once scrolled
     * beyond it; postEmptyStateEvent flips it so each RecommendEvent is posted once per transition
     * rather than on every scroll step.
     */
    public int recordEmptyState;
    public NBSTraceUnit traceUnit;
    /**
     * Main-thread handler that delays top-state changes and clearing by 200 ms after the swipe
     * menu has been told to close.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());


    /**
     * Request code passed to ValidateFriendActivity when the follow button on a note card is
     * tapped.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 0x1001;

    /**
     * Action handed to AccountManager.registerPendingTask in onViewCreated; its run body is empty.
     */
    public final AccountAction noopCallback = new AccountAction() {
        @Override
        public void run() { /* no-op */ }
    };

    /**
     * Receives changed records from logRepository. Null or empty lists are ignored, exactly one
     * entry patches just that row through refreshRecordItem, and two or more replace the whole
     * record section. The work is posted to the RecyclerView, so it runs on the UI thread queued
     * behind anything already posted to the view.
     */
    public final Observer<List<ResourceLog>> recordUpdateObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> records) {
            if (records == null || records.isEmpty()) {
                return;
            }
            recyclerView.post(() -> {
                if (records.size() == 1) {
                    recordAdapter.refreshRecordItem(records.get(0));
                } else {
                    recordAdapter.setRecordLogs(records);
                }
            });
        }
    };

    /**
     * Receives the full record list from the view model, shows it and writes the same list to the
     * repository cache with the current context. Unlike recordUpdateObserver it has no null or
     * empty check, so those values reach the adapter and cache as they are.
     */
    public final Observer<List<ResourceLog>> recordListObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> logs) {
            recordAdapter.setRecordLogs(logs);
            logRepository.cacheLogs(getContext(), logs);
        }
    };

    /**
     * Handles each recommend page result. Result code 1 hands the data to the adapter, finishes
     * loading with !isSinglePage() as the second flag and stops any fling in progress; any other
     * code resets the load-more state instead. Both paths end by recomputing footer visibility,
     * since the item count may have changed.
     */
    public final Observer<DataModel<List<Resource>>> recommendObserver = new Observer<DataModel<List<Resource>>>() {
        @Override
        public void onChanged(@Nullable DataModel<List<Resource>> model) {
            if (model == null) {
                return;
            }
            if (model.getResult() == 1) {
                recordAdapter.setRecommendResources(model.getData());
                recyclerView.setLoadComplete(false, !viewModel.isSinglePage());
                recyclerView.stopScroll();
            } else {
                recyclerView.resetLoadMore();
            }
            updateLoadMoreFooter();
        }
    };

    /**
     * Callbacks from recommendation cards. Each handler that reads card contents first checks for
     * RecommendTopic or RecommendNote, so a click that reaches a handler for the other kind of
     * card does nothing.
     */
    public final RecentRecordAdapter.ResourceActionListener recommendActionListener = new RecentRecordAdapter.ResourceActionListener() {
        @Override
        public void onTopicHeaderClick(Resource resource) {
            if (resource.getContents() instanceof RecommendTopic) {
                RecommendTopic topic = (RecommendTopic) resource.getContents();
                GroupUtils.openGroupTopics(getContext(), topic.getGroup());
            }
        }

        @Override
        public void onTopicJoinClick(Resource resource) {
            joinTopicGroup(resource);
        }

        @Override
        public void onTopicBtn1Click(Resource resource) {
            // A null SourceData skips forwarding, so the tap has no effect.
            SourceData sourceData = viewModel.toSourceData(resource);
            if (sourceData != null) {
                AttachmentConverter.forward(MainPageRecordFragment.this, sourceData);
            }
        }

        @Override
        public void onTopicContentClick(Resource resource) {
            if (resource.getContents() instanceof RecommendTopic) {
                RecommendTopic topic = (RecommendTopic) resource.getContents();

                // Opens the topic body with the card's circle id, bbs id, circle name and uuid;
                // the fifth argument is always 0L here.
                Intent intent = TopicBodyFragment.newIntent(getContext(),
                        topic.getCircleId(),
                        topic.getBbsid(),
                        topic.getCircleName(),
                        0L,
                        topic.getUuid());
                startActivity(intent);
                // The recommend view is logged only after the detail screen has been started,
                // keyed by the resource key and category id.
                RecommendRefreshTimer.logRecommendView(resource.getKey(), resource.getCataid());
            }
        }

        @Override
        public void onNoteHeaderClick(Resource resource) {
            if (resource.getContents() instanceof RecommendNote) {
                RecommendNote note = (RecommendNote) resource.getContents();
                ActivityLauncher.launch(MainPageRecordFragment.this, note.getCreaterPuid(), 1);
            }
        }

        @Override
        public void onNoteSourceHeaderClick(Resource resource) {
            // Only category id 100000021 has source-header behaviour; within it source type 1
            // opens micro reading, 2 opens a web page with toolbar type 2, and any other type does
            // nothing.
            if (Objects.equals(resource.getCataid(), "100000021")) {
                switch (resource.getSourceType()) {
                    case 1:
                        MicroReadActivity.start(getContext());
                        break;
                    case 2:
                        WebLink info = new WebLink();
                        info.setTitle(getString(R.string.string_home_tab_zhi_video));
                        info.setUrl("https://media.example/res/know/app/video/index.html");
                        info.setToolbarType(2);
                        WebLinkRouter.getInstance().getLinkOpener().open(getContext(), info);
                        break;
                }
            }
        }

        @Override
        public void onNoteBtn3Click(Resource resource) {
            if (resource.getContents() instanceof RecommendNote) {
                RecommendNote note = (RecommendNote) resource.getContents();
                // Toggle: a note whose isPraise is anything other than 1 becomes praised (1), a
                // praised one becomes 0. The count moves first, e.g. praised with 5 becomes
                // unpraised with 4, and Math.max keeps 0 from going to -1.
                int isPraise = note.getIsPraise() != 1 ? 1 : 0;
                if (isPraise != 0) {
                    note.setPraiseCount(note.getPraiseCount() + 1);
                } else {
                    note.setPraiseCount(Math.max(note.getPraiseCount() - 1, 0));
                }
                note.setIsPraise(isPraise);
                // The card is redrawn with the new state before the request is sent, and nothing
                // here reverts it whatever the response.
                recordAdapter.refreshRecommendItem(resource);
                // Observing with a NoOpObserver ties the returned LiveData to this fragment's
                // lifecycle and discards its values.
                viewModel.praiseTopic(note.getCid(), isPraise != 0)
                        .observe(MainPageRecordFragment.this, new NoOpObserver<>());
            }
        }

        @Override
        public void onRecommendExposed(Resource resource) {
            // Hands each card reported as exposed to the view model's releaseSecondResource.
            viewModel.releaseSecondResource(resource);
        }

        @Override
        public void onTopicBtn3Click(Resource resource) {
            if (resource.getContents() instanceof RecommendTopic) {
                RecommendTopic topic = (RecommendTopic) resource.getContents();
                // Same optimistic toggle as the note handler, but the request goes through
                // setTopicLiked keyed by the topic uuid instead of praiseTopic with the note cid.
                int isPraise = topic.getIsPraise() != 1 ? 1 : 0;
                if (isPraise != 0) {
                    topic.setPraiseCount(topic.getPraiseCount() + 1);
                } else {
                    topic.setPraiseCount(Math.max(topic.getPraiseCount() - 1, 0));
                }
                topic.setIsPraise(isPraise);
                recordAdapter.refreshRecommendItem(resource);
                viewModel.setTopicLiked(topic.getUuid(), isPraise != 0)
                        .observe(MainPageRecordFragment.this, new NoOpObserver<>());
            }
        }

        @Override
        public void onNoteContentClick(Resource resource) {
            // Taps judged too fast by isFastClick with a 1000 ms window are dropped before any
            // intent is built.
            if (StringUtils2.isFastClick(1000L)) {
                return;
            }
            if (resource.getContents() instanceof RecommendNote) {
                RecommendNote note = (RecommendNote) resource.getContents();
                Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                // ShowNoteActivity gets the author ids, the note cid and isShowRecommend set to
                // true.
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("noteId", note.getCid());
                intent.putExtra("isShowRecommend", true);
                startActivity(intent);
                RecommendRefreshTimer.logRecommendView(resource.getKey(), resource.getCataid());
            }

        }

        @Override
        public void onNoteBtn1Click(Resource resource) {
            SourceData sourceData = viewModel.toSourceData(resource);
            if (sourceData != null) {
                AttachmentConverter.forward(MainPageRecordFragment.this, sourceData);
            }

        }

        @Override
        public void onNoteFollowClick(Resource resource) {
            if (resource.getContents() instanceof RecommendNote) {
                RecommendNote note = (RecommendNote) resource.getContents();
                // Starts friend validation with an empty third argument, the author's puid and the
                // note's current follow flag.
                ValidateFriendActivity.start(MainPageRecordFragment.this,
                        REQUEST_VALIDATE_FRIEND,
                        "",
                        note.getCreaterPuid(),
                        note.isFollow());
            }
        }
    };

    /**
     * Every scroll step re-evaluates the scrolled-past latch and the footer, because both depend
     * on which rows are visible.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            postEmptyStateEvent();
            updateLoadMoreFooter();
        }
    };

    public final RecentRecordAdapter.RecordActionListener recordActionListener = new RecentRecordAdapter.RecordActionListener() {

        @Override
        public void onLogClick(ResourceLog log) {
            // Only log entries whose category id marks the more button open the recent-records
            // screen, with mode 1.
            if (RecordResourceLogs.isMoreButton(log.getCataid())) {
                RecentRecordActivity.start(getActivity(), 1);
            }
        }

        @Override
        public void onMoreClick() {
            Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
            intent.putExtra("folderid", "0");
            startActivity(intent);
        }

        @Override
        public void onLogTopClick(ResourceLog log) {
            if (log != null) {
                pinRecordToTop(log);
            }
        }

        @Override
        public void onCategoryClick() {
            RecentRecordActivity.start(getActivity(), 0);
        }

        @Override
        public void onOpenWeb() {
            RecentRecordActivity.start(getActivity(), 1);
        }

        @Override
        public void onCloseClick() {
            // Closing reloads the recommend list with preferCache set and the other two flags off.
            loadRecords(true, false, false);
        }
    };

    /**
     * A long press on a pinned record (topSign above 0) opens the record manager; unpinned and
     * non-record rows ignore it.
     */
    public final OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

        @Override
        public void onItemLongClick(View view, int position) {
            ResourceLog log = recordAdapter.getResourceLog(position);
            if (log != null && log.getTopSign() > 0) {
                MainRecordManagerActivity.start(getActivity());
            }
        }
    };

    /**
     * Builds the right-side swipe menu per row. Pinned records (topSign 1 or 2) get a stick item
     * then a sort item, and records for which isNotAppMarket holds get a delete item last. A
     * pinned deletable row therefore has positions 0, 1, 2 and an unpinned one at most the delete
     * item at 0, the layout onItemClick with a menu bridge relies on.
     */
    public final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Shared Paint used only to measure label widths; each builder sets the text size before
        // measuring.
        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Rows that are not record type, such as recommendation cards, get an empty menu; a
            // record row with no log also returns before adding items.
            if (recordAdapter.isRecordType(position)) {
                ResourceLog log = recordAdapter.getResourceLog(position);
                if (log == null) {
                    return;
                }

                if (log.getTopSign() == 1) {
                    rightMenu.addMenuItem(createStickItem(log.getTopSign()));
                    rightMenu.addMenuItem(createSortItem());
                } else if (log.getTopSign() == 2) {
                    rightMenu.addMenuItem(createStickItem(log.getTopSign()));
                    rightMenu.addMenuItem(createSortItem());
                }

                if (ResourceRouter.isNotAppMarket(log.getCataid(), log.getKey())) {
                    rightMenu.addMenuItem(createDeleteItem(R.string.public_delete_record));
                }
            }
        }

        public SwipeMenuItem createStickItem(int topSign) {
            // Top sign 1 shows the stick label and any other value the cancel-stick label.
            String text = getString(topSign == 1 ? R.string.common_stick : R.string.common_cancel_stick);
            paint.setTextSize(DisplayUtils.spToPx(getContext(), 16f));
            // Width is the label's measured pixel width at 16sp plus 20dp of padding, e.g. a 64 px
            // label on a screen of density 2 gives 64 + 40 = 104 px; height -1 makes the item fill
            // the row height.
            int itemWidth = (int) paint.measureText(text) + DisplayUtils.dpToPx(getContext(), 20f);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#C4C9CC"))
                    .setText(text)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(itemWidth)
                    .setHeight(-1);
        }

        // Sized the same way as the stick item, with its own background colour and a label
        // resource chosen by the caller.
        public SwipeMenuItem createDeleteItem(@StringRes int text) {
            String label = getString(text);
            paint.setTextSize(DisplayUtils.spToPx(getContext(), 16f));
            int itemWidth = (int) paint.measureText(label) + DisplayUtils.dpToPx(getContext(), 20f);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FF3B30"))
                    .setText(label)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(itemWidth)
                    .setHeight(-1);
        }

        // Sort item, sized like the others; its label string comes from a separate R class.
        public SwipeMenuItem createSortItem() {
            String label = getString(com.gartetor.R.string.sort);
            paint.setTextSize(DisplayUtils.spToPx(getContext(), 16f));
            int itemWidth = (int) paint.measureText(label) + DisplayUtils.dpToPx(getContext(), 20f);
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FF9500"))
                    .setText(label)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(itemWidth)
                    .setHeight(-1);
        }


    };

    /**
     * Refreshes the record list through the view model; guest accounts never load records.
     */
    private void reloadRecords() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        viewModel.loadLogs();
    }

    /**
     * Subscribes the three data observers with this fragment as lifecycle owner; it must run after
     * setupRecyclerView because every observer uses recordAdapter.
     */
    private void observeViewModel() {
        viewModel.getLogsLiveData().observe(this, recordListObserver);
        viewModel.getRecommendLiveData().observe(this, recommendObserver);
        logRepository.getUpdatedLogs().observe(this, recordUpdateObserver);
    }

    /**
     * Redraws the whole adapter when the view model reports cached resources; false or null leave
     * it untouched.
     */
    private void observeDataChanges() {
        viewModel.hasCachedResources().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasData) {
                if (hasData == Boolean.TRUE) {
                    recordAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Posts an event only when the scrolled-past state actually flips.
    private void postEmptyStateEvent() {
        // The view model's page size is the threshold passed to isScrolledPast. With the latch at
        // 0, scrolling beyond it sets 1 and posts true, more scrolling posts nothing, and
        // scrolling back sets 0 and posts false once.
        if (layoutManager.isScrolledPast(viewModel.getPageSize())) {
            if (recordEmptyState == 0) {
                recordEmptyState = 1;
                EventBus.getDefault().post(new RecommendEvent(true));
            }
        } else if (recordEmptyState == 1) {
            recordEmptyState = 0;
            EventBus.getDefault().post(new RecommendEvent(false));
        }
    }

    public static MainPageRecordFragment newInstance() {
        return new MainPageRecordFragment();
    }

    /**
     * Requires recyclerView and loadMoreFooter to be set, so it runs from onViewCreated after both
     * exist. The footer is attached as both footer view and load-more view and starts hidden; the
     * adapter is created last and gets both listener sets before it is attached.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManagerCompat(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.prepareLoadMore();
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemMenuClickListener(this);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);

        recordAdapter = new RecentRecordAdapter(getContext());
        recordAdapter.setActionListener(recordActionListener);
        recordAdapter.setResourceListener(recommendActionListener);
        recyclerView.setAdapter(recordAdapter);
    }

    // The footer is shown only when the list is longer than the visible range.
    private void updateLoadMoreFooter() {
        // With no items the footer is hidden and no positions are measured.
        if (recordAdapter.getItemCount() == 0) {
            if (loadMoreFooter != null) {
                loadMoreFooter.hideFootView();
            }
            return;
        }
        if (recyclerView.getAdapter() != null) {
            int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
            int endPosition = layoutManager.findLastVisibleItemPosition();
            int startPosition = layoutManager.findFirstVisibleItemPosition();
            // halfCount is the visible span less one. For example, 30 items with rows 0 to 7
            // visible gives 29 > 7, so the footer shows; 5 items all visible gives 4 > 4, false,
            // so it hides; -1 from findLastVisibleItemPosition also hides it.
            int halfCount = endPosition - startPosition;
            if (lastPosition > halfCount && endPosition != -1) {
                if (loadMoreFooter != null) {
                    loadMoreFooter.showFootView();
                }
            } else {
                if (loadMoreFooter != null) {
                    loadMoreFooter.hideFootView();
                }
            }
        }
    }


    /**
     * Switching to the home tab reloads records and restarts exposure timing over the adapter's
     * viewed and removed sets; any other tab stops timing.
     */
    @Override
    public void onTabChanged(String newTab) {
        if (MainTabChangeManager.isHomeTab(newTab)) {
            reloadRecords();
            if (exposureTracker != null) {
                exposureTracker.start(recordAdapter.viewedResources, recordAdapter.removedResources);
            }
        } else {
            if (exposureTracker != null) {
                exposureTracker.stop();
            }
        }
    }

    /**
     * The first lazy load requests the recommend list with only applyFilter set.
     */
    @Override
    public void lazyLoad() {
        loadRecords(false, false, true);
    }

    /**
     * Records are reloaded each time the fragment becomes visible, alongside the reload in
     * onResume.
     */
    @Override
    public void onVisible() {
        reloadRecords();
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the view model, repository and exposure timer before any view exists;
     * ViewModelProviders scopes the view model to this fragment so it outlives configuration
     * changes. The tracing calls bracket the body.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageRecordFragment.class.getName());
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(MainPageRecordViewModel.class);
        logRepository = new ResourceLogRepository();
        exposureTracker = new RecommendRefreshTimer();
        NBSFragmentSession.fragmentOnCreateEnd(MainPageRecordFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment", container);
        View viewOnCreateView = inflater.inflate(R.layout.fragment_main_page_record, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
        return viewOnCreateView;
    }

    /**
     * Stops exposure timing and unregisters from EventBus; registration happens in onViewCreated,
     * so the two calls pair once per view instance.
     */
    @Override
    public void onDestroyView() {
        if (exposureTracker != null) {
            exposureTracker.stop();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus handler: an enabled InviteFlag triggers a record reload; null or disabled flags are
     * ignored.
     */
    @Subscribe
    public void onReceiveRecordRefresh(InviteFlag flag) {
        if (flag != null && flag.enabled) {
            reloadRecords();
        }
    }

    /**
     * Scrolls to the top only for events whose source is the record page.
     */
    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        if (event.from == MainToTopClickEvent.From.Record) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Each resume reloads records and subscribes to cached-resource changes between the
     * performance session begin and end calls.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
        super.onResume();
        this.reloadRecords();
        observeDataChanges();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
    }

    /**
     * Order matters: the footer must exist before setupRecyclerView attaches it, EventBus
     * registration pairs with the unregister in onDestroyView, and observeViewModel comes last
     * because its observers touch recordAdapter.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rv_main_record);

        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(Color.parseColor("#F5F6F8"));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.onWaitToLoadMore(this);

        EventBus.getDefault().register(this);
        AccountManager.getInstance().registerPendingTask(this, noopCallback);
        // Tab-change callbacks are bound to this fragment's lifecycle, with this fragment as the
        // listener.
        MainTabChangeManager.getInstance().bindToLifecycle(this, this);


        setupRecyclerView();
        observeViewModel();
    }

    /**
     * Visibility changes start or stop exposure timing with the same adapter sets as onTabChanged;
     * no timer means nothing happens.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (exposureTracker != null) {
            if (visible) {
                exposureTracker.start(recordAdapter.viewedResources, recordAdapter.removedResources);
            } else {
                exposureTracker.stop();
            }
        }
    }


    /**
     * Starts a join request for the card's group and reports the outcome in toasts. Every callback
     * returns early once the fragment is no longer added, because getContext would then return
     * null.
     */
    private void joinTopicGroup(Resource resource) {
        if (!(resource.getContents() instanceof RecommendTopic)) {
            return;
        }
        RecommendTopic topic = (RecommendTopic) resource.getContents();
        Group group = topic.getGroup();

        GroupJoinHelper joiner = GroupJoinHelper.create(getActivity(),
                group,
                getLoaderManager(),
                1);
        ResourceActionAdapter callback = new ResourceActionAdapter() {
            @Override
            public void handleGroup(Group group, String msg) {
                if (!isAdded()) {
                    return;
                }
                if (StringUtils2.isEmpty(msg)) {
                    // An empty message falls back to a fixed default text before the toast.
                    msg = "您的申请已发送成功";
                }
                ToastUtils2.showText(getContext(), msg);
            }

            @Override
            public void handleMessage(String msg) {
                if (!isAdded()) {
                    return;
                }
                if (StringUtils2.isEmpty(msg)) {
                    msg = "请求发送失败";
                }
                ToastUtils2.showText(getContext(), msg);
            }

            @Override
            public void performSuccess() {
                if (!isAdded()) {
                    return;
                }
                ToastUtils2.showText(getContext(),
                        "欢迎加入" + group.getName() + "小组，快去留下你的足迹吧");
                // On success the card is marked joined (1), redrawn, and the group list is
                // reloaded in REFRESH mode.
                topic.setJoinState(1);
                recordAdapter.refreshRecommendItem(resource);
                GroupManager.getInstance(getContext()).load(getContext(), GroupManager.LoadMode.REFRESH);
            }

            @Override
            public void handleAction(String msg) {
                if (!isAdded()) {
                    return;
                }
                if (!StringUtils2.isBlank(msg)) {
                    ToastUtils2.showText(getContext(), msg);
                }
                // When the message equals a fixed already-joined text, a card still at join state
                // 0 is switched to 1 and redrawn; other messages only show as a toast if not
                // blank.
                if ("已加入过该小组".equals(msg)) {
                    if (topic.getJoinState() == 0) {
                        topic.setJoinState(1);
                        recordAdapter.refreshRecommendItem(resource);
                    }
                }
            }
        };
        joiner.setCallback(callback);
        // The same callback object is both set on the helper and passed to start, together with
        // this fragment's root view.
        joiner.start(getView(), callback);
    }

    /**
     * Records an analytics event, then observes two requests: a positive count from getLogCount
     * shows a success toast and reloads records, while the fetchLogContent result is discarded.
     * Null or zero counts change nothing.
     */
    private void pinRecordToTop(ResourceLog log) {
        MobclickAgent.onEvent(AppLifecycleManager.getInstance().getApplication(), "home_top");
        viewModel.getLogCount(log).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                if (count != null && count > 0) {
                    ToastUtils2.showRes(getContext(), R.string.string_home_setting_success);
                    reloadRecords();
                }
            }
        });

        viewModel.fetchLogContent(log).observe(this, new NoOpObserver<>());

    }

    /**
     * Runs after the clear confirmation. A true result from checkLogFavorite reloads records;
     * fetchLogInfo is also requested, result discarded, only for rows whose topSign is above 0.
     */
    private void cancelRecordTop(ResourceLog log) {
        int displayedTopSign = log.getTopSign();
        viewModel.checkLogFavorite(log).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                if (success == Boolean.TRUE) {
                    reloadRecords();
                }
            }
        });

        if (displayedTopSign > 0) {
            viewModel.fetchLogInfo(log).observe(this, new NoOpObserver<>());
        }

    }

    /**
     * Swaps top sign 1 and 2 and skips any other value: 1 becomes 2, 2 becomes 1, 0 sends nothing.
     * With a target, a true result from updateLogFlag reloads records, and updateLogStatus gets
     * the same target with its result discarded.
     */
    private void changeRecordTop(ResourceLog log) {
        int targetTopSign;
        if (log.getTopSign() == 1) {
            targetTopSign = 2;
        } else if (log.getTopSign() == 2) {
            targetTopSign = 1;
        } else {
            targetTopSign = 0;
        }
        if (targetTopSign > 0) {
            viewModel.updateLogFlag(log, targetTopSign).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean success) {
                    if (success == Boolean.TRUE) {
                        reloadRecords();
                    }
                }
            });

            viewModel.updateLogStatus(log, targetTopSign).observe(this, new NoOpObserver<>());
        }
    }

    /**
     * Single entry point for recommend loading; the three flags go unchanged to the view model,
     * and guests load nothing.
     */
    private void loadRecords(boolean preferCache, boolean forceNetwork, boolean applyFilter) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        viewModel.loadRecommendList(preferCache, forceNetwork, applyFilter);
    }

    /**
     * Record rows open through ResourceRouter; taps inside a 200 ms fast-click window, rows
     * without a log, and divider or button entries are ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (StringUtils2.isFastClick(200L)) {
            return;
        }
        ResourceLog log = recordAdapter.getResourceLog(position);
        if (log != null && RecordResourceLogs.isNeitherDividerNorButton(log)) {
            ResourceRouter.getInstance(getContext()).openLog(getActivity(), this, log);
        }
    }

    // Menu positions: 0 toggles the top state, 1 opens sorting, anything else clears the record.
    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int position) {
        ResourceLog log = recordAdapter.getResourceLog(position);
        if (log != null) {
            // A row with topSign 0 has at most the delete item, so any menu tap on it goes
            // straight to the clear confirmation without checking the menu position.
            boolean movable = log.getTopSign() == 0;
            if (movable) {
                confirmClearRecord(menuBridge, log);
                return;
            }
            boolean isMoveItem = menuBridge.getPosition() == 0;
            if (isMoveItem) {
                menuBridge.closeMenu();
                // The top change runs 200 ms after the menu is told to close.
                uiHandler.postDelayed(() -> changeRecordTop(log), 200);
                return;
            }
            boolean isSortItem = menuBridge.getPosition() == 1;
            if (isSortItem) {
                menuBridge.closeMenu();
                MainRecordManagerActivity.start(getActivity());
                return;
            }

            confirmClearRecord(menuBridge, log);
        }
    }

    /**
     * Shows a non-cancelable confirmation, so it ends only through a button: positive closes the
     * menu and runs cancelRecordTop 200 ms later, negative just closes the menu.
     */
    private void confirmClearRecord(SwipeMenuBridge menuBridge, ResourceLog log) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setMessage(R.string.string_home_clear_record);
        confirmDialog.setPositiveButton(R.string.string_home_clear, (dialog, which) -> {
            menuBridge.closeMenu();
            uiHandler.postDelayed(() -> cancelRecordTop(log), 200);
        });
        confirmDialog.setNegativeButton(R.string.validate_listview_Cancel, (dialog, which) -> menuBridge.closeMenu());
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * Each load-more request sets forceNetwork, with no cache preference and no filter.
     */
    @Override
    public void onLoadMore() {
        loadRecords(false, true, false);
    }

    /**
     * Reports the pause to the performance session before the normal pause handling.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageRecordFragment.class.getName(), this);
        super.onPause();
    }

    /**
     * Start is bracketed by the performance session's started and end calls.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
    }

    /**
     * Passes the visibility hint to the performance session before the base class handles it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageRecordFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
