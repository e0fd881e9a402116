/*
 * Lists one group's comments that await review and lets the user release or delete each one. The
 * group comes from the fragment arguments. Pages are fetched through loaders and come back as
 * TopicOffsetData, whose lastValue is sent with the next request. Delete and release actions
 * remove the item locally and set hasChanged. A back press while hasChanged is set finishes the
 * host activity with a result carrying "change", and every back press posts a TopicListQuery
 * event. The list, cursor and footer are shared state, touched by the loader callbacks, the scroll
 * listener and delayed Handler runnables, all on the main thread.
 */
package app.group.recyclebin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.topic.TopicCheck;
import com.elnoren.mobile.group.topic.TopicCheckSearchActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.BackHandler;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.mine.info.ProfileIntents;
import app.api.ApiUrls;
import app.group.listing.TopicNavigator;
import group.topic.loader.TopicDataLoader;
import group.topic.model.TopicListQuery;
import app.launch.flower.UserFlowerLoader;
import app.popup2.BaseRecyclerAdapter;
import app.base2.util.StringUtils2;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 评论待审核列表。
 */
@SuppressWarnings("unchecked")
@NBSInstrumented
public class TopicReplyCheckListFragment extends BaseFragment
        implements BackHandler {

    /**
     * Loader ids: the list, delete and release requests each need their own id so they can run
     * side by side in the same LoaderManager, and onLoadFinished dispatches on these values.
     */
    public static final int LOADER_LIST = 0xff00;
    public static final int LOADER_DELETE = 0xff01;
    public static final int LOADER_RELEASE = 0xff02;
    public static final int PAGE_SIZE = 20;

    public NBSTraceUnit nbsTraceUnit;
    /**
     * Paging cursor: empty means the next list load is a first page, and handleListResult then
     * clears the list before adding; otherwise it holds the lastValue from the previous response.
     */
    public String lastValue = "";
    /**
     * The adapter is built on this same list instance, so removals and additions here only show
     * after a notifyDataSetChanged call.
     */
    public List<TopicCheck> topicChecks = new ArrayList<>();
    public View progressView;
    public View reloadView;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public TopicCheckAdapter adapter;

    public Handler handler = new Handler();
    public TextView emptyView;
    public ListFooter footer;
    public View toolbar;
    public View leftButton;
    public TextView titleView;
    public View rightButton;
    /**
     * Computed in initAdapter as half of the screen width minus 36dp, e.g. a 1080px screen at 3x
     * density gives (1080 - 108) / 2 = 486px.
     */
    public int itemWidth;
    public boolean isTabMode;
    public Group group;
    public Activity activity;
    public View searchBar;
    public static final int REQUEST_TOPIC_DETAIL = 0xff00;
    public static final int REQUEST_SEARCH = 0xff01;
    public String searchKeyword = "";
    /**
     * Set after any finished delete or release and after a detail screen reports a removed item;
     * onBackPressed reads it to decide whether to finish with a result.
     */
    public boolean hasChanged = false;
    public ArrayList<TopicFolder> topicFolders = new ArrayList<>();
    public CourseGroupClassItem courseGroupClass;
    public static final String FROM_TYPE_KEY = "fromType";
    public static final int FROM_TYPE_ALL = 0;
    public static final int FROM_TYPE_GROUP = 1;
    public int fromType;
    public CourseGroupClassItem courseGroupItem;
    public UserFlowerLoader userFlowerLoader;

    /**
     * Re-applies the footer's stored status whenever the adapter attaches the footer view, so a
     * recycled footer shows the current load state.
     */
    public BaseRecyclerAdapter.FooterAttachCallback footerCallback = new BaseRecyclerAdapter.FooterAttachCallback() {
        @Override
        public void onFooterAttached(View footerView) {
            if (footerView != null && footerView instanceof ListFooter) {
                ((ListFooter) footerView).refreshStatus();
            }
        }
    };

    /**
     * Returns null until initUserFlowerLoader has run, which first happens when a list page
     * arrives, so adapter rows drawn earlier get no flower data.
     */
    private UserFlower findUserFlower(String creator) {
        UserFlowerLoader flowerLoader = this.userFlowerLoader;
        if (flowerLoader == null) {
            return null;
        }
        return flowerLoader.getUserFlower(creator);
    }

    /**
     * Builds the creator ids as strings in list order; the empty-string concatenation turns
     * whatever type getCreate_puid returns into a String.
     */
    private List<String> collectCreatorPuids() {
        List<String> puids = new ArrayList<>();
        Iterator<TopicCheck> iterator = topicChecks.iterator();
        while (iterator.hasNext()) {
            puids.add("" + iterator.next().getCreate_puid());
        }
        return puids;
    }

    /**
     * Other screens subscribed to TopicListQuery can react to this keyword; it is posted on every
     * back press, whether or not anything changed.
     */
    private void postRefreshEvent() {
        EventBus.getDefault().post(new TopicListQuery("topicCheckList"));
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * With changes, the activity is finished here with RESULT_OK and a "change" extra, and true
     * reports the back press as handled; without changes, false leaves the back press to the
     * caller.
     */
    @Override
    public boolean onBackPressed() {
        if (hasChanged) {
            postRefreshEvent();
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("change", hasChanged);
            data.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
            return true;
        }
        postRefreshEvent();
        return false;
    }

    @Subscribe
    public void onRefreshData(TopicListQuery event) {
        if (event.getKeyword().equals("Topic_check_list")) {
            return;
        }
    }

    /**
     * Keeps the host activity for dialogs, inflation and navigation; onAttach runs before
     * onCreateView, so the field is set before any view code uses it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Tracing begin and end calls wrap the super call here and in the other lifecycle overrides
     * below, so only the framework call falls inside each traced span.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(TopicReplyCheckListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicReplyCheckListFragment.class.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the loader once and reuses it on later pages; its callback touches adapter, so it
     * must not be created before initAdapter has run.
     */
    private void initUserFlowerLoader() {
        if (userFlowerLoader == null) {
            userFlowerLoader = new UserFlowerLoader(getActivity(), getLoaderManager());
            userFlowerLoader.setFlowerLoadListener(new UserFlowerLoader.FlowerLoadListener() {
                @Override
                public void onFlowerLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Bridges row actions from the adapter to this fragment: flower lookup by creator id, the
     * delete dialog, release, opening the topic and opening the creator's profile.
     */
    public TopicCheckAdapter.TopicCheckListener adapterActionListener = new TopicCheckAdapter.TopicCheckListener() {
        @Override
        public UserFlower getUserFlower(TopicCheck topicCheck) {
            if (topicCheck == null) {
                return null;
            }
            return findUserFlower(topicCheck.getCreate_puid());
        }

        @Override
        public void onDelete(TopicCheck topicCheck) {
            showDeleteDialog(topicCheck);
        }

        @Override
        public void onItemClick(TopicCheck topicCheck) {
            handleTopicClick(topicCheck);
        }

        @Override
        public void onRelease(TopicCheck topicCheck) {
            requestRelease(topicCheck);
        }

        // Returns early while StringUtils2.isBusy() is true or the item is null. getArguments is
        // non-null here because readArguments already required it before the list could be shown.
        @Override
        public void onOpenTopic(final TopicCheck topicCheck) {
            if (StringUtils2.isBusy()) {
                return;
            }
            if (topicCheck == null) {
                return;
            }
            Bundle arguments = getArguments();
            ChatCourseInfo clazzData = arguments.getParcelable("clazzData");

            // Only the board id and topic id are copied into the Topic; the navigator receives the
            // folder list, course class and clazzData alongside it.
            Topic topic = new Topic();
            topic.setBbsid(topicCheck.getBbsid());
            topic.setId(topicCheck.getTopic_id());

            TopicNavigator.getInstance().openTopic(activity, group, topic, topicFolders,
                    0, true, 0, courseGroupClass, clazzData);
        }

        @Override
        public void onCreatorClick(String creatorPuid) {
            openTopicUrl(creatorPuid);
        }

        @Override
        public CourseGroupClassItem getCourseGroupClassItem() {
            return null;
        }
    };

    /**
     * Parsing runs in this background hook, so onLoadFinished can cast a list result's data to
     * TopicOffsetData; delete and release results only get their status parsed.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_LIST) {
                TopicDataLoader.parseTopicList(context, result, TopicCheck.class);
            } else if (id == LOADER_DELETE || id == LOADER_RELEASE) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicReplyCheckListFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment", container);
        // A missing bundle or group makes readArguments fail; the fragment then triggers the
        // activity's back handling and returns no view, since loadTopicList needs group's bbsid.
        if (!readArguments()) {
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(TopicReplyCheckListFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment");
            return null;
        }
        // The calls below must keep this order: views first, then the adapter that uses them, then
        // listeners on both, and only then the first load.
        View view = inflater.inflate(R.layout.fragment_topic_check_list, null);
        initViews(view);
        initAdapter();
        bindListeners();
        loadTopicList();
        NBSFragmentSession.fragmentOnCreateViewEnd(TopicReplyCheckListFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment");
        return view;
    }

    private void initViews(View view) {
        leftButton = view.findViewById(R.id.btnLeft);
        titleView = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("评论审核");
        rightButton = view.findViewById(R.id.btnRight);
        recyclerView = (RecyclerView) view.findViewById(com.gartetor.R.id.rvList);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        toolbar = view.findViewById(R.id.toolbar);
        emptyView = (TextView) view.findViewById(R.id.tvEmptyMessage);
        progressView = view.findViewById(R.id.pbWait);
        progressView.setVisibility(View.VISIBLE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        // In group mode or tab mode the toolbar is hidden; otherwise it is shown, and its left
        // button triggers the activity's back handling.
        if (fromType == FROM_TYPE_GROUP || isTabMode) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * searchBar stays null unless initSearchBar has run, so both branches check it before toggling
     * it with the empty message.
     */
    private void updateEmptyView() {
        if (topicChecks.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (searchBar != null) {
                searchBar.setVisibility(View.GONE);
            }
        } else {
            if (searchBar != null) {
                searchBar.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The bundle must carry a "group" parcelable for readArguments to pass; "isTabMode",
     * "courseGroupItem" and "fromType" are optional, with fromType defaulting to FROM_TYPE_ALL.
     */
    public static TopicReplyCheckListFragment newInstance(Bundle bundle) {
        TopicReplyCheckListFragment fragment = new TopicReplyCheckListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void handleTopicClick(TopicCheck check) {
        if (!isAdded()) {
            return;
        }
    }

    /**
     * Deletion only starts from the dialog's positive button; the negative button has no listener,
     * so it only closes the dialog.
     */
    private void showDeleteDialog(final TopicCheck topicCheck) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getString(R.string.common_delete_message));
        dialog.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                requestDelete(topicCheck);
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Opens the creator's profile screen for the puid passed by the adapter row.
     */
    public void openTopicUrl(String creatorPuid) {
        startActivity(ProfileIntents.createProfileIntent(getContext(), creatorPuid));
    }

    private void initAdapter() {
        emptyView.setText(getString(R.string.topicreply_list_nullhint));
        // The width is worked out and stored here, while the adapter below is built with the list
        // and activity only.
        itemWidth = (DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 36.0F)) / 2;

        adapter = new TopicCheckAdapter(topicChecks, activity);
        adapter.setMode(1);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The footer is attached before the adapter is set on the RecyclerView, so the first
        // layout already includes it.
        initLoadMoreFooter();
        recyclerView.setAdapter(adapter);
    }

    private void initLoadMoreFooter() {
        footer = new ListFooter(activity);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTopicList();
            }
        });
        // Load-more starts disabled, so scrolling cannot request another page until
        // handleListResult enables it after the first response.
        footer.setLoadEnable(false);
        adapter.setFooterView(footer);
    }

    /**
     * Inflates a search header that opens TopicCheckSearchActivity for a result. Once set,
     * updateEmptyView shows it only while the list has items.
     */
    private void initSearchBar() {
        searchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal_parent, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchBar.setLayoutParams(layoutParams);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openSearchActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter.setHeaderView(searchBar);
    }

    private void bindListeners() {
        // Both buttons share the same listener class, but ToolbarClickListener only acts on
        // btnLeft, so a right-button tap does nothing.
        leftButton.setOnClickListener(new ToolbarClickListener());
        rightButton.setOnClickListener(new ToolbarClickListener());

        adapter.setListener(adapterActionListener);
        adapter.setFooterAttachCallback(footerCallback);
        // Every scroll state change re-runs the load-more check, so the footer is re-evaluated
        // after each fling or drag ends.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });

        // Pull-to-refresh resets the cursor, so the response replaces the list instead of
        // appending to it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                reloadFromStart();
            }
        });
    }

    /**
     * Acts only while the footer reports status 2. The visible span is last minus first position,
     * e.g. positions 0 to 9 give 9; with 20 data items, 20 > 9 enables load-more, while 5 items
     * against a span of 6 disables it.
     */
    private void checkLoadMore() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            if (adapter.getDataCount() > lastPosition - firstPosition) {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    /**
     * Fills isTabMode, group, courseGroupItem and fromType. Group is the only required value;
     * isTabMode is read before the group check, so it is set even when this returns false.
     */
    private boolean readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        isTabMode = arguments.getBoolean("isTabMode", false);
        group = arguments.getParcelable("group");
        if (group == null) {
            return false;
        }
        courseGroupItem = arguments.getParcelable("courseGroupItem");
        fromType = arguments.getInt(FROM_TYPE_KEY, FROM_TYPE_ALL);
        return true;
    }


    /**
     * The search screen always gets FROM_TYPE_GROUP and this group; its result arrives under
     * REQUEST_SEARCH in onActivityResult.
     */
    private void openSearchActivity() {
        Intent intent = new Intent(activity, TopicCheckSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromType", FROM_TYPE_GROUP);
        bundle.putParcelable("group", group);
        bundle.putParcelable("courseGroupItem", courseGroupItem);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * Clearing lastValue makes handleListResult clear the list before adding the new page.
     */
    private void reloadFromStart() {
        lastValue = "";
        loadTopicList();
    }

    /**
     * An empty keyword is ignored; otherwise the keyword is stored and the cursor reset, so the
     * next load starts again from the first page.
     */
    public void search(String keyword) {
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        this.searchKeyword = keyword;
        lastValue = "";
        loadTopicList();
    }

    private void loadTopicList() {
        reloadView.setVisibility(View.GONE);
        // initLoader reuses an existing loader with the same id and its old bundle, so destroying
        // it first makes the new request carry the current cursor URL.
        getLoaderManager().destroyLoader(LOADER_LIST);
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The request takes the current account's puid, the group's board id, the cursor and
        // PAGE_SIZE; an empty cursor asks for the first page.
        String apiUrl = ApiUrls.buildReplyCheckListUrl(puid, group.getBbsid(), lastValue, PAGE_SIZE);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_LIST, bundle, new TopicListLoaderCallbacks());
    }

    private void requestRelease(TopicCheck topicCheck) {
        if (topicCheck == null) {
            return;
        }
        Logger2.getInstance().getLogger().log("releaseTopic..");
        // Destroying first forces a new loader for this item's URL instead of returning a finished
        // earlier release; the callbacks object carries the item so its result can remove it.
        getLoaderManager().destroyLoader(LOADER_RELEASE);
        String apiUrl = ApiUrls.buildReleaseReplyCheckUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topicCheck.getUuid(), topicCheck.getBbsid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        progressView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_RELEASE, bundle, new TopicListLoaderCallbacks(topicCheck));
    }

    /**
     * Same flow as requestRelease but with the delete URL and LOADER_DELETE; it is reached only
     * through the confirmation dialog.
     */
    private void requestDelete(TopicCheck topicCheck) {
        if (topicCheck == null) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_DELETE);
        String apiUrl = ApiUrls.buildDeleteReplyCheckUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topicCheck.getUuid(), topicCheck.getBbsid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        progressView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_DELETE, bundle, new TopicListLoaderCallbacks(topicCheck));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicReplyCheckListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Copies each field of the check into a new Topic one by one, including uuid, bbsid and
     * creator puid, so the Topic holds the same identifiers as the check.
     */
    private Topic toTopic(TopicCheck topicCheck) {
        Topic topic = new Topic();
        topic.setGroup(topicCheck.getGroup());
        topic.setTopicBody(topicCheck.getTopicBody());
        topic.setChoice(topicCheck.getChoice());
        topic.setContent(topicCheck.getContent());
        topic.setContent_imgs(topicCheck.getContent_imgs());
        topic.setCreaterId(topicCheck.getCreaterId());
        topic.setCreaterName(topicCheck.getCreaterName());
        topic.setCreate_time(topicCheck.getCreate_time());
        topic.setId(topicCheck.getId());
        topic.setIsPraise(topicCheck.getIsPraise());
        topic.setLastReply(topicCheck.getLastReply());
        topic.setPhoto(topicCheck.getPhoto());
        topic.setPraise_count(topicCheck.getPraise_count());
        topic.setReply_count(topicCheck.getReply_count());
        topic.setTitle(topicCheck.getTitle());
        topic.setUpdate_time(topicCheck.getUpdate_time());
        topic.setUserAuth(topicCheck.getUserAuth());
        topic.setCreaterFacility(topicCheck.getCreaterFacility());
        topic.setFolderId(topicCheck.getFolderId());
        topic.setCircle(topicCheck.getCircle());
        topic.setScore(topicCheck.getScore());
        topic.setTop(topicCheck.getTop());
        topic.setIsRepost(topicCheck.getIsRepost());
        topic.setType(topicCheck.getType());
        topic.setAttachment(topicCheck.getAttachment());
        topic.setReadPersonCount(topicCheck.getReadPersonCount());
        topic.setShareUrl(topicCheck.getShareUrl());
        topic.setAlreadlyRead(topicCheck.getAlreadlyRead());

        topic.setUuid(topicCheck.getUuid());
        topic.setBbsid(topicCheck.getBbsid());
        topic.setCreate_puid(topicCheck.getCreate_puid());

        topic.setRemind(topicCheck.getRemind());
        topic.setPrefix(topicCheck.getPrefix());

        return topic;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TopicReplyCheckListFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicReplyCheckListFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TopicReplyCheckListFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(TopicReplyCheckListFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicReplyCheckListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen returning a "topic" check makes the fragment drop that item by id and
        // set hasChanged, without a network reload.
        if (requestCode == REQUEST_TOPIC_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    TopicCheck topicCheck = bundle.getParcelable("topic");
                    if (topicCheck != null) {
                        removeCheck(topicCheck);
                        adapter.notifyDataSetChanged();
                        hasChanged = true;
                    }
                }
            }
        } else if (requestCode == REQUEST_SEARCH) {
            // The search screen reports "change" when it altered items, and then the whole list
            // reloads from the first page, because items here may be gone.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    boolean change = bundle.getBoolean("change");
                    if (change) {
                        reloadFromStart();
                    }
                }
            }
        }
    }

    /**
     * Removes only the first item with a matching id and stops; when no item matches, the list is
     * left as it was.
     */
    private void removeCheck(TopicCheck topicCheck) {
        if (topicCheck == null) {
            return;
        }
        int size = topicChecks.size();
        for (int i = 0; i < size;) {
            TopicCheck item = topicChecks.get(i);
            if (topicCheck.getId() == item.getId()) {
                topicChecks.remove(i);
                return;
            }
            i++;
        }
    }

    private void handleListResult(Result result) {
        // Pull-to-refresh is finished for every outcome, but a status-1 response with null data
        // returns without touching the list or the footer.
        refreshLayout.finishRefresh();
        if (result.getStatus() == 1) {
            TopicOffsetData topicOffsetData = (TopicOffsetData) result.getData();
            if (topicOffsetData == null) {
                return;
            }
            // An empty cursor means this response is a first page, e.g. after refresh or search,
            // so old rows are cleared before the new ones are added.
            if (StringUtils3.isEmpty(lastValue)) {
                topicChecks.clear();
            }
            // The response's lastValue becomes the cursor, so the footer's next load-more
            // continues after this page.
            lastValue = topicOffsetData.getLastValue();
            List list = topicOffsetData.getList();
            if (list != null && !list.isEmpty()) {
                topicChecks.addAll(list);
            }
            initUserFlowerLoader();
            adapter.notifyDataSetChanged();
            updateEmptyView();

            // A lastPage value of 0 shows load-complete. Any other value shows load-more and
            // schedules checkLoadMore 20ms later, so it reads visible positions after the notified
            // change.
            if (topicOffsetData.getLastPage() == 0) {
                footer.setLoadEnable(true);
                footer.showLoadComplete();
            } else {
                footer.setLoadEnable(true);
                footer.showLoadMore();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 20);
            }
        } else {
            // For any status other than 1, the list is left as it was and the reload view is
            // shown. Tapping it repeats the request with the same cursor, and the server message
            // is toasted.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    loadTopicList();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ToastUtils2.showText(activity, result.getMessage());
        }
    }

    /**
     * Only status 1 removes the item and re-checks paging after 100ms, because the shorter list
     * may no longer fill the screen; the server message is toasted for every status.
     */
    private void handleCheckResult(Result result, TopicCheck topicCheck) {
        if (result.getStatus() == 1) {
            removeCheck(topicCheck);
            updateEmptyView();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkLoadMore();
                }
            }, 100);
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showText(activity, result.getMessage());
    }


    /**
     * One class serves all three loader ids: list loads use the no-argument constructor, while
     * delete and release pass the affected item.
     */
    public class TopicListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle bundle) {
            // Each loader gets the bundle's apiUrl and the shared background parser, so parsing is
            // done before onLoadFinished runs.
            DataLoader dataLoader = new DataLoader(activity, bundle);
            dataLoader.setOnCompleteListener(loadCompleteListener);
            return dataLoader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            // The finished loader is destroyed at once, so the next initLoader with this id starts
            // a new request. The progress view is hidden whichever request finished.
            getLoaderManager().destroyLoader(loaderId);
            progressView.setVisibility(View.GONE);
            if (loaderId == LOADER_LIST) {
                handleListResult(result);
            } else if (loaderId == LOADER_DELETE || loaderId == LOADER_RELEASE) {
                // hasChanged is set for every finished delete or release, whatever the result
                // status.
                hasChanged = true;
                handleCheckResult(result, topicCheck);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }

        /**
         * Null for list loads; for delete or release it is the row that handleCheckResult removes
         * on status 1.
         */
        public TopicCheck topicCheck;

        public TopicListLoaderCallbacks(TopicCheck check) {
            super();
            this.topicCheck = check;
        }

        public TopicListLoaderCallbacks() {
            super();
        }
    }

    @NBSInstrumented
    public class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Only the left button acts: it passes the back press to the host activity, which can
            // reach onBackPressed above.
            if (v.getId() == R.id.btnLeft) {
                activity.onBackPressed();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
