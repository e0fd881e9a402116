/*
 * Shows the signed-in user's joined groups and folders, with recommended groups after them, in a
 * list with swipe menus for joining, quitting, pinning, moving, renaming and deleting entries.
 * Group data lives in the shared GroupManager. The fragment asks it to load in LOAD, REFRESH or
 * SYNC mode, the HomeLoadCallback toggles the loading, transparent and reload views, and the
 * change listener rebuilds joinedGroups with pinned items first. Recommended groups come from the
 * view model and are filtered into recommendGroups, with the dataRequested flag preventing
 * overlapping requests. Per-item actions call the view model, show the overlay while loading, and
 * on status 1 reload or patch GroupManager and toast the server message. Listeners are registered
 * in onActivityCreated and removed in onDestroyView, so the two must stay paired.
 */
package app.group.listing;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.widget.TextView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListAdapter;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.viewmodel.HomeGroupViewModel;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.resource.home.GroupHeader;
import com.elnoren.mobile.resource.home.NewHomeSearchActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.ExtListView;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data2;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import account.AccountStateListener;
import account.AccountStateAdapter;
import account.AccountCallback;
import app.net.Resource2;
import app.image3.CollectionUtils;
import app.course.track.GroupLogger;
import app.api.ApiUrls;
import app.reader.scan.ScanHelper;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.popup.PopupListMenu;
import app.util2.AppConfig;
import errors.ErrorMessages;
import app.attachment.convert.JoinGroupDialog;
import app.launch.tab.DoubleClickEvent;
import app.home.event.ChangeToHomeEvent;
import group.topic.model.GroupInfoHolder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class HomeGroupFragment extends BaseFragment {
    /**
     * Each request code selects one branch in onActivityResult. REQUEST_REFRESH_GROUPS returns
     * from the group editor, REQUEST_MOVE_GROUP from the move screen, REQUEST_EDIT_FOLDER from the
     * folder editor in edit mode, and REQUEST_CREATE_GROUP from the new-folder editor.
     */
    public static final int REQUEST_REFRESH_GROUPS = 26386;
    public static final int REQUEST_CREATE_GROUP = 26387;
    public static final int REQUEST_MOVE_GROUP = 26388;
    public static final int REQUEST_EDIT_FOLDER = 26389;

    /**
     * Assigned in onCreateView. Every server action and the recommendation load observe what it
     * returns, with this fragment as the lifecycle owner.
     */
    public HomeGroupViewModel viewModel;

    public static final int NO_REQUEST = 0;

    /**
     * Argument keys read in onCreateView. When a bundle exists but lacks a key, the defaults are:
     * back false, toolbar true, search bar true, market false.
     */
    public static final String ARG_BACK_ENABLE = "backEnable";

    public static final String ARG_TOOLBAR_ENABLE = "toolbarEnable";

    /*
    是否显示搜索框
     */
    public static final String ARG_SEARCHBAR_ENABLE = "searchbarEnable";

    /**
     * 是否显示群市场
     */
    public static final String ARG_GROUP_MARKET_ENABLE = "groupMarketEnable";

    public NBSTraceUnit traceUnit;

    /**
     * 内容视图
     */
    public View contentView;
    /*
    返回按钮
     */
    public ActionView leftAction;
    /**
     * 标题
     */
    public TextView titleView;
    /**
     * 功能按钮
     */
    public ActionView rightAction;
    /**
     * 列表视图
     */
    public SwipeListView listView;
    /**
     * 没有数据时显示
     **/
    public NoDataTipView noDataView;
    /**
     * 搜索框
     */
    public SearchBar searchBar;
    /**
     * 资源中心
     */
    public GroupHeader unitPortalHeader;
    /**
     * 群市场
     */
    public GroupHeader marketHeader;
    /**
     * 事件穿透视图——加载时显示
     */
    public View loadingTransparentView;
    /**
     * 加载页
     */
    public View loadingView;
    /*
    重新加载view
     */
    public View reloadView;
    /**
     * 列表适配器
     */
    public GroupListAdapter groupAdapter;
    /**
     * 列表底部
     */
    public ListFooter listFooter;
    /*
    加载状态监听器
     */
    public BaseGroupLoader loadCallback;

    public int fromSource;

    /**
     * When no arguments bundle is passed at all, these four keep Java's false default. A fragment
     * from newInstance() therefore hides the toolbar and search bar, unlike one given a bundle
     * that merely omits the keys.
     */
    public boolean backEnabled;
    public boolean toolbarEnabled;
    public boolean searchBarEnabled;
    public boolean groupMarketEnabled;

    /**
     * Both lists are handed to the adapter in initView. After that they are only cleared and
     * refilled in place, never reassigned.
     */
    public List<Group> joinedGroups = new ArrayList<>();//已加群
    public List<Group> recommendGroups = new ArrayList<>();//推荐群

    /**
     * Set to true before a recommendation request starts, then made to mirror the observer's
     * loading state. After a finished load it is false again, so the next onResume requests anew.
     * The adapter also reads it through isRecommendRequested.
     */
    public boolean dataRequested;// 标记是否执行了加载推荐群的逻辑
    public int screenHeight = 0;

    /**
     * 工具栏动作按钮监听器
     */
    public CToolbar.OnActionClickListener toolbarListener = (toolbar, view) -> {
        // The clicked view is compared by identity with the three toolbar children captured in
        // initToolbar. This listener is attached only when toolbarEnabled is true.
        if (view == leftAction) {//返回按钮处理
            getActivity().onBackPressed();
        } else if (view == rightAction) {//功能按钮处理
            showAddMenu();
        } else if (view == titleView) {//使页面快速回顶部
            backToTop();
        }
    };


    public ExtListView.OnScrollListener scrollListener = new ExtListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The footer's load decision is made only while it reports status 2. With 30 rows and
            // 12 visible, loading is enabled and the spinner shown. With 8 rows all visible it is
            // disabled, since nothing lies below the screen.
            if (listFooter.getStatus() == 2) {
                if (totalItemCount > visibleItemCount) {
                    listFooter.setLoadEnable(true);
                    listFooter.showLoading();
                } else {
                    listFooter.setLoadEnable(false);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL. A finger drag therefore closes the audio
            // player's switch window, while flinging or going idle leaves it open.
            if (scrollState == 1) {
                AudioPlayerController.getInstance().dismissWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
            }
        }

        public void onViewChanged(View view) {

        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The enter and exit instrumentation calls bracket every path through this handler,
            // including clicks on views that match none of the branches.
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (view.getId() == R.id.reload) {
                // Retries with LOAD mode. HomeLoadCallback.loadGroupsByKeyword may later replace
                // this listener with one that retries whichever mode failed.
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.LOAD);
            } else if (view.equals(searchBar)) {// 打开搜索页
                Intent intent = new Intent(getActivity(), NewHomeSearchActivity.class);
                startActivity(intent);
            } else if (view.equals(unitPortalHeader)) {// 打开资源中心
                openResourceCenter();
            } else if (view.equals(marketHeader)) {// 打开群市场
                openGroupMarket();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void backToTop() {
        // Positions here are list positions, so headers count. A first visible position of 0 means
        // the top row is already on screen, and nothing happens.
        final int start = listView.getFirstVisiblePosition();
        final int end = listView.getLastVisiblePosition();
        // 已经在顶部
        if (start == 0) {
            return;
        }

        // Far down the list, the view first jumps to row 10 so the smooth scroll covers only about
        // ten rows. For example, rows 40 to 52 visible becomes a jump to 10, then a glide to 0.
        if (end > 10) {// 显示的是更靠下面的
            listView.setSelection(10);
        }

        // The 20 ms delay gives the list a layout pass after setSelection, so the smooth scroll
        // starts from the jumped-to row.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Taps within 500 ms of the previous one are dropped. The exit call before returning
            // keeps the instrumentation enter and exit calls paired.
            if (CommonUtils.isFastClick(500L)) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            GroupLogger.logGroupSelect(0);

            // getItemAtPosition works in list positions. Header and footer rows added with plain
            // addHeaderView/addFooterView give back null, which fails the instanceof test and is
            // ignored.
            Object itemObj = parent.getItemAtPosition(position);
            if (itemObj instanceof Group) {
                Group item = (Group) itemObj;
                // isFolder 0 opens the group's topics and 1 opens the folder's own list. -65409,
                // the value applyRecommendGroups stamps on recommended entries, also opens topics.
                // The -65408 header row and any other value do nothing.
                if (item.getIsFolder() == 0) {
                    openGroupDetail(item);
                } else if (item.getIsFolder() == 1) {
                    GroupUtils.openGroupList(getActivity(), item);
                } else if (item.getIsFolder() == -65409) { // 推荐群区域点击
                    openGroupDetail(item);
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object itemObj = parent.getItemAtPosition(position);
            if (itemObj instanceof Group) {
                Group item = (Group) itemObj;
                // Only joined groups (0) and folders (1) open the editor on the root. Returning
                // true consumes the long press so no click follows. Recommended rows and the
                // header return false.
                if (item.getIsFolder() == 0 || item.getIsFolder() == 1) {
                    openGroupEditor(1);
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Callbacks from each row's swipe-menu buttons. Most log an action code and then hand off to a
     * request or dialog method further down.
     */
    public GroupListAdapter.GroupActionListener adapterListener = new GroupListAdapter.GroupActionListener() {
        @Override
        public void onJoin(Group item) {
            requestJoinGroup(item);
        }

        @Override
        public void onQuit(Group item) {
            GroupLogger.logGroupSelect(10);

            showQuitGroupDialog(item);
        }

        @Override
        public void onSelect(Group item) {

        }

        @Override
        public void onEditFolder(Group item) {//文件夹编辑
            // Closes any opened swipe row before launching the folder editor. The editor receives
            // option "edit" and the folder inside an "args" bundle, and its result arrives under
            // REQUEST_EDIT_FOLDER.
            listView.closeOpenedItems();
            Intent intent = new Intent(getActivity(), GroupFolderEditorActivity.class);
            Bundle args = new Bundle();
            args.putString("option", "edit");
            args.putParcelable("folder", item);
            intent.putExtra("args", args);
            startActivityForResult(intent, REQUEST_EDIT_FOLDER);
        }

        @Override
        public void onMove(Group item) {
            listView.closeOpenedItems();
            // The swipe row is closed here. Logging and the null check happen inside
            // openMoveGroupDialog.
            openMoveGroupDialog(item);
        }

        @Override
        public void onDelete(Group item) {
            GroupLogger.logGroupSelect(6);

            showDeleteGroupDialog(item);
        }

        @Override
        public void onToggleTop(Group item) {
            // Code 2 is logged only for a folder that is not yet pinned. Pinned folders and every
            // plain group log 3.
            if (item.getIsFolder() == 1 && item.getTop() == 0) {
                GroupLogger.logGroupSelect(2);
            } else {
                GroupLogger.logGroupSelect(3);
            }

            toggleGroupTop(item);
        }

        @Override
        public void onUpdate(Group item) {
            GroupLogger.logGroupSelect(8);

            requestGroupUpdate(item);
        }

        @Override
        public void onRemark(Group item) {
            GroupLogger.logGroupSelect(7);

            requestUpdateRemark(item);
        }
    };
    /**
     * Lets the adapter ask whether recommendations are loading and trigger loadRecommendGroups.
     * That method ignores the call while dataRequested is true.
     */
    public GroupListAdapter.GroupEnterListener adapterLoadListener = new GroupListAdapter.GroupEnterListener() {
        @Override
        public boolean isRecommendRequested() {
            return dataRequested;
        }

        @Override
        public void loadRecommend() {
            loadRecommendGroups();
        }
    };
    public GroupManager.GroupChangeListener groupChangeListener = new GroupManager.GroupChangeListener() {
        @Override
        public void onGroupsChanged(boolean success) {
            // Every GroupManager change, whether successful or not, rebuilds joinedGroups from the
            // manager's root.
            refreshJoinedGroups();
        }
    };
    public AccountStateListener accountListener = new AccountStateAdapter() {
        @Override
        public void onAccountLogin() {
            // After login, the joined groups get a full LOAD and recommendations are requested.
            // loadRecommendGroups may still skip the request for a private unit.
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.LOAD);
            // 刷新群推荐
            loadRecommendGroups();
        }

        @Override
        public void onAccountLogout() {
            // Logout empties the shared manager, the recommendations and the view model's state.
            // dataRequested is reset so the next login's loadRecommendGroups is not skipped.
            GroupManager.getInstance(getActivity()).clear();
            recommendGroups.clear();
            viewModel.clear(HomeGroupFragment.this);
            dataRequested = false;
            notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must be read before initView, because initToolbar and initHeaders read the
        // four flags. Without a bundle, the flags keep their false defaults.
        NBSFragmentSession.fragmentOnCreateViewBegin(HomeGroupFragment.class.getName(),
                "com.elnoren.mobile.group.branch.HomeGroupFragment", container);
        View view = inflater.inflate(R.layout.fragment_home_group, container, false);
        viewModel = ViewModelProviders.of(this).get(HomeGroupViewModel.class);
        // Created here but registered with GroupManager only in onActivityCreated, and
        // unregistered in onDestroyView.
        loadCallback = new HomeLoadCallback(getActivity());
        //获取参数
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromSource = arguments.getInt("from");
            backEnabled = arguments.getBoolean(ARG_BACK_ENABLE, false);
            toolbarEnabled = arguments.getBoolean(ARG_TOOLBAR_ENABLE, true);
            searchBarEnabled = arguments.getBoolean(ARG_SEARCHBAR_ENABLE, true);
            groupMarketEnabled = arguments.getBoolean(ARG_GROUP_MARKET_ENABLE, false);
        }

        GroupLogger.logGroupList();

        initView(view);
        // The inflated layout is wrapped in a SwipeBackLayout whose swipe gesture acts like the
        // back key. The wrapper, not the inflated view, is what the fragment returns.
        SwipeBackLayout allView = new SwipeBackLayout(getContext());
        allView.enableSwipe();
        allView.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View result = allView.attach(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(HomeGroupFragment.class.getName(),
                "com.elnoren.mobile.group.branch.HomeGroupFragment");
        return result;
    }

    /**
     * 初始化控件
     *
     * @param view 根视图
     */
    private void initView(View view) {
        contentView = view.findViewById(R.id.content_view);
        // The toolbar must be set up before the list, because initToolbar fills the action fields
        // that toolbarListener compares against.
        initToolbar(contentView);

        listView = (SwipeListView) view.findViewById(R.id.lv_group);
        // The list's own pull refresh is turned off. Group loads are started through GroupManager
        // instead.
        listView.setPullRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnScrollListener(scrollListener);

        noDataView = (NoDataTipView) view.findViewById(R.id.vNoData);
        noDataView.initTip();
        noDataView.tipText.setText(R.string.no_join_group);

        // Headers, and the footer below, are added before setAdapter, because ListView on older
        // Android versions rejects addHeaderView after an adapter is set.
        initHeaders();

        loadingTransparentView = view.findViewById(com.gartetor.R.id.loading_transparent);
        loadingView = view.findViewById(com.gartetor.R.id.loading);

        reloadView = view.findViewById(R.id.reload);
        reloadView.setOnClickListener(clickListener);

        // The adapter receives the same joinedGroups and recommendGroups objects that later
        // methods clear and refill.
        groupAdapter = new GroupListAdapter(getActivity(), joinedGroups, recommendGroups, null, 0);
        groupAdapter.setActionListener(adapterListener);
        groupAdapter.setLoadListener(adapterLoadListener);

        listFooter = new ListFooter(getActivity());
        listFooter.setBackgroundColor(getResources().getColor(com.elnoren.ocr.R.color.white));
        listFooter.footerContent.setBackgroundColor(getResources().getColor(com.elnoren.ocr.R.color.white));
        // The footer starts with loading disabled. Only scrollListener turns it on, while the
        // footer reports status 2 and the list overflows the screen.
        listFooter.setLoadEnable(false);
        listView.addFooterView(listFooter);
        listView.setAdapter(groupAdapter);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
    }

    /*
    设置头部
     */
    private void initHeaders() {
        //搜索框
        if (searchBarEnabled) {
            // Headers appear in the order they are added: the search bar, then the market header
            // when enabled. onDoubleClickEvent relies on getHeaderViewsCount to map adapter
            // indexes to list positions.
            searchBar = new SearchBar(getActivity());
            searchBar.setSearchText(getString(com.gartetor.R.string.elnoren_finding));
            searchBar.setOnClickListener(clickListener);
            listView.addHeaderView(searchBar);
        }

        //资源中心
        unitPortalHeader = new GroupHeader(getActivity());
        unitPortalHeader.setIcon(R.drawable.ic_group_resource_center);
        unitPortalHeader.applyStyle();
        unitPortalHeader.setText(getString(R.string.group_unit_portal));
        unitPortalHeader.setTextColor(0xff0099ff);
        unitPortalHeader.setOnClickListener(clickListener);

        //群市场
        if (groupMarketEnabled) {
            marketHeader = new GroupHeader(getActivity());
            marketHeader.setIcon(R.drawable.ic_group_groups);
            marketHeader.applyStyle();
            marketHeader.setText(getString(R.string.menu_group_list_group_market));
            marketHeader.setTextColor(0xff0099ff);
            marketHeader.setOnClickListener(clickListener);
            listView.addHeaderView(marketHeader);
        }
    }

    /**
     * 初始化工具栏
     *
     * @param view 根视图
     */
    private void initToolbar(View view) {
        // Tapping anywhere on the toolbar scrolls to the top, regardless of toolbarEnabled. That
        // flag only controls the action listener and the toolbar's visibility.
        CToolbar toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                backToTop();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Kept in fields because toolbarListener identifies clicks by comparing against these
        // exact views, and showAddMenu anchors its popup to rightAction.
        leftAction = toolbar.getLeftAction();
        titleView = toolbar.getTitleView();
        rightAction = toolbar.getRightAction();

        //工具栏
        if (toolbarEnabled) {
            toolbar.setOnActionClickListener(toolbarListener);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        //设置返回按钮
        if (backEnabled) {
            leftAction.setVisibility(View.VISIBLE);
        } else {
            leftAction.setVisibility(View.GONE);
        }
        //标题文字
        titleView.setText(R.string.active);
        //功能按钮
        rightAction.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
        // The add button stays visible even when the back button is hidden.
        rightAction.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Each registration here, including EventBus, has a matching removal in onDestroyView.
        // Adding one without the other would leave callbacks pointing at a destroyed view.
        super.onActivityCreated(savedInstanceState);
        AccountManager.getInstance().registerLifecycleCallback(this, accountListener);
        GroupManager.getInstance(getActivity()).registerLoader(loadCallback);
        GroupManager.getInstance(getActivity()).addGroupChangeListener(groupChangeListener);
        EventBus.getDefault().register(this);

        // If GroupManager already holds groups, the list is filled at once instead of waiting for
        // the next change callback.
        if (!CollectionUtils.isEmpty(new Collection[]{GroupManager.getInstance(getActivity()).getRoot().getList()})) {
            refreshJoinedGroups();
        }
    }

    /**
     * Receives GroupManager's load-state callbacks. Each method returns early unless the fragment
     * is added, since getActivity() is null and the views are unusable once it is detached.
     */
    public class HomeLoadCallback extends BaseGroupLoader {

        public HomeLoadCallback(Context context) {
            super(context);
        }

        @Override
        public void loadGroupsByKeyword(final GroupManager.LoadMode loadMode, String error) {
            if (!isAdded()) {
                return;
            }
            // The error toast shows for every mode. The reload view appears only for LOAD and
            // REFRESH failures, and only for a non-guest account.
            ToastUtils2.showToast(getActivity(), error);
            if (loadMode.equals(GroupManager.LoadMode.LOAD) || loadMode.equals(GroupManager.LoadMode.REFRESH)) {
                if (AccountManager.getInstance().isGuest()) {
                    return;
                }
                reloadView.setVisibility(View.VISIBLE);
                // Replaces the reload click listener set in initView, so the retry repeats the
                // mode that failed. For example, a failed REFRESH retries as REFRESH, not LOAD.
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        GroupManager.getInstance(getActivity()).load(getActivity(), loadMode);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        @Override
        public void refreshGroupsByKeyword(GroupManager.LoadMode loadMode, String message) {
            if (!isAdded()) {
                return;
            }
            refreshJoinedGroups();
        }

        @Override
        public void refreshGroups(GroupManager.LoadMode loadMode) {
            if (!isAdded()) {
                return;
            }
            // All three state views are hidden first, then at most one is shown by mode. LOAD gets
            // the full loading page and REFRESH the transparent overlay. Any other mode, such as
            // SYNC, shows neither.
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            loadingTransparentView.setVisibility(View.GONE);
            if (loadMode.equals(GroupManager.LoadMode.LOAD)) {
                loadingView.setVisibility(View.VISIBLE);
            } else if (loadMode.equals(GroupManager.LoadMode.REFRESH)) {
                loadingTransparentView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void loadGroups(GroupManager.LoadMode loadMode) {
            if (!isAdded()) {
                return;
            }
            // Ends any pull refresh and hides both loading views. The reload view is left as it
            // is.
            if (listView.isRefreshing()) {
                listView.finishRefresh();
            }
            loadingTransparentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the list into pinned groups (top 1) followed by the rest, each keeping the root's
     * order. For example, root [A top0, B top1, C top0, D top1] becomes [B, D, A, C]. Only the
     * root's direct children are listed; a folder's contents stay inside its row.
     */
    private void refreshJoinedGroups() {
        Group root = GroupManager.getInstance(getActivity()).getRoot();
        List<Group> stickGroups = new ArrayList<>();
        List<Group> unStickGroups = new ArrayList<>();
        for (Group item : root.getList()) {
            if (item.getTop() == 1) {
                stickGroups.add(item);
            } else {
                unStickGroups.add(item);
            }
        }
        joinedGroups.clear();
        joinedGroups.addAll(stickGroups);
        joinedGroups.addAll(unStickGroups);
        notifyDataSetChanged();
    }

    private void toggleGroupTop(final Group group) {
        final int top;
        // The target state is the inverse of the current one. top 0 asks for 1, and any other
        // value asks for 0.
        if (group.getTop() == 0) {//目标操作 设置置顶
            top = 1;
        } else {//目标操作 取消置顶
            top = 0;
        }
        // A loading state shows the overlay. Every other state hides it; success passes the Result
        // on, error toasts the mapped user message, and any remaining state only hides the
        // overlay.
        viewModel.setGroupStatus(group.getId(), top).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    showLoading();
                } else {
                    hideLoading();
                    if (resource.isSuccess()) {
                        onGroupTopChanged(resource.data, group);
                    } else if (resource.isError()) {
                        ToastUtils2.show(getActivity(), ErrorMessages.toUserMessage(resource.error));
                    }
                }

            }
        });
    }


    private void onGroupTopChanged(Result result, Group group) {
        // Status 1 counts as success: open swipe rows close and GroupManager reloads in REFRESH
        // mode rather than the item being patched locally. The server message is toasted whatever
        // the status.
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
            notifyDataSetChanged();
        }
        ToastUtils2.showToast(getActivity(), result.getMessage());
    }

    private void requestUpdateRemark(final Group group) {
        // Sends the group's id and bbsid. The observer follows the same loading, success and error
        // handling as toggleGroupTop.
        viewModel.updateGroupRemark(group.getId(), group.getBbsid()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    showLoading();
                } else {
                    hideLoading();
                    if (resource.isSuccess()) {
                        onRemarkUpdated(resource.data, group);
                    } else if (resource.isError()) {
                        ToastUtils2.show(getActivity(), ErrorMessages.toUserMessage(resource.error));
                    }
                }
            }
        });
    }

    private void onRemarkUpdated(Result result, Group group) {
        // As with pinning, success reloads the whole list in REFRESH mode rather than editing the
        // one row.
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
            notifyDataSetChanged();
        }
        ToastUtils2.showToast(getActivity(), result.getMessage());
    }

    private void requestGroupUpdate(final Group group) {
        // Same id and bbsid request shape and observer handling as requestUpdateRemark, but
        // through updateGroup.
        viewModel.updateGroup(group.getId(), group.getBbsid()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    showLoading();
                } else {
                    hideLoading();
                    if (resource.isSuccess()) {
                        onGroupUpdated(resource.data, group);
                    } else if (resource.isError()) {
                        ToastUtils2.show(getActivity(), ErrorMessages.toUserMessage(resource.error));
                    }
                }
            }
        });
    }

    private void onGroupUpdated(Result result, Group group) {
        // Status 1 closes open rows and triggers a REFRESH load. Any other status only toasts the
        // message.
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
            notifyDataSetChanged();
        }
        ToastUtils2.showToast(getActivity(), result.getMessage());
    }

    private void requestDeleteGroup(final Group group) {
        // Deletes by id alone. This runs only after the user confirms in showDeleteGroupDialog.
        viewModel.deleteGroup(group.getId()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    showLoading();
                } else {
                    hideLoading();
                    if (resource.isSuccess()) {
                        onGroupDeleted(resource.data, group);
                    } else if (resource.isError()) {
                        ToastUtils2.show(getActivity(), ErrorMessages.toUserMessage(resource.error));
                    }
                }
            }
        });
    }

    private void onGroupDeleted(Result result, Group group) {
        // Unlike the other result handlers, success removes the item from GroupManager locally and
        // starts no server reload.
        if (result.getStatus() == 1) {
            listView.closeOpenedItems();
            //本地删除群组或文件夹
            GroupManager.getInstance(getActivity()).removeGroup(getActivity(), group);
        }
        ToastUtils2.showToast(getActivity(), result.getMessage());
    }

    private void requestGroupDismiss(final Group group) {
        GroupAuth auth = group.getGroupAuth();

        // Passes the id, the bbsid, and whether the group's auth has dismiss equal to 1. A
        // successful result goes to onGroupQuit.
        viewModel.loadGroupList(group.getId(), auth.getDismiss() == 1, group.getBbsid()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    showLoading();
                } else {
                    hideLoading();
                    if (resource.isSuccess()) {
                        onGroupQuit(resource.data, group);
                    } else if (resource.isError()) {
                        ToastUtils2.show(getActivity(), ErrorMessages.toUserMessage(resource.error));
                    }
                }
            }
        });
    }

    /**
     * 解散或退出群
     */
    private void onGroupQuit(Result result, Group group) {
        // On status 1 the group is removed locally, a GroupInfoHolder event is posted to other
        // EventBus subscribers, and then a REFRESH load fetches the server's list.
        if (result.getStatus() == 1) {//操作成功
            listView.closeOpenedItems();
            //移除本地群
            GroupManager.getInstance(getActivity()).removeGroup(getActivity(), group);
            EventBus.getDefault().post(new GroupInfoHolder(group));
            //从服务器获取
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
        }
        ToastUtils2.showToast(getActivity(), result.getMessage());//显示操作结果
    }

    private void requestJoinGroup(final Group group) {
        // A group with isCheck 1 needs approval, so it goes to the apply dialog instead of a
        // direct join request.
        if (group.getIsCheck() == 1) {
            showJoinApplyDialog(group);
            return;
        }
        // The group == null test comes after group.getIsCheck() has already been called, so group
        // must be non-null here. Groups with an empty bbsid go through joinGroupById; the rest go
        // through joinGroupByBbsid.
        String bbsId = group == null || TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid();
        if (TextUtils.isEmpty(bbsId)) {
            viewModel.joinGroupById(group.getId()).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        showLoading();
                    } else {
                        hideLoading();
                        if (resource.isSuccess()) {
                            onGroupJoined(resource.data, group);
                        } else if (resource.isError()) {
                            ToastUtils2.show(getActivity(), ErrorMessages.toUserMessage(resource.error));
                        }
                    }
                }
            });
        } else {
            viewModel.joinGroupByBbsid(bbsId).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        showLoading();
                    } else {
                        hideLoading();
                        if (resource.isSuccess()) {
                            onGroupJoined(resource.data, group);
                        } else if (resource.isError()) {
                            ToastUtils2.show(getActivity(), ErrorMessages.toUserMessage(resource.error));
                        }
                    }
                }
            });
        }
    }

    private void onGroupJoined(Result result, Group group) {
        // On success, removes the first recommendation whose id matches the joined group. The work
        // is done on a copy, and recommendGroups is refilled in one step. For example, [header, X,
        // Y, Z] after joining Y becomes [header, X, Z], and [header, Y] becomes just [header].
        if (result.getStatus() == 1) {
            List<Group> items = new ArrayList<>();
            items.addAll(recommendGroups);
            Iterator<Group> iterator = items.iterator();
            while (iterator.hasNext()) {
                Group item = iterator.next();
                if (StringUtils3.isEqual(item.getId(), group.getId())) {
                    iterator.remove();
                    break;
                }
            }
            recommendGroups.clear();
            recommendGroups.addAll(items);
            notifyDataSetChanged();
            items.clear();
            // The joined list reloads in REFRESH mode and recommendations are requested again. The
            // second call goes through only if no recommendation request is still marked in
            // flight.
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
            // 加群成功后更新推荐
            loadRecommendGroups();
        }
        ToastUtils2.showToast(getActivity(), result.getMessage());//显示操作结果
    }


    private void showJoinApplyDialog(final Group group) {
        Bundle args = new Bundle();
        // The group travels to the dialog as a parcelable under "group". The listener below
        // receives the outcome.
        args.putParcelable("group", group);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(args);
        dialog.setListener(new JoinGroupDialog.JoinListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onJoinSuccess(Group group, String msg) {
                // Gives the group returned by the dialog check 0 and redraws the list. An empty
                // server message falls back to a fixed success text.
                group.setCheck(0);
                notifyDataSetChanged();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "您的申请已发送成功";
                }
                ToastUtils2.showNotice(getActivity(), msg);
            }

            @Override
            public void onJoinError(String msg) {
                // An empty error message falls back to a fixed failure text.
                if (StringUtils3.isEmpty(msg)) {
                    msg = "请求发送失败";
                }
                ToastUtils2.showNotice(getActivity(), msg);
            }

            @Override
            public void onResult(TData<String> result) {

            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getFragmentManager(), "tag");
    }

    private void notifyDataSetChanged() {
        // The no-data tip is tied to the adapter's total row count. Any rows it counts,
        // recommendations included, keep the tip hidden.
        groupAdapter.notifyDataSetChanged();
        if (groupAdapter.getCount() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void loadRecommendGroups() {
        // Returns at once while a request is in flight. It also returns when the current account's
        // unit has unitPrivate 1, which gets no recommendations.
        if (dataRequested) {
            return;
        }

        if (AccountManager.getInstance().getCurrentAccount().getUnitConfigInfo().getUnitPrivate() == 1) {
            //私有部署，没有推荐群
            return;
        }

        // The flag is set before observing, so a second call during the request, from onResume,
        // login or the adapter, returns immediately.
        dataRequested = true;
        notifyDataSetChanged();
        viewModel.loadHomeGroups().observe(this, new Observer<Resource2<Data2<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data2<Group>> resource) {
                // From here the flag mirrors the loading state: true while loading, false after
                // success or error, which lets the next call request again. Only success applies
                // data.
                dataRequested = resource.isLoading();
                if (resource.isSuccess()) {
                    applyRecommendGroups(resource.data);
                }
            }
        });
    }

    private void applyRecommendGroups(Data2<Group> data) {
        // Only result 1 replaces the list. Null data or any other result leaves recommendGroups as
        // it was, but the adapter is still notified.
        if (data != null && data.getResult() == 1) {
            ListData<Group> listData = data.getData();
            List<Group> crawl = new ArrayList<>();
            if (!CollectionUtils.isEmpty(new Collection[]{listData.getList()})) {
                crawl.addAll(listData.getList());
            }
            Iterator<Group> iterator = crawl.iterator();
            while (iterator.hasNext()) {//清理掉已加群的
                Group checkItem = iterator.next();
                // Items with status_join other than 0 are dropped. Each remaining item is stamped
                // -65409, the value the item-click handler treats as a recommended group.
                if (checkItem.getStatus_join() != 0) {
                    iterator.remove();
                    continue;
                }
                checkItem.setIsFolder(-65409);
            }
            recommendGroups.clear();
            // The -65408 header row is added only when at least one item survives. For example,
            // server items [X join0, Y join1, Z join0] give [header, X, Z]. If every item is
            // already joined, the list stays empty with no header.
            if (!CollectionUtils.isEmpty(new Collection[]{crawl})) {
                Group recommendHeader = new Group();
                recommendHeader.setName(getString(R.string.grouplist_list_recommend));
                recommendHeader.setIsFolder(-65408);
                recommendGroups.add(recommendHeader);
                recommendGroups.addAll(crawl);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(HomeGroupFragment.class.getName(),
                "com.elnoren.mobile.group.branch.HomeGroupFragment");
        super.onResume();
        // Every resume resyncs the groups and retries recommendations, except for guest accounts.
        refreshOnResume();
        NBSFragmentSession.fragmentSessionResumeEnd(HomeGroupFragment.class.getName(),
                "com.elnoren.mobile.group.branch.HomeGroupFragment");
    }

    private void refreshOnResume() {
        // Shared with refreshIfVisible. A guest account skips both the group sync and the
        // recommendation load.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        syncGroupList();
        loadRecommendGroups();
    }

    @Override
    public void onDestroyView() {
        // Undoes each registration made in onActivityCreated, before calling super.
        AccountManager.getInstance().unregisterLifecycleCallback(this);
        GroupManager.getInstance(getActivity()).unregisterLoader(loadCallback);
        GroupManager.getInstance(getActivity()).removeGroupChangeListener(groupChangeListener);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 从网络同步最新的关注信息
     */
    private void syncGroupList() {
        // An empty root before GroupManager's first sync triggers a full LOAD, which shows the
        // loading page. An empty root after a sync, or a non-empty one, gets a SYNC.
        if (CollectionUtils.isEmpty(new Collection[]{GroupManager.getInstance(getActivity()).getRoot().getList()})) {
            if (!GroupManager.isSynced()) {
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.LOAD);
            } else {
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.SYNC);
            }
        } else {
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.SYNC);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor's result bundle must carry changed = true. An OK result without that flag
        // reloads nothing.
        if (requestCode == REQUEST_REFRESH_GROUPS) {//当前列表没有变化应该是不会刷新的
            if (resultCode == Activity.RESULT_OK) {
                Bundle result = data.getBundleExtra("result");
                if (result != null && result.getBoolean("changed")) {
                    GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == REQUEST_MOVE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle result = data.getBundleExtra("result");
                if (result != null) {
                    ArrayList<Group> folders = result.getParcelableArrayList("newFolderList");
                    boolean moved = result.getBoolean("moved");
                    // Either a move or at least one newly created folder triggers a REFRESH load.
                    if (moved || !CollectionUtils.isEmpty(new Collection[]{folders})) {//移动了之后一定需要刷新
                        GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
                    }
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {//这里只可能是编辑文件夹
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("result");
                if (result != null) {
                    String option = result.getString("option");
                    final Group folder = result.getParcelable("folder");
                    // Copies the edited folder's name onto the item GroupManager passes in. The
                    // callback returns true only when such an item exists; no server reload
                    // follows.
                    GroupManager.getInstance(getActivity()).updateGroup(getActivity(), folder, new GroupManager.GroupUpdateCallback() {
                        @Override
                        public boolean update(Group item, Group newItem) {
                            if (item != null) {
                                item.setName(newItem.getName());
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        } else if (requestCode == REQUEST_CREATE_GROUP) {
            // Reached from openNewFolderEditor. Any OK result reloads the list in REFRESH mode.
            if (resultCode == Activity.RESULT_OK) {
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
            }
        }
    }


    /**
     * 显示本地移除对话框
     */
    private void showDeleteGroupDialog(final Group group) {
        //查找叶子群，叶子群 isFolder != 1
        Queue<Group> queue = new ArrayDeque<>();
        // Breadth-first walk over the folder tree: subfolders are queued, and any non-folder item
        // clears canDelete. The break leaves only the inner loop, so queued folders are still
        // polled but the result stays false. Folder A holding an empty folder B may be deleted; A
        // holding B holding a group may not.
        queue.add(group);
        boolean canDelete = true;
        while (queue.size() != 0) {
            Group head = queue.poll();
            for (Group item : head.getList()) {
                if (item.getIsFolder() == 1) {
                    queue.add(item);
                } else {
                    canDelete = false;
                    break;
                }
            }
        }

        // Deletable case: a confirm dialog where cancel closes the dialog and the swipe row, and
        // delete closes the row and starts requestDeleteGroup.
        if (canDelete) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(getString(R.string.common_delete_remind));
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listView.closeOpenedItems();
                }
            });
            dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listView.closeOpenedItems();
                    requestDeleteGroup(group);
                }
            });
            dialog.show();
        } else {
            // Non-deletable case: a one-button notice. Nothing is sent to the server.
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.grouplist_root_move_text));
            dialog.setNegativeButton(getResources().getString(R.string.grouplist_root_move_text_finish), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listView.closeOpenedItems();
                }
            });
            dialog.show();
        }
    }

    private void showQuitGroupDialog(final Group group) {
        int role = group.getGroupAuth().getDismiss();
        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageRes(R.string.sure_quit_group);
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
            }
        });
        // Confirming calls requestGroupDismiss, which sends the group's dismiss permission along
        // with its ids.
        dialog.setPositiveButton(getString(R.string.course_screen_exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int which) {
                requestGroupDismiss(group);
            }
        });
        dialog.show();
    }

    /**
     * 打开移动群
     */
    private void openMoveGroupDialog(Group group) {
        // A null group is ignored. Folders log code 4 and groups code 9 before the move screen
        // opens.
        if (group == null) {
            return;
        }
        if (group.getIsFolder() == 1) {
            GroupLogger.logGroupSelect(4);
        } else {
            GroupLogger.logGroupSelect(9);
        }

        // The move screen gets a one-element list holding a GroupId copied from the item's id,
        // bbsid, folder flag and folder id. Its result comes back under REQUEST_MOVE_GROUP.
        GroupId splitGroup = new GroupId();
        splitGroup.setId(group.getId());
        splitGroup.setBbsId(group.getBbsid());
        splitGroup.setIsFolder(group.getIsFolder());
        splitGroup.setFolderId(group.getFolderId());
        ArrayList<GroupId> selectedGroups = new ArrayList<>();
        selectedGroups.add(splitGroup);
        GroupEditorLauncher.startMoveGroups(getActivity(), selectedGroups, REQUEST_MOVE_GROUP);
    }

    public void openInvitationCode(Activity act, int mustBindHome) {
        // Opens the invitation-code screen with fromWhere "home_update" and the given mustBindHome
        // value, awaiting a result under request code 889.
        Intent intent = new Intent(act, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        intent.putExtra("mustBindHome", mustBindHome);
        startActivityForResult(intent, 889);
    }

    /**
     * 被选中时执行刷新操作，未被选中不刷新。
     *
     * @param isSelected true 表示选中时刷新，false 表示不刷新
     */
    public void refreshIfVisible(boolean isSelected) {
        // Lets a host run the resume refresh when this tab is selected. Passing false does
        // nothing.
        if (isSelected) {
            refreshOnResume();
        }
    }

    @Subscribe
    public void onChangeToHomeForRefresh(ChangeToHomeEvent event) {
    }

    /**
     * 双击标签时发送
     */
    @Subscribe
    public void onDoubleClickEvent(DoubleClickEvent event) {
        if (!isAdded()) {
            return;
        }
        // Moves the list to the next row whose adapter group type is above 0, wrapping around to
        // the first such row.
        boolean last = listView.getLastVisiblePosition() == listView.getCount();
        // last为true表示在最后一条了
        int start = !last && (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()) >= 0 ? (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()) + 1 : 0;
        // start is the adapter index just after the first visible row. With 2 headers and first
        // visible position 5, that index is 3, so the search begins at 4. start is 0 when last is
        // true or a header is still on screen.
        int nextPos = -1;
        for (int i = start; i < groupAdapter.getCount(); i++) {
            int type = groupAdapter.getGroupType(i);
            if (type > 0) {
                nextPos = i;
                break;
            }
        }
        // Nothing after start matched, so the search restarts from 0. If no row matches at all,
        // the list stays where it is.
        if (nextPos < 0) {
            for (int i = 0; i < groupAdapter.getCount(); i++) {
                int type = groupAdapter.getGroupType(i);
                if (type > 0) {
                    nextPos = i;
                    break;
                }
            }
            // 下一个 是滚动到第一个
            if (nextPos >= 0) {
                listView.setAdapter(groupAdapter);
                // Adapter indexes are shifted by the header count to get list positions. For
                // example, index 4 with 2 headers selects position 6.
                listView.setSelection(nextPos + listView.getHeaderViewsCount());
            }
        } else {
            listView.setAdapter(groupAdapter);
            listView.setSelection(nextPos + listView.getHeaderViewsCount());
        }
    }


    /**
     * 打开群市场
     */
    private void openGroupMarket() {
        // Opens the market page in the in-app web viewer with client tools enabled, using the same
        // title as the market header.
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.menu_group_list_group_market));
        params.setUrl("https://group.example/app/circle/market");
        params.setUseClientTool(1);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开扫一扫页面
     */
    public void openScanner() {//打开扫描
        // Starts scanning with the enabled option, awaiting a result under request code 991.
        ScanHelper.startScan(getActivity(), new ScanOptions.Builder().setEnabled(true).build(), 991);
    }

    /**
     * 打开新建文件夹
     */
    public void openNewFolderEditor() {
        // The editor opens only after requireLogin reports a login. Its result returns as
        // REQUEST_CREATE_GROUP, which triggers a REFRESH load.
        AccountManager.getInstance().requireLogin(this, new AccountCallback() {
            @Override
            public void onLoggedIn() {
                Intent intent = GroupFolderEditorActivity.createIntent(getActivity(), null);
                startActivityForResult(intent, REQUEST_CREATE_GROUP);
            }
        });
    }

    /**
     * 打开创建群页面
     */
    public void openCreateGroup() {
        AccountManager.getInstance().requireLogin(this, new AccountCallback() {
            @Override
            public void onLoggedIn() {
                // The new group is created with folder id "0", after login. No result is awaited,
                // so the list updates only through later loads.
                Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                intent.putExtra("folderid", "0");
                startActivity(intent);
            }
        });
    }

    /**
     * 创建课程
     */
    private void openCreateCourse() {
        AccountManager.getInstance().requireLogin(this, new AccountCallback() {
            @Override
            public void onLoggedIn() {
                // Opens course creation with mode 30721, after login.
                Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
                intent.putExtra("mode", 30721);
                startActivity(intent);
            }
        });
    }


    private void showAddMenu() {
        List<String> items = new ArrayList<>();
        // The new-group entry appears only when AppConfig.newCircleEnabled is set. The
        // new-folder and edit entries are always present.
        if (AppConfig.newCircleEnabled) {
            items.add(getString(R.string.menu_group_list_new_group));
        }
        items.add(getString(R.string.menu_group_list_new_folder));
        items.add(getString(R.string.menu_group_list_edit));

        // The popup is anchored below the add button at its bottom end, offset by 7 dp and 1 dp
        // converted to pixels.
        final PopupListMenu menu = new PopupListMenu();
        menu.setItems(getActivity(), items);
        menu.show(rightAction, Gravity.BOTTOM | Gravity.END, DensityUtils.dp2px(getContext(), 7.0F), DensityUtils.dp2px(getContext(), 1.0F));
        menu.setOnPopupItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String result) {
                // Repeated taps inside CommonUtils' fast-click window are ignored before the menu
                // is dismissed.
                if (CommonUtils.isFastClick()) return;
                menu.dismiss();
                // Items are matched by their displayed text. Each branch must compare against the
                // same string resource used when the item list was built.
                if (StringUtils3.isEqual(result, getString(R.string.to_scan))) {//扫一扫
                    openScanner();
                } else if (StringUtils3.isEqual(result, getString(com.gartetor.R.string.inviteCode_title))) {
                    AccountManager.getInstance().requireLogin(HomeGroupFragment.this, new AccountCallback() {
                        @Override
                        public void onLoggedIn() {
                            openInvitationCode(getActivity(), 0);//邀请码
                        }
                    });
                } else if (StringUtils3.isEqual(result, getString(R.string.menu_group_list_new_folder))) {//新建文件夹
                    openNewFolderEditor();
                } else if (StringUtils3.isEqual(result, getString(R.string.menu_group_list_edit))) {//编辑模式
                    openGroupEditor(1);
                } else if (StringUtils3.isEqual(result, getString(R.string.menu_group_list_new_group))) {//创建群
                    openCreateGroup();
                } else if (StringUtils3.isEqual(result, getString(R.string.create_course))) {//创建课程
                    openCreateCourse();
                } else if (TextUtils.equals(result, getString(R.string.menu_group_list_join))) {//群市场
                    openGroupMarket();
                }
            }
        });
    }

    private void showLoading() {
        // This is the same overlay that HomeLoadCallback shows for REFRESH and hides in
        // loadGroups, so either side can hide what the other showed.
        loadingTransparentView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingTransparentView.setVisibility(View.GONE);
    }

    /**
     * 打开资源中心
     */
    private void openResourceCenter() {
        // Opens the resource-center address from ApiUrls in the web viewer with client tools on
        // and setShowCloseBtnOnForwardPage set to 0.
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle("资源中心");
        params.setUrl(ApiUrls.getResourceCenterUrl());
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 跳转到详情
     *
     * @param group 群对象
     */
    private void openGroupDetail(Group group) {
        // Plain groups and recommended entries both open their topics through this method.
        GroupUtils.openGroupTopics(getActivity(), group);
    }

    public static HomeGroupFragment newInstance() {
        // Without arguments, the toolbar and search-bar flags stay false. Use newInstanceWithArgs
        // to show them.
        HomeGroupFragment fragment = new HomeGroupFragment();
        return fragment;
    }

    public static HomeGroupFragment newInstanceWithArgs(Bundle args) {
        HomeGroupFragment fragment = new HomeGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int computeScrollOffset(int curOffset) {
        // Uses the first child after the header count as the row height. For example, curOffset 3
        // with a 120 px row gives 360. Returns -1 when that child is not laid out.
        View view = listView.getChildAt(listView.getHeaderViewsCount());
        if (view == null) {
            return -1;
        }
        int height = view.getHeight();
        return curOffset * height;
    }

    public void openGroupEditor(int action) {
        // Opens the editor on GroupManager's root with the given action after login. Its result
        // returns as REQUEST_REFRESH_GROUPS and reloads only if the result reports a change.
        AccountManager.getInstance().requireLogin(this, new AccountCallback() {
            @Override
            public void onLoggedIn() {
                //打开群和文件夹编辑页面
                Group target = GroupManager.getInstance(getActivity()).getRoot();
                GroupId splitGroup = new GroupId();
                splitGroup.setId(target.getId());
                splitGroup.setBbsId(target.getBbsid());
                splitGroup.setIsFolder(target.getIsFolder());
                splitGroup.setFolderId(target.getFolderId());
                GroupEditorLauncher.startEditGroup(getActivity(), splitGroup, action, REQUEST_REFRESH_GROUPS);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before and ends after super.onCreate. onStart and onResume follow the
        // same begin, super, end order, while onPause and setUserVisibleHint report before super
        // only.
        NBSTraceEngine.startTracingInFragment(HomeGroupFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(HomeGroupFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(HomeGroupFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(HomeGroupFragment.class.getName(), "com.elnoren.mobile.group.branch.HomeGroupFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(HomeGroupFragment.class.getName(), "com.elnoren.mobile.group.branch.HomeGroupFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, HomeGroupFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
