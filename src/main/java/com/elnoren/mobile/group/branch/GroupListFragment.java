/*
 * Shows the signed-in user's groups and folders as a swipeable list with a topic feed for the
 * shown node beneath it, or, in embedded mode, shows keyword search results whose rows a tap joins
 * or opens. Folder contents come from the shared GroupManager, which the fragment both drives
 * through loadGroups calls and listens to. Its callbacks lead back into showGroup, which copies
 * the node's children into groups, restores the saved scroll position and rebuilds dynamicList
 * from the per-group topic cache. Topic pages are fetched through the view model with paging
 * cursors kept per group id in updateTimes and updateIds, then merged into dynamicCache by
 * handleTopicPage. Group actions such as pin, join, quit and folder deletion call the view model
 * and then either ask GroupManager to refresh or, in embedded mode, patch the local Group.
 * Listeners are registered in onAttach and onCreateView and removed in onDestroy and
 * onDestroyView.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.viewmodel.GroupListViewModel;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.resource.home.NewHomeSearchActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data2;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.AccountCallback;
import account.AccountStateListener;
import account.ConfirmCallback;
import app.mine.info.ProfileIntents;
import app.base.BackHandler;
import app.base.BaseFragment;
import errors.ErrorMessages;
import app.net.http.HttpHelper;
import app.image3.ImageUrlUtils;
import app.api.ApiUrls;
import app.live.push.AttachmentManager;
import app.popup2.CacheManager;
import app.mobile.constant.TopicExtras;
import app.startup.api.AttachmentConverter;
import app.attachment.convert.JoinGroupDialog;
import app.group.listing.BaseGroupLoader;
import app.group.listing.GroupEditorLauncher;
import app.group.listing.GroupUtils;
import group.topic.detail.ForwardManager;
import group.topic.detail.GroupCategoryFragment;
import app.mobile.group.ui.TopicReadersFragment;
import app.launch.ChapterPickerActivity;
import app.launch.account.AccountInfoManager;
import app.list.IntentRouter;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.reader.scan.ScanHelper;
import app.swipeback.PopupManager;
import app.util2.AppConfig;
import app.imaging.GsonProvider;
import app.popup.PopupListMenu;
import app.util2.DensityUtils;
import app.common.util.StringUtils;
import app.util2.ToastUtils2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

/**
 * Implements the GroupManager change and data callbacks, the adapter's group actions, item clicks
 * and long clicks, pull-to-refresh and back handling, so most behavior enters through those
 * overrides rather than through public methods.
 */
@NBSInstrumented
public class GroupListFragment extends BaseFragment implements BackHandler, GroupManager.OnGroupChangeListener, View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener, GroupListAdapter.GroupActionListener, AdapterView.OnItemLongClickListener, GroupManager.OnGroupDataListener {
    /**
     * Argument key read in onAttach; updateToolbar compares its int value with
     * ToolbarStyle.HIDE.ordinal(), so passing 1 hides the toolbar.
     */
    public static final String TOOLBAR_STYLE_KEY = "toolbarStyle";
    /**
     * Search page size; loadSearchResults derives the next page from it, e.g. 40 loaded groups
     * give page 40 / 20 + 1 = 3.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Sent as the search type to the view model and used as the history type in
     * recordSearchHistory, so requests and saved history share one type value.
     */
    public static final int SEARCH_TYPE = 2;
    /**
     * Value of the "from" argument that switches the fragment into keyword search mode;
     * isEmbeddedMode compares fromType with it.
     */
    public static final int EMBEDDED_MODE = 1;

    /**
     * Request codes that onActivityResult dispatches on; each must differ from the others and from
     * the 889 used inline in openInvitationCode.
     */
    public static final int REQUEST_EDIT_FOLDER = 0x9030;
    public static final int REQUEST_MOVE_GROUPS = 0x9031;
    public static final int REQUEST_EDIT_GROUP = 0x9032;

    public static final int REQUEST_CREATE_FOLDER = 0x9033;
    /**
     * A successful result for this code that carries a "group" extra opens that group's page.
     */
    public static final int REQUEST_CREATE_TOPIC = 0x8041;

    /**
     * Only the ordinal is used: the toolbarStyle argument is stored as an int and compared with
     * HIDE.ordinal().
     */
    public enum ToolbarStyle {
        NORMAL, HIDE
    }

    /**
     * Node now shown; null until onAttach finds the folder argument in GroupManager or
     * onCreateView falls back to the root. Its id, through GroupUtils.getGroupId, keys every
     * per-group map below.
     */
    public Group currentGroup;
    /**
     * Folder passed in the arguments; hasParentGroup stops back navigation once currentGroup has
     * the same id, so back never climbs above the folder the fragment was opened on.
     */
    public Group folderGroup;
    /**
     * Set in onAttach; used as context for GroupManager calls, dialogs and intents.
     */
    public FragmentActivity hostActivity;
    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public TextView titleView;
    /**
     * Created only in embedded mode by initView, so it is null in normal mode.
     */
    public FooterLoadTrigger footerTrigger;

    public SwipeListView listView;
    public View loadingView;
    public View footLoadingView;
    public GroupListAdapter adapter;
    /**
     * Half the screen width minus 36dp, computed in onAttach and sent with every topic list
     * request; e.g. a 1080 px screen where 36dp is 108 px gives (1080 - 108) / 2 = 486.
     */
    public int itemWidth;
    /**
     * Built in onAttach with groupUpdateListener, so attachment updates redraw the shown group's
     * feed; paused, resumed and released along with the fragment.
     */
    public AttachmentManager attachmentManager;
    public TextView emptyListTip;
    public TextView noDataTip;
    public View reloadView;
    public View container;
    public View searchHeader;
    public SearchBar searchBar;
    public LabelHeader marketLabel;

    public UserFlowerData flowerData;
    /**
     * Registered with GroupManager in onAttach only outside embedded mode, and removed in
     * onDestroy.
     */
    public BaseGroupLoader groupLoadListener;
    /**
     * Bound to the looper of the thread that constructs the fragment; chooseGroupForNewTopic posts
     * its toast through it from a worker thread.
     */
    public Handler handler = new Handler();
    /**
     * Rows the adapter shows: folder children in normal mode, search results in embedded mode.
     * Code changes this list and then calls notifyDataSetChanged.
     */
    public List<Group> groups = new ArrayList<>();

    /**
     * Topics fetched so far for each group id; handleTopicPage appends pages here and
     * loadCachedTopics copies them into dynamicList. Praise, follow and block handlers edit these
     * cached objects in place.
     */
    public Map<Long, List<DynamicDataInfo>> dynamicCache = new HashMap<>();
    public GroupListViewModel viewModel;

    /**
     * Feed list given to the adapter; rebuilt from dynamicCache, with a divider of type -65411 at
     * index 0 whenever it is non-empty.
     */
    public List<DynamicDataInfo> dynamicList = new ArrayList<>();
    public int fromType;
    /**
     * First visible row saved per group id, so returning to a node restores where the user was.
     */
    public Map<Long, Integer> scrollPositions = new HashMap<>();
    /**
     * Search keyword; set from the "keyword" argument in onAttach and trimmed by setKeyword.
     */
    public String keyword = "";
    /**
     * All search results received so far; its size picks the next page and is compared with
     * allCount to detect the end.
     */
    public List<Group> loadedGroups = new ArrayList<>();
    /**
     * Total result count reported by the last search page.
     */
    public int allCount;

    public boolean initialized = false;
    public int retryCount = 0;
    public int footerTriggerMode;
    /**
     * Group chosen for a new topic, written from the worker thread in chooseGroupForNewTopic. It
     * is not cleared before a new pick, so a value from an earlier pick is reused when the server
     * request yields nothing.
     */
    public Group forwardGroup;
    public AccountInfoManager accountInfoManager;
    /**
     * Guards chooseGroupForNewTopic against a second tap while its worker thread runs; every
     * branch of the worker clears it when done.
     */
    public boolean preparingTopic;

    public GroupUpdateListener groupUpdateListener = new GroupUpdateListener();
    /**
     * True while a topic reload is in flight: loadTopics then ignores the saved cursors and
     * handleTopicPage drops the group's cached topics before storing the new page. The adapter
     * reads it through GroupItemCallbacks.isRefreshing.
     */
    public boolean refreshing;
    /**
     * Paging cursor per group id from the last topic page; -1 means the group has no more topics,
     * and a missing entry counts as 0, the first page.
     */
    public Map<Long, Long> updateTimes = new HashMap<>();
    /**
     * Second paging cursor sent alongside updateTimes; 0 or a missing entry is sent as an empty
     * value.
     */
    public Map<Long, Integer> updateIds = new HashMap<>();
    /**
     * Reset on login and set by showGroup when the shown node has no rows.
     */
    public boolean emptyShown;
    public ListFooter listFooter;
    /**
     * From the arguments; 1 makes the root's add menu use the folder menu items.
     */
    public int showGroupPlaza;
    public CacheManager dataCache;
    /**
     * Blocks overlapping keyword searches in loadGroupList; it is cleared there at once for an
     * empty keyword, otherwise it stays set until setLoading clears it.
     */
    public boolean loadingGroups;
    public int toolbarStyle;
    public NBSTraceUnit nbsTraceUnit;
    /**
     * Groups joined from search results in embedded mode; handleQuitResult removes a group from it
     * again.
     */
    public List<Group> joinedGroups = new ArrayList<>();

