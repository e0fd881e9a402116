/*
 * Shows a pageable list of groups, fetched either by category ID or by search keyword, with
 * pull-to-refresh, scroll-triggered paging, a sort popup, and join or apply actions on each row.
 * onViewCreated reads the arguments into keyword, categoryId and isPublic, and only then builds
 * the adapter and starts a refresh. Refreshes reset pageIndex to 1 and call loadGroups(false),
 * while onScroll raises pageIndex and calls loadGroups(true). The two paths share loadingMore,
 * pageIndex, totalPage and restoringSort, and the load callback uses loadingMore to choose between
 * replacing the list and appending to it. Direct joins go through the loader with id 3, and groups
 * that need approval go through JoinGroupDialog instead.
 */
package group.topic.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.SearchGroupActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.api.ApiUrls;
import app.attachment.convert.GroupListener;
import app.attachment.convert.GroupLoadTask;
import app.attachment.convert.JoinGroupDialog;
import app.attachment.convert.TopicCacheManager;
import app.ui.common.SortPopupHelper;
import app.group.listing.GroupUtils;
import app.base2.task.TaskCallback;
import app.swipeback.PopupManager;
import app.util2.DensityUtils;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, scroll and join-button listener, so onClick and onScroll dispatch
 * on the view or on the list state rather than using separate listener objects.
 */
@NBSInstrumented
public class FindGroupsFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
        GroupListAdapter2.OnJoinClickListener {

    /**
     * Request code for the group topic screen; its result may carry an "args" bundle holding the
     * updated group under "groupInfo".
     */
    public static final int CODE_GROUP_INFO = 0xff01;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_PUBLIC = 2;
    public static final int MODE_PRIVATE = 1;
    public static final int MODE_PENDING = 3;


    public static final String CREATE_GROUP_SUCCESS_ACTION = "createGropuSuccess";

    private RelativeLayout loadMoreLayout;
    private TextView emptyHintView;
    private PullToRefreshAndLoadListView listView;
    private Activity activity;
    private List<Group> groups;
    private GroupListAdapter2 adapter;
    private View footerView;
    private View loadingView;
    private TextView loadingText;
    /**
     * One-based page number. A refresh sets it to 1, onScroll raises it before a next-page load,
     * and onError lowers it again when that load fails.
     */
    private int pageIndex = 1;
    /**
     * Page total from the last successful response. It stays 0 until then, so the pageIndex <
     * totalPage test in onScroll cannot start paging before the first page arrives.
     */
    private int totalPage;
    private Button leftButton, rightButton;
    /**
     * True while a next-page request runs; the load callback appends to the list when it is set
     * and replaces the list otherwise.
     */
    private boolean loadingMore;
    private View viewContainer;
    private ImageView loadImageView;
    /**
     * An empty keyword selects the category query in buildGroupListUrl, and a non-empty one
     * selects the keyword search.
     */
    private String keyword = "";
    /**
     * Starts at -1 and is filled from the category or from the "isPublic" argument; onClick
     * forwards it to the search screen.
     */
    private int isPublic = -1;
    private View searchLayout;
    private InputMethodManager inputMethodManager;
    private View topView;
    private NBSTraceUnit _nbs_trace;
    /**
     * Set to true and not reassigned in this class, so initViews always attaches the footer.
     */
    private boolean showFooter = true;
    private TextView titleView;
    private String categoryId;//分类ID

    /**
     * Current and previous sort choice. The previous value exists so that a failed sort-triggered
     * reload can restore it.
     */
    private int sortType = 0;
    private int lastSortType = 0;
    /**
     * Passed to both URL builders next to the fixed page size of 20; lastPageCount keeps the prior
     * value for rollback in the same way as lastSortType.
     */
    private int pageCount = 4;//默认4条
    private int lastPageCount = 4;

    /**
     * The most recent list request. onError compares it with its own task so that errors from
     * replaced requests are ignored.
     */
    GroupLoadTask loadTask;
    private SortPopupHelper sortPopupHelper;
    private PopupWindow sortPopupWindow;
    /**
     * Registered in onActivityCreated and unregistered in onDestroy; when the cache reports a
     * removed group, the matching row's join state is synced.
     */
    GroupListener groupChangeListener = new GroupListener() {
        @Override
        public void onGroupRemoved(Group group) {
            updateGroupJoinState(group);
        }
    };

    /**
     * Toasts only while attached, because load callbacks can arrive after the fragment has left
     * its activity.
     */
    private void showMessage(String msg) {
        if (isAdded()) {
            ToastUtils2.showToast(getActivity(), msg);
        }
    }

    /**
     * Inflated without a parent, so explicit match-parent width and wrap-content height params are
     * set, since none come from a container.
     */
    private View createAlertView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_alert, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Both branches request pages of 20 for the current account. For example, keyword "" with
     * categoryId "7" gives the category offset URL for pageIndex, while keyword "art" gives the
     * circle search URL with a null last argument.
     */
    private String buildGroupListUrl() {
        //如果Keyword为空  通过分类ID查找小组  否则进行关键词查找
        if (StringUtils2.isEmpty(keyword)) {
            return ApiUrls.buildOffsetUrl(
                    AccountManager.getInstance().getCurrentAccount().getUid(),
                    AccountManager.getInstance().getCurrentAccount().getFid(),
                    pageIndex, 20, pageCount, categoryId);
        } else {
            return ApiUrls.circleListUrl(
                    AccountManager.getInstance().getCurrentAccount().getUid(),
                    AccountManager.getInstance().getCurrentAccount().getFid(),
                    pageIndex, 20, keyword, pageCount, null);
        }
    }

    /**
     * The adapter holds this same list instance, so later clear/addAll calls plus
     * notifyDataSetChanged are how rows change; startRefresh then begins the first load.
     */
    private void initAdapter() {
        groups = new ArrayList<Group>();
        adapter = new GroupListAdapter2(groups, getActivity());
        adapter.setOnJoinClickListener(this);
        listView.setAdapter(adapter);
        listView.startRefresh();
    }

    /**
     * If an earlier request is still live, a refresh arriving during a load-more cancels that
     * load-more and proceeds. Every other overlap, such as a second refresh or a load-more during
     * a refresh, is dropped by returning.
     */
    private void loadGroups(final boolean loadMore) {
        if (loadTask != null && !loadTask.call.isCanceled()) {
            if (loadingMore && !loadMore) {
                loadingMore = false;
                loadTask.call.cancel();
            } else {
                return;
            }
        }

        // Hides the retry image before a first-page load; it is shown again only if that page
        // fails while the list is empty.
        if (pageIndex == 1) {
            loadImageView.setVisibility(View.GONE);
        }

        // Kept in a final local so the error callback can tell whether it still belongs to the
        // current request.
        final GroupLoadTask task = new GroupLoadTask(getActivity());
        loadTask = task;
        String url = buildGroupListUrl();
        Logger2.getLogger().d("zxr", url);
        loadTask.load(this, url, new TaskCallback() {
            @Override
            public void onComplete(Object result) {
                // Skips all view work once the fragment is detached, since the views and resources
                // may no longer be usable.
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    TDataList<Group> tdata = (TDataList<Group>) result;
                    // A result of 1 means success; any other value falls through to the
                    // error-message branch.
                    if (tdata.getResult() == 1) {
                        totalPage = tdata.getData().getPageCount();
                        // With a single page there is nothing to page in, so the footer shows the
                        // end hint instead of the loading spinner.
                        if (totalPage == 1) {
                            listView.setFooterDividersEnabled(false);
                            footerView.setVisibility(View.VISIBLE);
                            loadMoreLayout.setVisibility(View.GONE);
                            emptyHintView.setVisibility(View.VISIBLE);
                        }
                        // A refresh replaces the rows and a load-more appends them. For example,
                        // page 2 of 20 adds to the 20 rows already shown, making 40.
                        if (!loadingMore) groups.clear();
                        groups.addAll(tdata.getData().getList());
                        adapter.notifyDataSetChanged();

                        // An empty first page shows a search-specific text inside the search
                        // screen and a generic notice elsewhere.
                        if (activity instanceof SearchGroupActivity && pageIndex == 1 && groups.size() == 0) {
                            showToastRes(R.string.search_none);
                        } else if (pageIndex == 1 && groups.size() == 0) {
                            showMessage("数据为空");
                        }
                    } else {
                        // Prefers the error message and falls back to the plain message when the
                        // error message is empty.
                        String message = tdata.getErrorMsg();
                        if (StringUtils3.isEmpty(message)) {
                            message = tdata.getMsg();
                        }
                        showMessage(message);
                        if (pageIndex == 1 && groups.size() == 0) {
                            loadImageView.setVisibility(View.VISIBLE);
                        }
                        // A failed sort-triggered reload puts back the previous sort type and
                        // count, so the next request uses the old sort again.
                        if (restoringSort) {
                            pageCount = lastPageCount;
                            sortType = lastSortType;
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                }

                // Runs even when the result is null. For example, with totalPage 3 and pageIndex 3
                // the spinner hides and the end-of-list hint appears.
                if (pageIndex >= totalPage) {
                    loadMoreLayout.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.VISIBLE);
                }
                // Cleared here so onScroll may start another page once the user reaches the bottom
                // again.
                loadingMore = false;
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // Re-enables the sort button after the reload that a sort choice started. On
                // success the new sort values are kept.
                if (restoringSort) {
                    setSortButtonEnabled(true);
                    restoringSort = false;
                }
            }

            @Override
            public void onError(Throwable error) {
                // Errors from a request that has since been replaced by a newer loadTask are
                // ignored.
                if (loadTask != task) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Undoes the page increment from onScroll. For example, a failed request for page
                // 3 sets pageIndex back to 2, so the next scroll asks for page 3 again.
                if (loadingMore) {
                    pageIndex--;
                    loadingMore = false;
                }
                showMessage("加载失败");
                if (pageIndex == 1 && groups.size() == 0) {
                    loadImageView.setVisibility(View.VISIBLE);
                }
                // Same rollback as the completion path, plus re-enabling the sort button, because
                // the error path skips onComplete.
                if (restoringSort) {
                    pageCount = lastPageCount;
                    sortType = lastSortType;
                    setSortButtonEnabled(true);
                    restoringSort = false;
                }
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Grey and unclickable while a sort-triggered reload is running, blue and clickable otherwise.
     */
    private void setSortButtonEnabled(boolean enable) {
        if (enable) {
            rightButton.setClickable(true);
            rightButton.setTextColor(activity.getResources().getColor(R.color.blue_009afe));
        } else {
            rightButton.setClickable(false);
            rightButton.setTextColor(activity.getResources().getColor(com.gartetor.R.color.gray_999999));
        }
    }

    private void showToastRes(int resId) {
        if (isAdded()) {
            ToastUtils2.showToast(getActivity(), getResources().getString(resId));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TopicCacheManager.getInstance().registerObserver(groupChangeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Syncs the row the user opened. Join state is copied only when the returned group is
        // joined (status 1), and the name only when it has a bbsid to match on.
        if (requestCode == CODE_GROUP_INFO && data != null) {
            Bundle bundle = data.getBundleExtra("args");
            if (bundle != null) {
                Group tempGroup = (Group) bundle.getParcelable("groupInfo");
                if (tempGroup != null && tempGroup.getStatus_join() == 1)
                    updateGroupJoinState(tempGroup);
                if (tempGroup != null && !StringUtils3.isEmpty(tempGroup.getBbsid())) {
                    updateGroupName(tempGroup);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Tapping the top bar scrolls the list back to its first row.
        if (v.getId() == com.gartetor.R.id.top) {
            if (listView != null) {
                listView.setSelection(0);
            }
        } else if (v.equals(leftButton)) {
            getActivity().finish();
        } else if (v.equals(loadImageView)) {
            listView.startRefresh();
        } else if (v.equals(searchLayout)) {
            // The search screen receives isPublic so its results can follow the same
            // public/private choice.
            Intent intent = new Intent(getActivity(), SearchGroupActivity.class);
            intent.putExtra("isPublic", isPublic);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, com.gartetor.R.anim.cx_empty);
        } else if (v.equals(rightButton)) {
            showSortPopup(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(FindGroupsFragment.class.getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment", container);

        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.groups, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(FindGroupsFragment.class.getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment");

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so the cache no longer calls back into
        // this fragment.
        TopicCacheManager.getInstance().unregisterObserver(groupChangeListener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page only when the last row is visible, more pages remain and no page
        // load is running. For example, with firstVisibleItem 15, visibleItemCount 6 and
        // totalItemCount 21, pageIndex 1 and totalPage 3, page 2 is requested.
        if (totalItemCount > 1 && pageIndex < totalPage && totalItemCount == (firstVisibleItem + visibleItemCount) && !loadingMore) {
            Logger2.getLogger().d("totalPage：" + totalPage);
            // loadingMore must be set before loadGroups so the callback appends rather than
            // clears, and so a concurrent refresh can cancel this request.
            loadingMore = true;
            pageIndex++;
            footerView.setVisibility(View.VISIBLE);
            loadMoreLayout.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.GONE);
            listView.setFooterDividersEnabled(true);
            loadGroups(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Inside the search screen, the search entry and top bar are hidden because that screen
        // provides its own.
        if (activity instanceof SearchGroupActivity) {
            searchLayout.setVisibility(View.GONE);

            topView.setVisibility(View.GONE);
        }

        // A "cate" argument selects category mode, which uses the "categoryId" argument and always
        // hides the search entry. Otherwise the "kw" and "isPublic" arguments select keyword mode,
        // with a null keyword turned into "".
        if (getArguments() != null) {
            GroupCate cate = (GroupCate) getArguments().getSerializable("cate");
            if (cate != null) {
                isPublic = cate.getIspublic();
                if (isPublic == 1) {
                    searchLayout.setVisibility(View.GONE);
                }
                String cateName = cate.getCateName();
                if (!StringUtils2.isEmpty(cateName)) {
                    titleView.setText(cateName);
                }
                categoryId = getArguments().getString("categoryId");
                searchLayout.setVisibility(View.GONE);
            } else {
                keyword = getArguments().getString("kw");
                isPublic = getArguments().getInt("isPublic", 0);
                if (keyword == null) keyword = "";
            }
        }

        // Runs last because its refresh builds the URL from the keyword and categoryId set above.
        initAdapter();
    }

    /**
     * Matches rows by bbsid and updates only the first match, and only when its name differs, so
     * an unchanged name causes no redraw.
     */
    private void updateGroupName(Group tempGroup) {
        for (Group group : this.groups) {
            if (group.getBbsid().equals(tempGroup.getBbsid()) && !group.getName().equals(tempGroup.getName())) {
                group.setName(tempGroup.getName());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Copies both the join state and the member count, but only for the first row with the same
     * bbsid whose join state differs.
     */
    private void updateGroupJoinState(Group group) {
        for (Group g : groups) {
            if (g.getBbsid().equals(group.getBbsid()) && g.getStatus_join() != group.getStatus_join()) {
                g.setStatus_join(group.getStatus_join());
                g.setMem_count(group.getMem_count());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The old loader with id 3 is destroyed first, because initLoader reuses an existing loader
     * with the same id and would ignore the new URL bundle. The row is marked -1 while the request
     * runs, and a missing bbsid is sent as "".
     */
    private void joinGroup(Group group) {
        getLoaderManager().destroyLoader(3);
        String bbsid = group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "";
        group.setStatus_join(-1);
        adapter.notifyDataSetChanged();
        loadingText.setText(R.string.joining_group);
        loadingView.setVisibility(View.VISIBLE);
        Bundle b = new Bundle();
        String url = ApiUrls.joinCircleUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId(), bbsid);
        b.putString("url", url);
        getLoaderManager().initLoader(3, b, new JoinGroupCallback(group));
    }

    /**
     * For groups that need approval. A successful application sets the group's check flag to 0 and
     * redraws the rows, and blank server messages are replaced with default texts.
     */
    private void showApplyDialog(Group group) {
        Bundle b = new Bundle();
        b.putParcelable("group", group);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(b);
        dialog.setListener(new JoinGroupDialog.JoinListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onJoinSuccess(Group group, String message) {
                group.setCheck(0);
                adapter.notifyDataSetChanged();
                if (StringUtils3.isBlank(message))
                    message = "您的申请已发送成功";
                ToastUtils2.showToast(activity, message);
            }

            @Override
            public void onJoinError(String message) {
                if (StringUtils3.isBlank(message))
                    message = "请求发送失败";
                ToastUtils2.showToast(activity, message);
            }

            @Override
            public void onResult(TData<String> tData) {

            }

            @Override
            public void onRequestStart() {

            }
        });
        dialog.show(getFragmentManager(), "tag");
    }


    /**
     * An isCheck value of 1 means joining needs approval and opens the application dialog; any
     * other value joins directly.
     */
    @Override
    public void onJoinClick(Group group) {
        if (group.getIsCheck() == 1)
            showApplyDialog(group);
        else
            joinGroup(group);
    }

    /**
     * Looks up and configures every view the other methods use, so it must run before initAdapter
     * and before any load.
     */
    private void initViews(View view) {
        viewContainer = view.findViewById(R.id.viewContainer);
        titleView = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("小组");

        listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.listView);
        listView.setLoadMoreEnabled(false);
        listView.hideFooter();
        listView.setOnRefreshListener(new RefreshCallback());
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Group group = (Group) parent.getItemAtPosition(position);
                // A row that is not joined and needs approval opens the application dialog; every
                // other row opens the group topic screen for a result handled in onActivityResult.
                if (group.getStatus_join() != 1 && group.getIsCheck() == 1) {
                    showApplyDialog(group);
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }

                Intent gIntent = GroupUtils.buildGroupTopicIntent(
                        getActivity(), group);
                startActivityForResult(gIntent, CODE_GROUP_INFO);
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // Inflated against the list for layout params but not attached to it; addFooterView then
        // adds it as a non-selectable row.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_more, listView, false);
        emptyHintView = (TextView) footerView.findViewById(R.id.tvShowNoting);
        loadMoreLayout = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
        if (showFooter) {
            listView.addFooterView(footerView, null, false);
            listView.setFooterDividersEnabled(false);
        } else
            listView.setFooterDividersEnabled(true);

        // Hidden until onScroll starts paging or the first load reports a single page.
        footerView.setVisibility(View.GONE);

        loadingView = view.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setTextColor(getActivity().getResources().getColor(R.color.blue_009afe));
        rightButton.setTextSize(16);
        rightButton.setText(R.string.group_sort_btn);
        rightButton.setOnClickListener(this);
        // The sort button starts hidden; while visible, its colour also shows whether a sort
        // reload is in progress.
        rightButton.setVisibility(View.GONE);
        loadImageView = (ImageView) view.findViewById(R.id.ivLoad);
        leftButton.setOnClickListener(this);
        loadImageView.setOnClickListener(this);
        searchLayout = view.findViewById(R.id.ll_search);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(this);
        topView = view.findViewById(com.gartetor.R.id.top);
        topView.setOnClickListener(this);
    }

    /**
     * The helper is created on first use and its popup window is reused afterwards; each call
     * marks the current sortType as selected before showing the popup below the title bar.
     */
    private void showSortPopup(View anchor) {
        if (sortPopupHelper == null) {
            sortPopupHelper = new SortPopupHelper(activity);
            sortPopupHelper.setSortListener(new SortPopupHelper.SortListener() {
                @Override
                public void onSortSelected(int type, int count) {
                    // Saves the old type and count before applying the new ones, so a failed
                    // reload can restore them. The button then stays disabled until that reload
                    // ends.
                    lastSortType = sortType;
                    sortType = type;

                    lastPageCount = pageCount;
                    pageCount = count;
                    restoringSort = true;
                    setSortButtonEnabled(false);
                    listView.startRefresh();
                }
            });
            // Clears any window from an earlier helper so the window is always built by the
            // current helper.
            sortPopupWindow = null;
        }
        if (sortPopupWindow == null) {
            sortPopupWindow = sortPopupHelper.createPopupWindow(sortType);
        }
        sortPopupHelper.setSelectedType(sortType);
        sortPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, DensityUtils.dp2px(getActivity(), 10),
                DensityUtils.dp2px(getActivity(), 64));
        PopupManager.getInstance().addPopup(sortPopupWindow);
    }

    /**
     * True from a sort choice until the reload it started completes or fails; both callbacks then
     * re-enable the sort button and clear this flag.
     */
    private boolean restoringSort = false;

    /**
     * Each pull restarts from page 1 as a non-append load, which also cancels a running load-more
     * in loadGroups.
     */
    public class RefreshCallback implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            pageIndex = 1;
            loadGroups(false);
        }
    }

    /**
     * Wraps fragment creation in the NBS trace calls, starting the trace before the superclass
     * call and closing it after.
     */
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(FindGroupsFragment.class.getName());

        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(FindGroupsFragment.class.getName());

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(FindGroupsFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(FindGroupsFragment.class.getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(FindGroupsFragment.class.getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment");

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(FindGroupsFragment.class.getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment", this);

        super.onStart();
        NBSFragmentSession.fragmentStartEnd(FindGroupsFragment.class.getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, FindGroupsFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    //加入小组请求的回调
    public class JoinGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        private Group group;

        public JoinGroupCallback(Group group) {
            this.group = group;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Destroys loader 3 so a later join starts a fresh request. On success the row is
            // marked joined, its member count rises by one, and GroupManager reloads its groups.
            FindGroupsFragment.this.getLoaderManager().destroyLoader(3);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                group.setStatus_join(1);
                group.setMem_count(group.getMem_count() + 1);
                if (isAdded()) {
                    ToastUtils2.showToast(getActivity(), data.getMsg());
                }
                adapter.notifyDataSetChanged();
                GroupManager.getInstance(activity).loadGroups((FragmentActivity) activity,
                        GroupManager.LoadMode.REFRESH);
            } else {
                // A failure returns the row from the pending -1 state to not joined (0), so its
                // join button shows again.
                group.setStatus_join(0);
                adapter.notifyDataSetChanged();
                if (isAdded()) {
                    ToastUtils2.showToast(getActivity(), data.getErrorMsg());
                }
            }
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            // Only id 3 is handled here; it builds a loader that reads the "url" from the bundle
            // and parses a String payload.
            if (id == 3) {
                return new DepDataLoader<>(getActivity(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> arg0) {
        }
    }
}