    /**
     * Tapping the toolbar itself scrolls the list to the top; the right action opens the add menu
     * only after login succeeds, and the second right action starts a new topic.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == GroupListFragment.this.toolbar) {
                scrollListToTop();
            } else if (v == leftAction) {
                getActivity().onBackPressed();
            } else if (v == rightAction) {
                AccountManager.getInstance().requireLogin(GroupListFragment.this, new ConfirmCallback() {
                    @Override
                    public void onLoggedIn() {
                        showPopupMenu(v);
                    }
                });
            } else if (v == rightAction2) {
                chooseGroupForNewTopic();
            }
        }
    };

    public AccountStateListener accountLoginListener = new AccountCallback() {
        @Override
        public void onLogin() {
            // Lets the empty state be flagged again for the new account.
            emptyShown = false;
            if (isAdded()) {
                // Reloads the group tree for the new account; the GroupManager callbacks that
                // follow redraw the list.
                GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.LOAD);
                updateToolbar();
            }
        }

        @Override
        public void onLogout() {
            if (isAdded()) {
                // Drops the previous account's topic pages and cursors before GroupManager is
                // cleared, so none of them is shown or sent as a cursor later.
                clearCaches();
                scrollPositions.clear();
                flowerData = null;
                GroupManager.getInstance(hostActivity).clear();
                updateToolbar();
            }
        }

        @Override
        public void onAccountUpdate() {
        }
    };

    public Group getSelectedGroup() {
        return currentGroup;
    }

    private void openHome() {
        Intent intent = new Intent(hostActivity, HomeFragment.class);
        IntentRouter.startFragment(getContext(), intent);
    }

    public void loadUserAvatar() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String avatarUrl = AccountManager.getInstance().getCurrentAccount().getPic();
        if (avatarUrl != null && !avatarUrl.trim().equals("")) {
            if (avatarUrl.contains("photo.example")) {
                ImageUrlUtils.resize(avatarUrl, 120);
            } else {
                String sizedUrl = avatarUrl + "w=256&h=256";
            }
        }
    }

    /**
     * Sets refreshing before notifying the adapter so it can show its refreshing state, then asks
     * for the current group's first page without the stored cursors.
     */
    private void reloadTopics() {
        refreshing = true;
        adapter.notifyDataSetChanged();
        loadTopics(currentGroup);
    }

    /**
     * Returns early until the fragment is attached and a node is chosen. The root shows the
     * my-group title and the new-topic action; any other node shows its own name and hides that
     * action.
     */
    private void updateToolbar() {
        if (!isAdded()) return;
        if (currentGroup == null) return;
        if (isEmbeddedMode()) {
            toolbar.setVisibility(View.GONE);
        } else {
            // In embedded mode the toolbar is hidden whatever the style; HIDE is only checked
            // outside it.
            if (toolbarStyle == ToolbarStyle.HIDE.ordinal()) {
                toolbar.setVisibility(View.GONE);
            } else {
                if (isRootGroup()) {
                    leftAction.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.my_group));
                    rightAction2.setVisibility(View.VISIBLE);
                    titleView.setTextColor(Color.parseColor("#FF333333"));
                    rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
                } else {
                    leftAction.setVisibility(View.VISIBLE);
                    titleView.setText(currentGroup.getName());
                    titleView.setTextColor(Color.parseColor("#FF333333"));
                    rightAction2.setVisibility(View.GONE);
                    rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
                }
            }
        }
    }

    /**
     * The root is the node whose id GroupUtils maps to 0; the same test picks the all-groups topic
     * URL in loadTopics and shows the market label in showGroup.
     */
    private boolean isRootGroup() {
        return GroupUtils.getGroupId(currentGroup) == 0L;
    }

    private void removeScrollPosition() {
        if (scrollPositions != null && currentGroup != null) {
            scrollPositions.remove(GroupUtils.getGroupId(currentGroup));
        }
    }

    /**
     * Resets both footers and hides the no-data tip before each search. An empty keyword clears
     * the list at once; the search runnable still starts, with the keyword captured here.
     */
    private void loadGroupList() {
        // While a search runs this call does nothing.
        if (loadingGroups) return;
        loadingGroups = true;
        listFooter.setLoadEnable(false);
        footerTrigger.reset();
        noDataTip.setVisibility(View.GONE);
        String searchKeyword = keyword;
        if (StringUtils.isEmpty(searchKeyword)) {
            groups.clear();
            adapter.notifyDataSetChanged();
            loadingGroups = false;
        }
        Context context = getActivity().getApplicationContext();
        // Runs the search on a new thread with the keyword captured above.
        new Thread(new GroupSearchRunnable(this, context, searchKeyword)).start();
    }

    /**
     * Asks for the page after those already loaded, e.g. page 2 after 20 results. A failure only
     * ends the footer's loading state and leaves loadedGroups as is, so the same page is asked for
     * next time.
     */
    private void loadSearchResults() {
        viewModel.searchGroups(keyword, loadedGroups.size() / PAGE_SIZE + 1, PAGE_SIZE, SEARCH_TYPE)
                .observe(this, resource -> {
                    if (resource.isSuccess()) {
                        handleSearchPage((Data2) resource.data);
                    } else if (resource.isError()) {
                        listFooter.loadComplete();
                    }
                });
    }

    /**
     * Called on resume. An empty root gets a LOAD unless GroupManager reports it already loaded,
     * in which case SYNC is used; a root with children always syncs.
     */
    private void syncGroupList() {
        if (currentGroup == null) return;
        if (GroupManager.getInstance(getActivity()).getRootGroup().getList().isEmpty()) {
            if (GroupManager.isLoaded())
                GroupManager.getInstance(getActivity()).loadGroups(getActivity(), GroupManager.LoadMode.SYNC);
            else
                GroupManager.getInstance(getActivity()).loadGroups(getActivity(), GroupManager.LoadMode.LOAD);
        } else {
            GroupManager.getInstance(getActivity()).loadGroups(getActivity(), GroupManager.LoadMode.SYNC);
        }
    }

    private void loadGroupsOnStart() {
        if (!accountInfoManager.isLoaded(hostActivity)) {
            requestAccountInfo();
        } else {
            onAccountInfoLoaded(false);
        }
    }

    private void requestAccountInfo() {
        AccountInfoManager.getInstance().load(hostActivity, new AccountInfoManager.Callback() {
            @Override
            public void onLoaded(int code) {
                if (!isAdded()) {
                    return;
                }
                onAccountInfoLoaded(true);
            }

            @Override
            public void onFailed() {
                if (!isAdded()) {
                    return;
                }
                // retry at most twice
                if (retryCount < 2) {
                    requestAccountInfo();
                    retryCount++;
                }
            }
        });
    }

    private void onAccountInfoLoaded(boolean loaded) {
    }

    private void initView(View rootView) {
        container = rootView.findViewById(R.id.container);

        initToolbar(rootView);
        listView = (SwipeListView) rootView.findViewById(R.id.lv_group);
        listView.setRefreshEnable(false);
        // Outside embedded mode the list gets a tappable search header and a market label;
        // showGroup decides whether the label is shown.
        if (!isEmbeddedMode()) {
            searchHeader = LayoutInflater.from(hostActivity).inflate(R.layout.search_bar_normal_parent_nobottomsize, null);
            searchBar = (SearchBar) searchHeader.findViewById(R.id.searchBar);
            searchHeader.setOnClickListener(this);
            listView.addHeaderView(searchHeader);

            marketLabel = new LabelHeader(hostActivity);
            marketLabel.setup();
            marketLabel.setLabel(getString(R.string.menu_group_list_group_market));
            marketLabel.setLabelTextColor(0xFF0066CC);
            marketLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    openGroupMarket();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);

        listView.setOnItemClickListener(this);
        // The adapter is built over groups and dynamicList; later code changes those lists and
        // then calls notifyDataSetChanged.
        adapter = new GroupListAdapter(hostActivity, groups, null, dynamicList, fromType);
        adapter.setAttachmentManager(attachmentManager);
        adapter.setGroupActionListener(this);
        adapter.setTopicActionCallbacks(new GroupItemCallbacks());
        // Long press is wired only outside embedded mode; embedded mode instead gets the footer
        // trigger, whose click restarts search paging in resetPaging.
        if (!isEmbeddedMode()) {
            listView.setOnItemLongClickListener(this);
        } else {
            footerTrigger = new FooterLoadTrigger(hostActivity);
            footerTrigger.reset();
            footerTrigger.setOnClickListener(this);
            listView.addFooterView(footerTrigger);
        }
        listFooter = new ListFooter(getActivity());
        // Load-more pages search results in embedded mode and topics of the shown node otherwise.
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (fromType == EMBEDDED_MODE) {
                    loadSearchResults();
                } else {
                    loadTopics(currentGroup);
                }
            }
        });
        listFooter.setLoadEnable(false);
        listView.addFooterView(listFooter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the footer status is 2, the no-more state is shown only if the list is
                // longer than the visible rows; a list that fits on screen disables the footer.
                if (listFooter.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        listFooter.setLoadEnable(true);
                        listFooter.showNoMore();
                    } else {
                        listFooter.setLoadEnable(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Closes the audio player's switch window as soon as the user starts dragging.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().closeWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }

                // Stopping with the last row visible asks the footer to load more.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    listFooter.loadMore();
                }
            }
        });

        // Headers and footers are added before the adapter is set, which older ListView versions
        // require.
        listView.setAdapter(adapter);

        loadingView = rootView.findViewById(R.id.loading);
        footLoadingView = rootView.findViewById(R.id.foo_loading);
        reloadView = rootView.findViewById(R.id.reload);
        noDataTip = (TextView) rootView.findViewById(R.id.tv_no_data_tip);
        emptyListTip = (TextView) rootView.findViewById(R.id.tv_empty_list_tip);
        emptyListTip.setVisibility(View.GONE);

        // Relies on currentGroup, which onCreateView sets before calling initView.
        updateToolbar();
    }

    /**
     * Drops all topic pages and both paging cursors; saved scroll positions are kept.
     */
    private void clearCaches() {
        dynamicCache.clear();
        updateTimes.clear();
        updateIds.clear();
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), NewHomeSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Returns 0 for a node whose position was never saved.
     */
    private int getScrollPosition() {
        int position = 0;
        if (scrollPositions != null && currentGroup != null) {
            Integer pos = scrollPositions.get(GroupUtils.getGroupId(currentGroup));
            if (pos != null) {
                position = pos;
            }
        }

        return position;
    }

    private boolean isEmbeddedMode() {
        return fromType == EMBEDDED_MODE;
    }

    private boolean checkLoginState() {
        boolean isGuest = AccountManager.getInstance().isGuest();
        if (isGuest) {
            AccountManager.getInstance().handleNotLoggedIn();
            return true;
        }
        return false;
    }

    /**
     * Sends the shown node's id as the folder, or "0" when no node is shown.
     */
    private void openCreateGroup() {
        Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
        intent.putExtra("folderid", currentGroup == null ? "0" : currentGroup.getId());
        startActivity(intent);
    }

    /**
     * Starts search paging over from page 1 by clearing loadedGroups and allCount and asking the
     * footer to load. groups itself is kept, so handleSearchPage drops results whose id is already
     * listed.
     */
    private void resetPaging() {
        footerTrigger.reset();
        listFooter.setLoadEnable(true);
        loadedGroups.clear();
        allCount = 0;

        listFooter.setLoadEnable(true);
        listFooter.loadMore();
    }

    /**
     * Already at the top does nothing. From far down it first jumps to row 10 so the smooth scroll
     * covers at most ten rows; e.g. with rows 40 to 48 visible the list jumps to 10 and, 20 ms
     * later, smoothly scrolls to 0.
     */
    private void scrollListToTop() {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (first == 0) {
            return;
        }
        if (last > 10) {
            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);

            }
        }, 20);

    }

    /**
     * No rows disables the footer; otherwise a cursor of -1 for the shown node shows no-more, and
     * any other cursor leaves the footer ready to load.
     */
    private void updateLoadMoreState() {
        if (groups.isEmpty()) {
            listFooter.setLoadEnable(false);
        } else {
            if (hasMoreTopics(currentGroup)) {
                listFooter.setLoadEnable(true);
                listFooter.loadComplete();
            } else {
                listFooter.setLoadEnable(true);
                listFooter.showNoMore();
            }
        }
    }

    /**
     * Keeps one history row per keyword and type: a repeat bumps its count and time, a new keyword
     * is inserted with count 1. Called after item taps in embedded mode.
     */
    private void recordSearchHistory() {
        if (StringUtils.isEmpty(keyword)) return;
        SearchHistoryDao dao = SearchHistoryDao.getInstance(hostActivity);
        SearchHistoryItem item = dao.queryItem(SEARCH_TYPE, keyword);
        if (item != null) {
            item.setCount(item.getCount() + 1);
            item.setSearchTime(System.currentTimeMillis());
            dao.update(item);
        } else {
            SearchHistoryItem newItem = new SearchHistoryItem();
            newItem.setCount(1);
            newItem.setSearchTime(System.currentTimeMillis());
            newItem.setKeyword(keyword);
            newItem.setType(SEARCH_TYPE);
            dao.insert(newItem);
        }
    }

    // Picks the group to post a new topic in: latest forward history, then the server default, then the first group.
    private void chooseGroupForNewTopic() {
        // Only a logged-in user reaches the worker thread, and the preparingTopic check drops
        // repeated taps.
        AccountManager.getInstance().requireLogin(this, new ConfirmCallback() {
            @Override
            public void onLoggedIn() {
                if (preparingTopic) {
                    return;
                }
                preparingTopic = true;
                // History reading, JSON parsing and the HTTP request run on a new thread;
                // openCreateTopic is called from it as well, while the toast goes through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Up to 10 history entries of type 1 are read.
                        List<ForwardHistory> histories = new ForwardManager().getHistoryByTypes(hostActivity, new int[]{1}, 10);
                        List<Group> historyGroups = new ArrayList<>();
                        if (histories != null && !histories.isEmpty()) {
                            for (ForwardHistory history : histories) {
                                Group group = history.getGroup();
                                if (group == null) {
                                    // An entry without a parsed group is parsed from its stored
                                    // JSON instead.
                                    Gson gson = GsonProvider.get();
                                    String json = history.getJson();
                                    group = !(gson instanceof Gson) ? gson.fromJson(json, Group.class)
                                            : NBSGsonInstrumentation.fromJson(gson, json, Group.class);
                                }
                                if (group != null) {
                                    historyGroups.add(group);
                                }
                            }
                            // Index 0 is taken only when a history entry produced a group.
                            if (!historyGroups.isEmpty()) {
                                forwardGroup = historyGroups.get(0);
                                openCreateTopic(forwardGroup);
                            }
                            // Cleared whether or not a group was found. When entries exist but
                            // none yields a group, no topic page opens and neither the server
                            // default nor the first listed group is tried.
                            preparingTopic = false;
                        } else {
                            // With no history, the server's default group is requested; a "result"
                            // of 1 means the "data" object holds the group.
                            String url = ApiUrls.getDefaultTopicGroupUrl(hostActivity);
                            try {
                                String response = HttpHelper.getText(url);
                                JSONObject object = new JSONObject(response);
                                if (object.optInt("result") == 1) {
                                    Gson gson = GsonProvider.get();
                                    JSONObject data = object.optJSONObject("data");
                                    String json;
                                    if (!(data instanceof JSONObject)) {
                                        json = data.toString();
                                    } else {
                                        json = NBSJSONObjectInstrumentation.toString(data);
                                    }
                                    forwardGroup = !(gson instanceof Gson) ? gson.fromJson(json, Group.class)
                                            : NBSGsonInstrumentation.fromJson(gson, json, Group.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (forwardGroup != null) {
                                openCreateTopic(forwardGroup);
                                preparingTopic = false;
                            } else if (!groups.isEmpty()) {
                                forwardGroup = groups.get(0);
                                openCreateTopic(forwardGroup);
                                preparingTopic = false;
                            } else {
                                // Cleared before the toast is posted, so the next tap can start a
                                // new pick.
                                preparingTopic = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils2.show(hostActivity,
                                                "\u8bf7\u5148\u52a0\u5165\u4e00\u4e2a\u5c0f\u7ec4\u4e4b\u540e\u518d\u6765\u53d1\u8bdd\u9898\u5427\uff01");
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        });
    }

    private void openGroupCategory() {
        GroupCate cate = new GroupCate();
        cate.setCateName(getString(R.string.grouplist_title));
        cate.setIspublic(0);
        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        intent.putExtra("class", GroupCategoryFragment.class.getName());
        Bundle args = new Bundle();
        args.putSerializable("cate", cate);
        args.putBoolean("isShowTopBar", true);
        intent.putExtra("data", args);
        startActivity(intent);
    }

    private void openGroupMarket() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.menu_group_list_group_market));
        params.setUrl("https://group.example/app/circle/market");
        params.setUseClientTool(1);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Started with request code 889, which has no branch in onActivityResult.
     */
    private void openInvitationCode() {
        Intent intent = new Intent(hostActivity, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        startActivityForResult(intent, 889);
    }

    private void openGroupLive() {
        String url = ApiUrls.getGroupLiveUrl();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(getString(R.string.group_live));
        params.setUseClientTool(1);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        hostActivity.startActivity(intent);
    }

    private void openMobileLibrary() {
        String url = ApiUrls.getMobileLibraryUrl(AccountManager.getInstance().getCurrentAccount().getDxfid());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(getString(R.string.group_mobile_library));
        params.setUseClientTool(1);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        hostActivity.startActivity(intent);
    }

    private void openSelectorPage() {
        Intent intent = new Intent(hostActivity, ChapterPickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26928);
        intent.putExtras(bundle);
        IntentRouter.startFragment(getActivity(), intent);
    }

    private void openGroupOffice() {
        AccountManager.getInstance().requireLogin(this, new ConfirmCallback() {
            @Override
            public void onLoggedIn() {
                String url = ApiUrls.getGroupOfficeUrl();
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                params.setTitle(getString(R.string.group_office));
                params.setUseClientTool(1);
                Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                hostActivity.startActivity(intent);
            }
        });
    }

    private void setFlowerData(UserFlowerData data) {
        if (data == null) return;
        flowerData = data;
    }

    /**
     * Moves up one level, dropping the saved position of the node being left and reloading the
     * parent's topics.
     */
    private void goBackToParent() {
        showFolder(currentGroup.getParent(), true, true);
    }

    /**
     * Back stays inside the fragment while the shown node has a parent, except on the folder the
     * fragment was opened on; e.g. opened on folder A, back from its subfolder B returns to A, and
     * back on A lets the host handle it.
     */
    private boolean hasParentGroup() {
        if (currentGroup != null && currentGroup.getParent() != null) {
            return folderGroup == null || !StringUtils.isEqual(folderGroup.getId(), currentGroup.getId());
        }
        return false;
    }

    public void onRefreshTopics() {
        reloadTopics();
    }

    @Override
    public boolean hasPrevious() {
        return hasParentGroup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A renamed folder is merged into GroupManager's node: the callback copies only the new
        // name onto the existing node and returns false when no node is found.
        if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("result");
                result.getString("option");
                Group folder = (Group) result.getParcelable("folder");
                GroupManager.getInstance(hostActivity).updateGroup(hostActivity, folder, new GroupManager.GroupMergeCallback() {
                    @Override
                    public boolean merge(Group oldGroup, Group newGroup) {
                        if (oldGroup != null) {
                            oldGroup.setName(newGroup.getName());
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        } else if (requestCode == REQUEST_MOVE_GROUPS) {
            // The tree is refreshed when groups were moved or new folders were made; the result
            // bundle is read without a null check on data.
            if (resultCode == Activity.RESULT_OK) {
                Bundle result = data.getBundleExtra("result");
                ArrayList newFolders = result.getParcelableArrayList("newFolderList");
                if (result.getBoolean("moved") || !newFolders.isEmpty()) {
                    GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == REQUEST_EDIT_GROUP) {
            // Refreshes the tree only when the settings screen reports a change.
            if (resultCode == Activity.RESULT_OK && data.getBundleExtra("result").getBoolean("changed")) {
                GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.REFRESH);
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.REFRESH);
            }
        } else if (requestCode == REQUEST_CREATE_TOPIC && resultCode == Activity.RESULT_OK && data != null) {
            Group group = (Group) data.getParcelableExtra("group");
            if (group != null) {
                openGroupDetail(group);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (FragmentActivity) activity;
        // Created here so it can be registered below and removed in onDestroy.
        groupLoadListener = new GroupLoadCallback(getActivity());
        // Arguments are read without a null check, so they must have been set, as newInstance
        // does.
        folderGroup = (Group) getArguments().getParcelable("folder");
        if (folderGroup != null) {
            // The passed folder is replaced by GroupManager's node with the same id when one
            // exists; otherwise currentGroup stays null and onCreateView falls back to the root.
            Group group = GroupManager.getInstance(activity).findGroup(folderGroup.getId());
            if (group != null) {
                currentGroup = group;
            }
        }
        itemWidth = (DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dp2px(getActivity(), 36.0F)) / 2;
        fromType = getArguments().getInt("from");
        showGroupPlaza = getArguments().getInt("showGroupPlaza", 0);
        footerTriggerMode = getArguments().getInt("showFooterTrigger");
        keyword = getArguments().getString("keyword");
        toolbarStyle = getArguments().getInt(TOOLBAR_STYLE_KEY);

        // Embedded mode follows only group changes, which onGroupsChanged turns into a plain
        // adapter refresh, not tree loads or data events.
        if (!isEmbeddedMode()) {
            GroupManager.getInstance(activity).addLoadListener(groupLoadListener);
            GroupManager.getInstance(activity).addDataListener(this);
        }
        GroupManager.getInstance(activity).addChangeListener(this);

        attachmentManager = new AttachmentManager(hostActivity, groupUpdateListener);
        dataCache = CacheManager.getInstance();
        accountInfoManager = AccountInfoManager.getInstance();
    }

    /**
     * Returns true when back was handled by moving to the parent node; false lets the host handle
     * it.
     */
    @Override
    public boolean onBackPressed() {
        if (hasPrevious()) {
            goBackToParent();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        view.getId();
        // The search header opens the search page; the embedded footer trigger restarts search
        // paging.
        if (view.equals(searchHeader)) {
            openSearch();
        } else if (view.equals(footerTrigger)) {
            resetPaging();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(GroupListFragment.class.getName(), "com.elnoren.mobile.group.branch.GroupListFragment", container);
        // Scoped to this fragment and created before any method that sends a request can run.
        viewModel = ViewModelProviders.of(this).get(GroupListViewModel.class);

        // Account callbacks are tied to this fragment and unregistered in onDestroyView.
        AccountManager.getInstance().registerLifecycleCallback(this, accountLoginListener);

        View rootView = inflater.inflate(R.layout.fragment_group_list, container, false);
        // Falls back to the root when onAttach found no matching folder.
        if (currentGroup == null) {
            currentGroup = GroupManager.getInstance(hostActivity).getRootGroup();
        }

        initView(rootView);

        // Content loads only after login is confirmed: a keyword search in embedded mode,
        // otherwise the current node without a topic reload.
        AccountManager.getInstance().requireLogin(this,
                new ConfirmCallback() {
                    @Override
                    public void onLoggedIn() {
                        if (isEmbeddedMode()) {
                            loadGroupList();
                        } else {
                            showGroup(currentGroup, false);
                        }
                    }
                });
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupListFragment.class.getName(), "com.elnoren.mobile.group.branch.GroupListFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        // All three GroupManager listeners are removed even in embedded mode, where only the
        // change listener was added; attachment work is released before the super call.
        GroupManager.getInstance(getActivity()).removeLoadListener(groupLoadListener);
        GroupManager.getInstance(getActivity()).removeChangeListener(this);
        GroupManager.getInstance(getActivity()).removeDataListener(this);
        attachmentManager.release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AccountManager.getInstance().unregisterLifecycleCallback(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Rapid repeat taps are ignored.
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // getItemAtPosition accounts for the header row, which yields neither a Group nor a topic
        // and falls through.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Group) {
            Group group = (Group) item;
            // The isFolder value picks the action: -65408 does nothing, 0 opens the group page, 1
            // enters the folder, -65409 joins or opens, and -65410 switches between the full list
            // and this single row.
            if (group.getIsFolder() == -65408) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            if (group.getIsFolder() == 0) {
                openGroupDetail(group);
            } else if (group.getIsFolder() == 1) {
                showFolder(group, false, true);
            } else if (group.getIsFolder() == -65409) {
                joinOrOpenGroup(group);
            } else if (group.getIsFolder() == -65410) {
                // With only this row listed, the current node is redrawn to restore the full list;
                // otherwise the list shrinks to this one row.
                if (groups.size() == 1) {
                    loadCurrentGroup(false);
                } else {
                    groups.clear();
                    groups.add(group);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (item instanceof DynamicDataInfo) {
            DynamicDataInfo info = (DynamicDataInfo) item;
            // The divider of type -65411 added by loadCachedTopics is not clickable.
            if (info.getType() == -65411) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            openTopicDetail(info);
        }
        // Taps that get this far in embedded mode record the keyword; the early returns above skip
        // it.
        if (isEmbeddedMode()) {
            recordSearchHistory();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Long press only handles pinned plain groups and folders. The settings opened are for the
     * pressed item.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Group) {
            Group group = (Group) item;
            if (group.getTop() == 1 && (group.getIsFolder() == 0 || group.getIsFolder() == 1)) {
                openGroupSettings(group, group.getTop());
                return true;
            }
        }
        // Returning false leaves the long press unconsumed for every other row.
        return false;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupListFragment.class.getName(), this);
        super.onPause();
        attachmentManager.pause();
    }

    /**
     * Pull-to-refresh syncs the tree; GroupLoadCallback.loadGroups stops the list's refresh
     * indicator.
     */
    @Override
    public void onRefresh() {
        GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.SYNC);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupListFragment.class.getName(), "com.elnoren.mobile.group.branch.GroupListFragment");
        super.onResume();
        // Guests skip the sync and leave attachment work paused.
        if (AccountManager.getInstance().isGuest()) {
            NBSFragmentSession.fragmentSessionResumeEnd(GroupListFragment.class.getName(), "com.elnoren.mobile.group.branch.GroupListFragment");
            return;
        }

        syncGroupList();
        attachmentManager.resume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupListFragment.class.getName(), "com.elnoren.mobile.group.branch.GroupListFragment");
    }

    /**
     * Asks for the opposite pin state: 0 becomes 1 and any other value becomes 0. While loading,
     * the loading view shows and the left action is disabled; both are restored before the result
     * is handled.
     */
    private void toggleGroupTop(Group group) {
        int toTop = group.getTop() == 0 ? 1 : 0;
        viewModel.setGroupTop(group.getId(), toTop).observe(this, resource -> {
            if (resource.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                leftAction.setEnabled(false);
                return;
            }
            loadingView.setVisibility(View.GONE);
            leftAction.setEnabled(true);
            if (resource.isSuccess()) {
                handleTopResult(resource.data, group);
            } else if (resource.isError()) {
                ToastUtils2.showError(hostActivity, ErrorMessages.toUserMessage(resource.error));
            }
        });
    }

    /**
     * Same loading handling as toggleGroupTop, but always asks to pin, sending both the id and the
     * bbsid.
     */
    private void pinGroup(Group group) {
        viewModel.pinGroup(group.getId(), group.getBbsid())
                .observe(this, resource -> {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        leftAction.setEnabled(false);
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    leftAction.setEnabled(true);
                    if (resource.isSuccess()) {
                        handleSetTopResult(resource.data, group);
                    } else if (resource.isError()) {
                        ToastUtils2.showError(hostActivity, ErrorMessages.toUserMessage(resource.error));
                    }
                });
    }

    /**
     * Rebuilds dynamicList from the given group's cache. Returns true when a cache entry exists,
     * even an empty one; without an entry the feed stays empty and the footer is asked to load.
     */
    private boolean loadCachedTopics(Group group) {
        dynamicList.clear();
        List<DynamicDataInfo> data = dynamicCache.get(GroupUtils.getGroupId(group));
        if (data != null) {
            dynamicList.addAll(data);
            if (!dynamicList.isEmpty()) {
                DynamicDataInfo divider = new DynamicDataInfo();
                // Placed first so the topics follow it; onItemClick ignores this type.
                divider.setType(-65411);
                dynamicList.add(0, divider);
            }

            // Attachments are loaded for the cached topics only, not for the divider.
            loadAttachments(data);
            return true;
        }
        listFooter.setLoadEnable(true);
        listFooter.loadMore();
        return false;
    }

    /**
     * Same loading handling as pinGroup, asking to unpin instead.
     */
    private void unpinGroup(Group group) {
        viewModel.unpinGroup(group.getId(), group.getBbsid())
                .observe(this, resource -> {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        leftAction.setEnabled(false);
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    leftAction.setEnabled(true);
                    if (resource.isSuccess()) {
                        handleUnpinResult(resource.data, group);
                    } else if (resource.isError()) {
                        ToastUtils2.showError(hostActivity, ErrorMessages.toUserMessage(resource.error));
                    }
                });
    }

    /**
     * Started for a result so onActivityResult can open the group the topic was posted in.
     */
    private void openCreateTopic(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("from", 61221);
        Intent intent = new Intent(hostActivity, CreateTopicActivityNew.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_CREATE_TOPIC);
    }

    /**
     * Same loading handling as the pin requests; success removes the folder through
     * handleDeleteResult.
     */
    private void deleteFolder(Group group) {
        viewModel.deleteFolder(group.getId())
                .observe(this, resource -> {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        leftAction.setEnabled(false);
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    leftAction.setEnabled(true);
                    if (resource.isSuccess()) {
                        handleDeleteResult(resource.data, group);
                    } else if (resource.isError()) {
                        ToastUtils2.showError(hostActivity, ErrorMessages.toUserMessage(resource.error));
                    }
                });
    }

    /**
     * -1 is the stored cursor meaning no more pages, and a group without a cursor counts as having
     * more; e.g. with updateTimes {5: -1}, group 5 gives false and group 6 gives true.
     */
    private boolean hasMoreTopics(Group group) {
        long updateTime = updateTimes.containsKey(GroupUtils.getGroupId(group)) ?
                updateTimes.get(GroupUtils.getGroupId(group)) : 0L;
        return updateTime != -1L;
    }

    private void loadTopics(Group group) {
        // A refresh bypasses the end-of-list check and sends empty cursors, so the first page
        // comes back.
        if (hasMoreTopics(group) || refreshing) {
            long updateTime = 0L;
            int updateId = 0;
            if (!refreshing) {
                updateTime = updateTimes.containsKey(GroupUtils.getGroupId(group)) ?
                        updateTimes.get(GroupUtils.getGroupId(group)) : 0L;
                if (updateIds.containsKey(GroupUtils.getGroupId(group))) {
                    updateId = updateIds.get(GroupUtils.getGroupId(group));
                }
            }

            String url;
            // The two URLs differ only in the group id argument: the root sends none, any other
            // node sends its own id.
            if (GroupUtils.getGroupId(group) == 0L) {
                url = ApiUrls.getTopicListUrl(hostActivity, 4, null, null,
                        0, 20, null, null, null,
                        itemWidth, updateTime == 0L ? "" : "" + updateTime, updateId != 0 ? "" + updateId : "");
            } else {
                url = ApiUrls.getTopicListUrl(hostActivity, 4, null, null,
                        0, 20, null, null, "" + group.getId(),
                        itemWidth, updateTime == 0L ? "" : "" + updateTime, updateId != 0 ? "" + updateId : "");
            }

            // refreshing is cleared on both success and error.
            viewModel.loadTopics(url).observe(this,
                    resource -> {
                        if (resource.isSuccess()) {
                            handleTopicPage((Data2) resource.data, group);
                            refreshing = false;
                        } else if (resource.isError()) {
                            refreshing = false;
                        }
                    });
        } else {
            // With no more pages only the footer is updated, which then shows no-more.
            updateLoadMoreState();
        }

    }

    /**
     * Packs the group's identity into a one-element list for the move screen; its result returns
     * under REQUEST_MOVE_GROUPS.
     */
    private void openFolderMove(Group group) {
        GroupId groupId = new GroupId();
        groupId.setId(group.getId());
        groupId.setBbsId(group.getBbsid());
        groupId.setIsFolder(group.getIsFolder());
        groupId.setFolderId(group.getFolderId());
        ArrayList<GroupId> args = new ArrayList<>();
        args.add(groupId);
        GroupEditorLauncher.startMoveGroups(getActivity(), args, REQUEST_MOVE_GROUPS);
    }

    /**
     * Re-reads the shown node from GroupManager by id after the tree changed. If it still exists,
     * its scroll position is saved and it is redrawn; if it is gone, the root is shown with its
     * position reset and its topics reloaded.
     */
    private void loadCurrentGroup(boolean force) {
        if (currentGroup == null) return;
        Group group = GroupManager.getInstance(hostActivity).findGroup(currentGroup.getId());
        if (group != null) {
            saveScrollPosition();
            showGroup(group, force);
            return;
        }
        showFolder(GroupManager.getInstance(hostActivity).getRootGroup(), true, true);
    }

    private void openGroupSettings(int isTop) {
        openGroupSettings(currentGroup, isTop);
    }

    /**
     * isTop is passed through as given: long press sends the group's own top value and the add
     * menu sends 0.
     */
    private void openGroupSettings(Group group, int isTop) {
        GroupId groupId = new GroupId();
        groupId.setId(group.getId());
        groupId.setBbsId(group.getBbsid());
        groupId.setIsFolder(group.getIsFolder());
        groupId.setFolderId(group.getFolderId());
        GroupEditorLauncher.startEditGroup(getActivity(), groupId, isTop, REQUEST_EDIT_GROUP);
    }

    /**
     * Groups not yet joined (status_join other than 1) that need approval (isCheck 1) get the join
     * request dialog; every other group opens its page.
     */
    private void joinOrOpenGroup(Group group) {
        if (group.getStatus_join() != 1 && group.getIsCheck() == 1) {
            applyJoinGroup(group);
            return;
        }
        openGroupDetail(group);
    }

    /**
     * Sends the dismiss flag of the group's auth with the quit request, so getGroupAuth must be
     * non-null. Loading handling matches the pin requests.
     */
    private void quitGroup(Group group) {
        GroupAuth groupAuth = group.getGroupAuth();
        viewModel.quitGroup(group.getId(), groupAuth.getDismiss() == 1, group.getBbsid())
                .observe(this,
                        resource -> {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                                leftAction.setEnabled(false);
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            leftAction.setEnabled(true);
                            if (resource.isSuccess()) {
                                handleQuitResult(resource.data, group);
                            } else if (resource.isError()) {
                                ToastUtils2.showError(hostActivity,
                                        ErrorMessages.toUserMessage(resource.error));
                            }
                        });
    }

    private void confirmDeleteFolder(Group group) {
        // a folder that still holds groups cannot be deleted
        Queue<Group> queue = new ArrayDeque<>();
        // Breadth-first walk: subfolders are queued, and the first non-folder child sets hasGroup
        // and stops scanning that folder's children while the queue still drains. E.g. A holding
        // only empty folder B offers deletion; A holding B which holds a group shows the move
        // notice.
        queue.add(group);
        boolean hasGroup = false;
        while (queue.size() != 0) {
            for (Group child : queue.poll().getList()) {
                if (child.getIsFolder() == 1) {
                    queue.add(child);
                    continue;
                }
                hasGroup = true;
                break;
            }
        }
        if (hasGroup) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.grouplist_root_move_text));
            // The notice has only a dismiss button; opened swipe rows are closed either way.
            dialog.setNegativeButton(getResources().getString(R.string.grouplist_root_move_text_finish), (dialog1, which) -> {
                dialog1.dismiss();
                listView.closeOpenedItems();
            });
            dialog.show();
        } else {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(getString(R.string.common_delete_remind));
            dialog.setNegativeButton(getString(R.string.comment_cancle), (dialog1, which) -> {
                dialog1.dismiss();
                listView.closeOpenedItems();
            });
            // Opened rows are closed before the delete request starts.
            dialog.setPositiveButton(getString(R.string.common_delete), (dialog12, which) -> {
                listView.closeOpenedItems();
                deleteFolder(group);
            });
            dialog.show();
        }
    }

    /**
     * On success the dialog's group, which shadows the outer parameter, has its check flag cleared
     * and the server message or a fixed text is shown; a failure shows the error or a fixed text.
     */
    private void applyJoinGroup(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(args);
        dialog.setListener(new JoinGroupDialog.JoinListener() {
            @Override
            public void onJoinSuccess(Group group, String msg) {
                group.setCheck(0);
                adapter.notifyDataSetChanged();
                String text = StringUtils.isEmpty(msg) ? "您的申请已发送成功" : msg;
                ToastUtils2.showLong(hostActivity, text);
            }

            @Override
            public void onJoinError(String result) {
                String text = StringUtils.isEmpty(result) ? "请求发送失败" : result;
                ToastUtils2.showLong(hostActivity, text);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onResult(TData<String> result) {

            }

            @Override
            public void onRequestStart() {

            }
        });
        dialog.show(getFragmentManager(), "tag");
    }

    /**
     * The positive button quits the group; cancel only dismisses the dialog.
     */
    private void confirmQuitGroup(Group group) {
        group.getGroupAuth().getDismiss();
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setMessage(R.string.sure_quit_group);
        dialog.setNegativeButton(getString(R.string.comment_cancle), (dialog1, which) -> dialog.dismiss());
        dialog.setPositiveButton(getString(R.string.course_screen_exit), (dialog12, which) -> quitGroup(group));
        dialog.show();
    }

    @Override
    public void onPinGroup(Group group) {
        pinGroup(group);
    }

    /**
     * Trims, so keyword must be non-null, and searches at once only when attached; a call before
     * onAttach is overwritten by the keyword argument read there.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword.trim();
        if (isAdded()) {
            loadGroupList();
        }
    }

    // What ListUpdateRunnable reads and calls when a keyword search of the user's groups finishes.

    static void setLoading(GroupListFragment fragment, boolean loading) {
        fragment.loadingGroups = loading;
    }

    static View getLoadingView(GroupListFragment fragment) {
        return fragment.loadingView;
    }

    static List<Group> getGroups(GroupListFragment fragment) {
        return fragment.groups;
    }

    static GroupListAdapter getAdapter(GroupListFragment fragment) {
        return fragment.adapter;
    }

    /**
     * The keyword the list is meant to show now.
     */
    static String getCurrentGroup(GroupListFragment fragment) {
        return fragment.keyword;
    }

    /**
     * Starts another search, which returns at once while loadingGroups is set.
     */
    static void reloadGroups(GroupListFragment fragment) {
        fragment.loadGroupList();
    }

    /**
     * Shows the same tip text that handleSearchPage uses for no results.
     */
    static void showEmptyState(GroupListFragment fragment) {
        fragment.noDataTip.setText("\u6ca1\u6709\u627e\u5230\u68c0\u7d22\u5185\u5bb9\uff0c\u6362\u4e2a\u5173\u952e\u8bcd\u8bd5\u8bd5\u5427");
        fragment.noDataTip.setVisibility(View.VISIBLE);
    }

    static int getFromType(GroupListFragment fragment) {
        return fragment.fromType;
    }

    static FooterLoadTrigger getFooterTrigger(GroupListFragment fragment) {
        return fragment.footerTrigger;
    }

    /**
     * Removes every cached topic whose circle id matches, across all groups, then redraws the
     * shown group. Each cached item must have a circle, since its id is read without a check.
     */
    private void removeCircleTopics(String circleId) {
        for (Map.Entry<Long, List<DynamicDataInfo>> entry : dynamicCache.entrySet()) {
            List<DynamicDataInfo> topics = entry.getValue();
            if (topics != null) {
                Iterator<DynamicDataInfo> iterator = topics.iterator();
                while (iterator.hasNext()) {
                    if (StringUtils.isEqual(iterator.next().getCircle().getId(), circleId)) {
                        iterator.remove();
                    }
                }
            }
        }
        refreshGroupTopics(currentGroup);
    }

    /**
     * Requires the circle and its id; the request sends the topic's circle id, and success removes
     * that circle's topics from every cached group.
     */
    private void blockCircle(DynamicDataInfo info) {
        if (info.getCircle() == null || info.getCircle().getId() == null) {
            return;
        }
        viewModel.blockCircle(String.valueOf(info.getTopic().getCircleId()), 0).observe(this, resource -> {
            if (resource.isSuccess()) {
                handleBlockResult(resource.data, info);
            } else if (resource.isError()) {
                ToastUtils2.showError(hostActivity, ErrorMessages.toUserMessage(resource.error));
            }
        });
    }

    /**
     * Embedded mode only redraws, keeping its search rows; otherwise the shown node is re-read
     * from the tree.
     */
    @Override
    public void onGroupsChanged(boolean force) {
        if (isEmbeddedMode()) {
            adapter.notifyDataSetChanged();
        } else {
            loadCurrentGroup(force);
        }
    }

    @Override
    public void onUnpinGroup(Group group) {
        unpinGroup(group);
    }

    /**
     * Only type 1 items are forwarded. The topic gets a minimal Group built from its circle, and
     * circles with isCheck 1 ask for confirmation first.
     */
    private void forwardTopicInfo(DynamicDataInfo info) {
        if (info == null) return;
        if (info.getType() == 1) {
            Topic4Newest topic = info.getTopic();
            Group4Newest circle = info.getCircle();
            if (circle != null) {
                Group group = new Group();
                group.setId(circle.getId());
                group.setLogo(circle.getLogo());
                group.setName(circle.getName());
                group.setIsCheck(circle.getIsCheck());
                topic.setGroup(group);
            }
            if (circle != null && circle.getIsCheck() == 1) {
                confirmShareTopic(topic);
            } else {
                forwardTopic(topic);
            }
        }
    }

    @Override
    public void onMoveGroup(Group group) {
        listView.closeOpenedItems();
        openFolderMove(group);
    }

    @Override
    public void onDeleteFolder(Group group) {
        confirmDeleteFolder(group);
    }

    /**
     * Sets the arguments that onAttach reads: "folder", "from", "showGroupPlaza",
     * "showFooterTrigger", "keyword" and TOOLBAR_STYLE_KEY.
     */
    public static GroupListFragment newInstance(Bundle args) {
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initToolbar(View rootView) {
        toolbar = (CToolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
        leftAction = toolbar.getLeftAction();

        titleView = toolbar.getTitleView();
        // long folder names use a smaller font
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // At 8 or more characters the title drops to 14sp, otherwise 18sp; e.g. a
                // 9-character folder name is drawn at 14sp.
                if (titleView.getText().length() >= 8) {
                    titleView.setTextSize(14.0F);
                } else {
                    titleView.setTextSize(18.0F);
                }
            }
        });

        titleView.setMaxLines(2);
    }

    /**
     * The root uses the group menu unless showGroupPlaza is 1; any other node uses the folder
     * menu. The new-group entry is removed, by its text, when the new-circle switch is off.
     */
    private void showPopupMenu(View view) {
        if (currentGroup == null)
            return;
        List<String> list = new ArrayList<>();
        if (isRootGroup()) {
            if (showGroupPlaza == 1) {
                list.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
            } else {
                list.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_group_list)));
            }
        } else {
            list.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
        }
        if (!AppConfig.newCircleEnabled) {
            list.remove(getString(R.string.menu_group_list_new_group));
        }
        PopupListMenu menu = new PopupListMenu();
        menu.setItems(hostActivity, list);
        menu.showAt(rightAction, Gravity.BOTTOM | Gravity.END, DensityUtils.dp2px(hostActivity, 8.0F),
                DensityUtils.dp2px(hostActivity, 1.0F));
        menu.setOnItemClickListener(new PopupListMenu.OnPopupItemClickListener() {

            @Override
            public void onClickItem(String itemText) {
                menu.dismiss();
                // Entries are matched by display text, so each branch must compare with the same
                // string resource the menu array holds.
                if (StringUtils.isEqual(itemText, getString(R.string.menu_group_list_new_folder))) {
                    Intent intent;
                    // A new folder at the root gets no parent; inside a folder the shown node is
                    // passed as its parent.
                    if (isRootGroup()) {
                        intent = GroupFolderEditorActivity.createIntent(hostActivity, null);
                    } else {
                        intent = GroupFolderEditorActivity.createIntent(hostActivity, currentGroup);
                    }
                    startActivityForResult(intent, REQUEST_CREATE_FOLDER);
                } else if (StringUtils.isEqual(itemText, getString(R.string.menu_group_list_new_group))) {
                    openCreateGroup();
                } else if (StringUtils.isEqual(itemText, getString(R.string.menu_group_list_edit))) {
                    openGroupSettings(0);
                } else if (StringUtils.isEqual(itemText, getString(R.string.menu_group_list_group_market))) {
                    openGroupMarket();
                } else if (StringUtils.isEqual(itemText, getString(R.string.menu_group_list_scan))) {
                    // Scanning allows album picking; its code 991 has no branch in
                    // onActivityResult.
                    ScanHelper.startScan(getActivity(), new ScanOptions.Builder()
                            .setAlbumEnabled(true).build(), 991);
                } else if (StringUtils.isEqual(itemText, getString(R.string.menu_group_list_invalid_code))) {
                    openInvitationCode();
                }
            }

        });
    }

    /**
     * Groups with isCheck 1 go through the request dialog. Otherwise the join uses the bbsid when
     * present and the id when not; unlike the pin requests, the left action stays enabled while
     * loading.
     */
    private void joinGroup(Group group) {
        if (group.getIsCheck() == 1) {
            applyJoinGroup(group);
            return;
        }
        String bbsid;
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        } else {
            bbsid = "";
        }
        if (TextUtils.isEmpty(bbsid)) {
            viewModel.joinGroup(group.getId())
                    .observe(this, resource -> {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (resource.isSuccess()) {
                            handleJoinResult(resource.data, group);
                        } else if (resource.isError()) {
                            ToastUtils2.showError(hostActivity, ErrorMessages.toUserMessage(resource.error));
                        }
                    });
        } else {
            viewModel.joinGroupByBbsid(bbsid).observe(this, resource -> {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (resource.isSuccess()) {
                    handleJoinResult(resource.data, group);
                } else if (resource.isError()) {
                    ToastUtils2.showError(hostActivity, ErrorMessages.toUserMessage(resource.error));
                }
            });
        }
    }

    @Override
    public void onCircleRemoved(String circleId) {
        removeCircleTopics(circleId);
    }

    /**
     * resetPosition forgets the saved position of the node being left; otherwise it is saved so
     * coming back restores it. Either happens before showGroup replaces currentGroup.
     */
    private void showFolder(Group group, boolean resetPosition, boolean refresh) {
        if (group == null) return;
        if (resetPosition) {
            removeScrollPosition();
        } else {
            saveScrollPosition();
        }
        showGroup(group, refresh);
    }

    @Override
    public void onToggleTop(Group group) {
        toggleGroupTop(group);
    }

    /**
     * Rebuilds the feed from cache and redraws; the footer is updated only when a cache existed,
     * because otherwise loadCachedTopics already asked the footer to load.
     */
    private void refreshGroupTopics(Group group) {
        boolean hasCache = loadCachedTopics(group);
        adapter.notifyDataSetChanged();
        if (hasCache) updateLoadMoreState();
    }

    @Override
    public void onQuitGroup(Group group) {
        confirmQuitGroup(group);
    }

    private void openGroupDetail(Group group) {
        GroupUtils.openGroup(getActivity(), group);
    }

    /**
     * On status 1 opened rows close and the tree refreshes; embedded mode also flips the local top
     * flag. The server message shows for either outcome.
     */
    private void handleTopResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.REFRESH);
            if (isEmbeddedMode()) {
                group.setTop(group.getTop() == 0 ? 1 : 0);
            }
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.show(hostActivity, result.getMessage());
    }

    @Override
    public void onJoinGroup(Group group) {
        joinGroup(group);
    }

    private void openUserProfile(DynamicDataInfo info) {
        Topic topic = info.getTopic();
        if (topic != null) {
            Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null, "" + topic.getCreaterId());
            getContext().startActivity(intent);
        }
    }

    /**
     * Flips the praise flag and moves the count by one on every cached copy of the topic; e.g.
     * unpraised with 4 likes becomes praised with 5. Both praise and cancel events lead here, so
     * the direction comes from the cached flag.
     */
    private void togglePraiseState(long topicId) {
        for (Map.Entry<Long, List<DynamicDataInfo>> entry : dynamicCache.entrySet()) {
            List<DynamicDataInfo> topics = entry.getValue();
            if (topics != null) {
                for (DynamicDataInfo info : topics) {
                    Topic topic = info.getTopic();
                    if (topic.getId() == topicId) {
                        if (topic.getIsPraise() == 0) {
                            topic.setIsPraise(1);
                            topic.setPraise_count(topic.getPraise_count() + 1);
                        } else {
                            topic.setPraise_count(topic.getPraise_count() - 1);
                            topic.setIsPraise(0);
                        }
                    }
                }
            }
        }
        refreshGroupTopics(currentGroup);
    }

    @Override
    public void onManageGroup(Group group) {
        GroupUtils.openGroupInfo(getActivity(), group);
    }

    private void praiseTopic(DynamicDataInfo info) {
        Topic topic = info.getTopic();
        // Sends true to praise when not yet praised, false to cancel.
        viewModel.praiseTopic(topic.getUuid(), topic.getIsPraise() == 0)
                .observe(this, resource -> {
                    if (resource.isSuccess()) {
                        handlePraiseResult(resource.data, info);
                    } else if (resource.isError()) {
                        ToastUtils2.showError(hostActivity, ErrorMessages.toUserMessage(resource.error));
                    }
                });
    }

    /**
     * The cached flag is read before any local change, so 0 means this request praised the topic.
     */
    private void handlePraiseResult(Result result, DynamicDataInfo info) {
        if (result.getStatus() == 1) {
            Topic topic = info.getTopic();
            if (topic.getIsPraise() == 0) {
                GroupManager.getInstance(getActivity()).markPraised(topic.getId());
            } else {
                GroupManager.getInstance(getActivity()).markPraiseCanceled(topic.getId());
            }
            ToastUtils2.show(hostActivity, result.getMessage());
        } else {
            ToastUtils2.show(hostActivity, result.getMessage());
        }
    }

    /**
     * The topic page is started directly through `TopicBodyActivity`. The topic object is also
     * passed through `CacheManager` under the key "topic", alongside the ids in the bundle.
     */
    private void openTopicDetail(DynamicDataInfo info) {
        Bundle args = new Bundle();
        CacheManager.getInstance().put("topic", info.getTopic());
        args.putLong("topicId", info.getTopic().getId());
        args.putString("groupId", "" + info.getTopic().getCircleId());
        args.putString("groupName", info.getTopic().getCircleName());
        // from 5 and the recommend flag are sent as they stand; openTopicReply sends from 2 plus
        // replyMode instead.
        args.putInt("from", 5);
        if (info.getIsRecom() == 1) {
            args.putInt(TopicExtras.EXTRA_FROM, TopicExtras.FROM_RECOMMEND);
        } else {
            args.putInt(TopicExtras.EXTRA_FROM, TopicExtras.FROM_NORMAL);
        }

        Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
        intent.putExtra("args", args);
        hostActivity.startActivity(intent);
    }

    /**
     * Flips attention on every cached item of the shown group that shares the circle, then
     * redraws. The shown group must have a cache entry, since the list is used without a null
     * check.
     */
    private void handleFollowResult(Result result, DynamicDataInfo info) {
        if (result.getStatus() == 1) {
            List<DynamicDataInfo> infos = dynamicCache.get(GroupUtils.getGroupId(currentGroup));
            if (!infos.isEmpty()) {
                for (DynamicDataInfo item : infos) {
                    Group4Newest circle = item.getCircle();
                    if (StringUtils.isEqual(circle.getId(), info.getCircle().getId())) {
                        if (circle.getAttention() == 0) {
                            circle.setAttention(1);
                        } else {
                            circle.setAttention(0);
                        }
                    }
                }
            }
            ToastUtils2.show(hostActivity, result.getMessage());
            refreshGroupTopics(currentGroup);
        } else {
            ToastUtils2.show(hostActivity, result.getMessage());
        }
    }

    private void handleBlockResult(Result result, DynamicDataInfo info) {
        if (result.getStatus() == 1) {
            removeCircleTopics(info.getCircle().getId());
        }
    }

    /**
     * Success removes the folder from GroupManager's tree; the server message shows either way.
     */
    private void handleDeleteResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(hostActivity).removeGroup(hostActivity, group);
        }
        ToastUtils2.show(hostActivity, result.getMessage());
    }

    /**
     * Prefers the circle's id and bbsid; when both are empty it uses the topic's numeric circle
     * id. E.g. no circle and a topic circle id of 42 opens group "42" with a null bbsid and name.
     */
    private void openCircleDetail(DynamicDataInfo info) {
        Group4Newest circle = info.getCircle();
        String groupId = null;
        String bbsid;
        String groupName;
        if (circle != null) {
            groupId = circle.getId();
            bbsid = circle.getBbsid();
            groupName = circle.getName();
        } else {
            groupName = null;
            bbsid = null;
        }
        if (StringUtils.isEmpty(groupId) && StringUtils.isEmpty(bbsid)) {
            groupId = "" + info.getTopic().getCircleId();
            if (StringUtils.isEmpty(groupId)) return;
        }
        GroupUtils.openGroup(getActivity(), groupId, bbsid, groupName);
    }

    /**
     * Success refreshes the tree; in embedded mode the search row becomes a joined plain group
     * (isFolder 0, status_join 1) with its auth quit flag set to 1, so a later tap opens it
     * instead of joining.
     */
    private void handleJoinResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.REFRESH);
            if (isEmbeddedMode()) {
                group.setIsFolder(0);
                group.setStatus_join(1);
                if (group.getGroupAuth() == null) {
                    group.setGroupAuth(new GroupAuth());
                }
                group.getGroupAuth().setQuit(1);
                joinedGroups.add(group);
                adapter.notifyDataSetChanged();
            }
        }
        ToastUtils2.show(hostActivity, result.getMessage());
    }

    /**
     * Same as openTopicDetail but with from 2 and replyMode set.
     */
    private void openTopicReply(DynamicDataInfo info) {
        Bundle args = new Bundle();
        CacheManager.getInstance().put("topic", info.getTopic());
        args.putLong("topicId", info.getTopic().getId());
        args.putString("groupId", "" + info.getTopic().getCircleId());
        args.putString("groupName", info.getTopic().getCircleName());
        args.putInt("from", 2);
        args.putBoolean("replyMode", true);
        if (info.getIsRecom() == 1) {
            args.putInt(TopicExtras.EXTRA_FROM, TopicExtras.FROM_RECOMMEND);
        } else {
            args.putInt(TopicExtras.EXTRA_FROM, TopicExtras.FROM_NORMAL);
        }
        Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
        intent.putExtra("args", args);
        hostActivity.startActivity(intent);
    }

    /**
     * Like handleTopResult, but embedded mode always sets top to 1.
     */
    private void handleSetTopResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.REFRESH);
            if (isEmbeddedMode()) {
                group.setTop(1);
            }
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.show(hostActivity, result.getMessage());
    }

    @Override
    public void onTopicPraised(long topicId) {
        togglePraiseState(topicId);
    }

    private void handleTopicPage(Data2<DynamicDataInfo> result, Group group) {
        if (result != null && result.getResult() == 1) {
            // A refresh discards this group's cached topics and cursors first, so the page becomes
            // the new start.
            if (refreshing) {
                dynamicCache.remove(GroupUtils.getGroupId(group));
                updateTimes.remove(GroupUtils.getGroupId(group));
                updateIds.remove(GroupUtils.getGroupId(group));
            }
            ListData<DynamicDataInfo> data = result.getData();
            List<DynamicDataInfo> topics;
            // A null list counts as an empty page.
            if (data.getList() == null) {
                topics = new ArrayList<>();
            } else {
                topics = data.getList();
            }
            // When appending, type 1 topics whose id is already cached are dropped from the page;
            // every cached item must carry a topic for this comparison.
            if (dynamicCache.containsKey(GroupUtils.getGroupId(group))) {
                List<DynamicDataInfo> existed = dynamicCache.get(GroupUtils.getGroupId(group));
                Iterator<DynamicDataInfo> iterator = topics.iterator();
                while (iterator.hasNext()) {
                    DynamicDataInfo newTopic = iterator.next();
                    for (DynamicDataInfo old : existed) {
                        if (newTopic.getType() == 1 && newTopic.getTopic().getId() == old.getTopic().getId()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // The cursors advance even when every topic was a duplicate.
                updateTimes.put(GroupUtils.getGroupId(group), data.getIndex_updateTime());
                updateIds.put(GroupUtils.getGroupId(group), data.getIndex_Id());
                // An all-duplicate page fetches the next one at once, repeating until a page
                // brings something new or the cursor reaches -1.
                if (topics.isEmpty()) {
                    loadTopics(group);
                } else {
                    existed.addAll(topics);
                }
            } else {
                // First page for this group is stored as a new list so later pages can be appended
                // to it.
                List<DynamicDataInfo> all = new ArrayList<>();
                all.addAll(topics);
                dynamicCache.put(GroupUtils.getGroupId(group), all);
                updateTimes.put(GroupUtils.getGroupId(group), data.getIndex_updateTime());
                updateIds.put(GroupUtils.getGroupId(group), data.getIndex_Id());
            }
            // Redraws the shown node, which may differ from the group this page was fetched for.
            refreshGroupTopics(currentGroup);
        }
        // Cleared for failed results as well.
        refreshing = false;
    }

    private void confirmBlockCircle(DynamicDataInfo info) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setMessage(getString(R.string.Timeline_Donotshow));
        dialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        dialog.setPositiveButton(getString(R.string.Timeline_code_Sure), (dialog1, which) -> blockCircle(info));
        dialog.show();
    }

    private void openTopicReaders(DynamicDataInfo info) {
        if (info.getTopic() == null) return;
        Intent intent = new Intent(hostActivity, TopicReadersFragment.class);
        intent.putExtra("topicId", "" + info.getTopic().getId());
        intent.putExtra("uuid", "" + info.getTopic().getUuid());
        intent.putExtra("readCount", info.getTopic().getReadPersonCount());
        IntentRouter.startFragment(getContext(), intent);
    }

    /**
     * Opens the folder editor in edit mode; onActivityResult merges the new name.
     */
    @Override
    public void onEditFolder(Group group) {
        listView.closeOpenedItems();
        Intent intent = new Intent(hostActivity, GroupFolderEditorActivity.class);
        Bundle args = new Bundle();
        args.putString("option", "edit");
        args.putParcelable("folder", group);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    @Override
    public void onTopicPraiseCanceled(long topicId) {
        togglePraiseState(topicId);
    }

    /**
     * Outside embedded mode the group is removed from the tree. In embedded mode the row reverts
     * to a joinable search result (isFolder -65409, not joined, unpinned) and leaves joinedGroups;
     * each loop stops right after its remove, so its iterator is never used after the list
     * changed.
     */
    private void handleQuitResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            if (isEmbeddedMode()) {
                GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.REFRESH);
                group.setIsFolder(-65409);
                group.setStatus_join(0);
                group.setTop(0);
                // a dismissed group leaves the list
                if (group.getGroupAuth().getDismiss() == 1) {
                    for (Group item : groups) {
                        if (StringUtils.isEqual(item.getId(), group.getId())) {
                            groups.remove(item);
                            break;
                        }
                    }
                }
                for (Group item : joinedGroups) {
                    if (StringUtils.isEqual(item.getId(), group.getId())) {
                        joinedGroups.remove(item);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                GroupManager.getInstance(hostActivity).removeGroup(hostActivity, group);
            }
        }
        ToastUtils2.show(hostActivity, result.getMessage());
    }

    /**
     * Like handleSetTopResult, but embedded mode sets top to 0.
     */
    private void handleUnpinResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(hostActivity).loadGroups(hostActivity, GroupManager.LoadMode.REFRESH);
            if (isEmbeddedMode()) {
                group.setTop(0);
            }
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.show(hostActivity, result.getMessage());
    }

    private void handleSearchPage(Data2<Group> result) {
        // The footer leaves its loading state first, whatever the outcome.
        listFooter.loadComplete();
        if (result != null && result.getResult() == 1) {
            ListData<Group> data = result.getData();
            allCount = data.getAllCount();
            List<Group> found = new ArrayList<>();
            List<Group> page;
            if (data.getList() == null) {
                page = new ArrayList<>();
            } else {
                page = data.getList();
            }
            found.addAll(page);
            loadedGroups.addAll(page);
            // Results end once the loaded count reaches the total; e.g. allCount 45 after pages of
            // 20, 20 and 5 gives 45 and shows no-more.
            if (loadedGroups.size() >= allCount) {
                listFooter.showNoMore();
            }
            // Results already listed, matched by id, are dropped, so a repeated page or restarted
            // paging adds no duplicates.
            for (Group group : groups) {
                Iterator<Group> iterator = found.iterator();
                while (iterator.hasNext()) {
                    if (StringUtils.isEqual(iterator.next().getId(), group.getId())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            // New rows get isFolder -65409 so a tap joins or opens them.
            for (Group group : found) {
                group.setIsFolder(-65409);
            }
            groups.addAll(found);
            adapter.notifyDataSetChanged();
            if (groups.isEmpty()) {
                noDataTip.setText("\u6ca1\u6709\u627e\u5230\u68c0\u7d22\u5185\u5bb9\uff0c\u6362\u4e2a\u5173\u952e\u8bcd\u8bd5\u8bd5\u5427");
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
        } else if (groups.isEmpty()) {
            noDataTip.setText("\u6ca1\u6709\u627e\u5230\u68c0\u7d22\u5185\u5bb9\uff0c\u6362\u4e2a\u5173\u952e\u8bcd\u8bd5\u8bd5\u5427");
            noDataTip.setVisibility(View.VISIBLE);
            listFooter.setLoadEnable(false);
        } else {
            noDataTip.setVisibility(View.GONE);
            listFooter.showNoMore();
        }
    }

    private void saveScrollPosition() {
        if (scrollPositions != null && currentGroup != null && listView != null) {
            scrollPositions.put(GroupUtils.getGroupId(currentGroup), listView.getFirstVisiblePosition());
        }
    }

    private void showGroup(Group group, boolean refresh) {
        // The search bar is shown again because an empty folder below hides it.
        if (!isEmbeddedMode()) {
            searchBar.setVisibility(View.VISIBLE);
            if (GroupUtils.getGroupId(group) == 0L) {
                marketLabel.showLabel();
            } else {
                marketLabel.hideLabel();
            }
        }
        boolean isLoggedIn = !AccountManager.getInstance().isGuest();
        // For a null group the method returns after updating the header views.
        if (group == null) return;
        // Read before currentGroup changes, to decide below whether the list must be repositioned.
        int index = listView.getFirstVisiblePosition();
        listView.closeOpenedItems();
        currentGroup = group;
        updateToolbar();
        boolean hasCache;

        if (isLoggedIn) {
            // A node without children gets an empty list, so later reads of its list never see
            // null.
            if (group.getList() == null)
                group.setList(new ArrayList<>());
            groups.clear();
            groups.addAll(group.getList());
            // The feed is loaded only when the node has children; an empty node clears the feed
            // and, unless it is the root, shows the empty tip.
            if (!groups.isEmpty()) {
                hasCache = loadCachedTopics(group);
            } else {
                if (!isRootGroup()) {
                    emptyListTip.setVisibility(View.VISIBLE);
                    if (!isEmbeddedMode()) {
                        searchBar.setVisibility(View.GONE);
                    }
                }
                dynamicList.clear();
                hasCache = true;
            }
        } else {
            // Guests keep the current lists and skip topic loading.
            hasCache = true;
        }

        adapter.notifyDataSetChanged();
        int position = getScrollPosition();
        // Setting the adapter again resets the list before jumping to the saved row; e.g.
        // returning from a subfolder to a parent saved at row 3 restores row 3.
        if (position != index) {
            listView.setAdapter(adapter);
            listView.setSelection(position);
        }
        if (!groups.isEmpty()) {
            emptyListTip.setVisibility(View.GONE);
            // When the cache was missing, loadCachedTopics already started a load, so neither the
            // footer update nor a reload runs.
            if (hasCache) {
                updateLoadMoreState();
                if (refresh) {
                    reloadTopics();
                }
            }
        } else {
            if (!emptyShown) {
                emptyShown = true;
            }
            listFooter.setLoadEnable(false);
        }
    }

    /**
     * Each cached item must carry a topic; its attachment goes to attachmentManager, which was
     * built with groupUpdateListener.
     */
    private void loadAttachments(List<DynamicDataInfo> data) {
        for (DynamicDataInfo item : data) {
            Topic topic = item.getTopic();
            attachmentManager.load(topic.getAttachment());
        }
    }

    private void confirmShareTopic(Topic4Newest topic) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setMessage(getString(R.string.forward_topic_share_message));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, (dialog1, which) -> forwardTopic(topic));
        dialog.show();
    }

    /**
     * Wraps the topic as a source of type 1 for the forward flow.
     */
    private void forwardTopic(Topic topic) {
        SourceData source = new SourceData();
        source.setSourceType(1);
        source.setTopic(topic);
        AttachmentConverter.forwardSource(hostActivity, source);
    }

    /**
     * Builds a full-screen popup with follow, block and cancel entries, registered with
     * PopupManager. The follow entry is set to GONE at the start and only given text and listeners
     * below. Tapping the root area or cancel closes it.
     */
    private void showTopicPopup(DynamicDataInfo info, View anchorView) {
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.dynamic_popwindow_view, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvAddAttention = (TextView) view.findViewById(R.id.tvAddAttention);
        tvAddAttention.setVisibility(View.GONE);
        TextView tvShield = (TextView) view.findViewById(R.id.tvShield);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        View rlpop = view.findViewById(R.id.rlpop);
        View llShield = view.findViewById(R.id.llShield);
        tvShield.setText(R.string.something_xuexitong_group_Block);
        Topic4Newest topic = info.getTopic();
        Group4Newest circle = info.getCircle();
        if (circle != null) {
            if (circle.getAttention() == 0) {
                tvAddAttention.setText(getString(R.string.Timeline_group_Focus));
                tvAddAttention.setOnClickListener(null);
                tvAddAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        toggleCircleAttention(info);
                        popupWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (circle.getAttention() == 1) {
                tvAddAttention.setText(getString(R.string.Timeline_group_notFocus));
                tvAddAttention.setOnClickListener(null);
                tvAddAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        toggleCircleAttention(info);
                        popupWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                tvAddAttention.setVisibility(View.GONE);
            }
        }
        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                confirmBlockCircle(info);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set, which outside-touch dismissal needs on older Android
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(popupWindow);
    }

    private void toggleCircleAttention(DynamicDataInfo info) {
        if (info.getCircle() == null || info.getCircle().getId() == null) return;
        // Asks for the opposite attention: 1 becomes 0 and any other value becomes 1.
        int attentionStatus = info.getCircle().getAttention() == 1 ? 0 : 1;
        viewModel.followCircle(info.getCircle().getId(), attentionStatus)
                .observe(this,
                        resource -> {
                            if (resource.isSuccess()) {
                                handleFollowResult(resource.data, info);
                            } else if (resource.isError()) {
                                ToastUtils2.showError(hostActivity, ErrorMessages.toUserMessage(resource.error));
                            }
                        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Instrumentation calls bracket the super call, as in the other lifecycle methods.
        NBSTraceEngine.startTracingInFragment(GroupListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(GroupListFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupListFragment.class.getName(), "com.elnoren.mobile.group.branch.GroupListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupListFragment.class.getName(), "com.elnoren.mobile.group.branch.GroupListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Redraws the shown node's feed from cache whenever attachmentManager reports an update.
     */
    public class GroupUpdateListener implements AttachmentManager.OnUpdateListener {
        @Override
        public void onUpdate() {
            refreshGroupTopics(currentGroup);
        }
    }

    /**
     * Routes feed row actions from the adapter to the fragment's private handlers.
     */
    public class GroupItemCallbacks implements GroupListAdapter.TopicActionCallbacks {
        @Override
        public void onMoreClick(DynamicDataInfo info, View popupAnchor) {
            showTopicPopup(info, popupAnchor);
        }

        @Override
        public boolean isRefreshing() {
            return refreshing;
        }

        @Override
        public void onCircleClick(DynamicDataInfo info) {
            openCircleDetail(info);
        }

        @Override
        public void onCircleNameClick(DynamicDataInfo info) {
            openCircleDetail(info);
        }

        @Override
        public void onUserClick(DynamicDataInfo info) {
            openUserProfile(info);
        }

        @Override
        public void onReadersClick(DynamicDataInfo info) {
            openTopicReaders(info);
        }

        @Override
        public void onPraiseClick(DynamicDataInfo info) {
            praiseTopic(info);
        }

        @Override
        public int getGroupCount() {
            // Counts the children GroupManager lists for the shown node.
            return GroupManager.getInstance(getActivity()).getChildGroups(currentGroup).size();
        }

        @Override
        public void onReplyClick(DynamicDataInfo info) {
            openTopicReply(info);
        }

        @Override
        public void onForwardClick(DynamicDataInfo info) {
            forwardTopicInfo(info);
        }

        @Override
        public void onRefreshClick() {
            reloadTopics();
        }
    }

    /**
     * Every method returns early before the views exist or once the fragment is detached.
     */
    public class GroupLoadCallback extends BaseGroupLoader {
        public GroupLoadCallback(Context context) {
            super(context);
        }

        @Override
        public void loadGroups(GroupManager.LoadMode mode) {
            // Stops pull-to-refresh and hides both loading indicators.
            if (loadingView == null) return;
            if (!isAdded()) return;
            if (listView.isRefreshing()) {
                listView.refreshComplete();
            }
            footLoadingView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void refreshGroups(GroupManager.LoadMode mode) {
            if (loadingView == null) return;
            if (!isAdded()) return;
            reloadView.setVisibility(View.GONE);
            footLoadingView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

            if (mode.equals(GroupManager.LoadMode.LOAD)) {
                footLoadingView.setVisibility(View.VISIBLE);
            } else if (mode.equals(GroupManager.LoadMode.REFRESH)) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void loadGroupsByKeyword(GroupManager.LoadMode mode, String msg) {
            if (loadingView == null) return;
            if (!isAdded()) return;
            ToastUtils2.show(hostActivity, msg);
            if (mode.equals(GroupManager.LoadMode.LOAD) || mode.equals(GroupManager.LoadMode.REFRESH)) {
                if (AccountManager.getInstance().isGuest()) {
                    return;
                }
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        GroupManager.getInstance(hostActivity).loadGroups(hostActivity, mode);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        @Override
        public void refreshGroupsByKeyword(GroupManager.LoadMode mode, String msg) {
            if (loadingView == null) return;
            if (!isAdded()) return;
            if (mode.equals(GroupManager.LoadMode.LOAD)) {
                clearCaches();
                Group group = GroupManager.getInstance(getActivity()).findGroup(currentGroup.getId());
                currentGroup = group == null ? GroupManager.getInstance(getActivity()).getRootGroup() : group;
                showFolder(currentGroup, true, true);
            } else if (mode.equals(GroupManager.LoadMode.REFRESH)) {
                clearCaches();
                loadCurrentGroup(true);
            } else if (mode.equals(GroupManager.LoadMode.SYNC) && groups.size() != 1) {
                loadCurrentGroup(false);
            }
        }
    }
}
