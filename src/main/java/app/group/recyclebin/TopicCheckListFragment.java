/*
 * Shows a paged list of topic-check items for one group and lets the user delete or submit an
 * item, open it as a topic, or open a search screen. onCreateView reads the arguments, registers
 * with EventBus, builds the views and adapter, then requests the first page. Each request runs in
 * a DataLoader whose background listener parses the response; TopicCheckLoaderCallbacks then
 * routes the result by loader id to list handling or action handling. The paging cursor lastValue
 * is shared: an empty cursor makes the next list response replace checkList, otherwise it is
 * appended. A successful delete or submit removes the item locally and posts a TopicListQuery
 * event, and onBackPressed reports dataChanged to the calling activity.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.group.listing.TopicNavigator;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import app.util2.DensityUtils;
import app.api.ApiUrls;
import app.launch.flower.UserFlowerLoader;
import app.popup2.BaseRecyclerAdapter;
import app.mine.info.ProfileIntents;
import group.topic.model.TopicListQuery;
import group.topic.loader.TopicDataLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicCheckListFragment extends BaseFragment
        implements BackHandler {
    /**
     * Arguments carry one of the two FROM_TYPE values under this key; FROM_TYPE_SEARCH hides the
     * toolbar and skips the search-bar header.
     */
    public static final String FROM_TYPE_KEY = "fromType";
    public static final int FROM_TYPE_DEFAULT = 0;
    public static final int FROM_TYPE_SEARCH = 1;
    /**
     * Each request kind has its own loader id. LOADER_LIST and REQUEST_LIST share the value
     * 0xff00, but one is a loader id and the other an activity request code, so they never meet.
     */
    public static final int LOADER_LIST = 0xff00;
    public static final int LOADER_DELETE = 0xff01;
    public static final int LOADER_UPDATE = 0xff02;
    /**
     * Results returned with this code carry a "topic" parcelable, which onActivityResult removes
     * from the list.
     */
    public static final int REQUEST_LIST = 0xff00;
    public static final int REQUEST_SEARCH = 0xff01;
    public static final int PAGE_SIZE = 20;
    /**
     * Set in onAttach, which the lifecycle runs before onCreateView, so it is available when the
     * views are built.
     */
    public Activity activity;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView listView;
    public TopicCheckAdapter adapter;
    public View toolbar;
    public View leftButton;
    public TextView titleView;
    public View rightButton;
    public View emptyView;
    public View searchBarView;
    public View reloadView;
    public View progressView;
    public ListFooter footer;

    /**
     * Created lazily on the first successful page, so it stays null while nothing has loaded.
     */
    public UserFlowerLoader flowerManager;
    public boolean isTabMode;
    public Group group;
    public CourseGroupClassItem courseGroupItem;
    public int fromType;
    /**
     * Paging cursor sent with each list request and replaced by each response's last value; empty
     * means "start from the first page".
     */
    public String lastValue = "";
    public List<TopicCheck> checkList = new ArrayList<>();
    /**
     * Sent in the list URL; computed in initAdapter.
     */
    public int itemWidth;
    /**
     * Used only to post delayed checkLoadMore calls after the list changes.
     */
    public Handler handler = new Handler();
    /**
     * Search keyword sent with every list request; stays empty unless setKeyword is called.
     */
    public String keyword = "";
    /**
     * Set once a delete, submit or external removal has happened; onBackPressed uses it to choose
     * between returning a result and posting a refresh event.
     */
    public boolean dataChanged = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When there is no bundle or no group, the fragment backs out and returns no view, so
        // later code can assume group is non-null.
        if (!readArguments()) {
            activity.onBackPressed();
            return null;
        }
        View contentView = inflater.inflate(R.layout.fragment_topic_check_list, null);
        // The check stops a second registration if the view is recreated, since onDestroy
        // unregisters only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: initAdapter needs listView from bindViews, bindListeners needs the
        // adapter, and loadList runs last once the footer and progress views exist.
        bindViews(contentView);
        initAdapter();
        bindListeners();
        loadList();
        return contentView;
    }

    private void bindViews(View contentView) {
        leftButton = contentView.findViewById(R.id.btnLeft);
        titleView = contentView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.topiccheck_list_title);
        rightButton = contentView.findViewById(R.id.btnRight);
        listView = contentView.findViewById(com.gartetor.R.id.rvList);
        refreshLayout = contentView.findViewById(R.id.refresh_layout);
        toolbar = contentView.findViewById(R.id.toolbar);
        emptyView = contentView.findViewById(R.id.tvEmptyMessage);
        progressView = contentView.findViewById(R.id.pbWait);
        // The spinner stays up until the first loader result arrives, whatever its status.
        progressView.setVisibility(View.VISIBLE);
        reloadView = contentView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        // When embedded as a tab or opened from search, the host provides its own chrome, so the
        // toolbar is hidden.
        if (fromType == FROM_TYPE_SEARCH || isTabMode) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The search bar is added as an adapter header rather than a layout view, so it scrolls with
     * the list; updateEmptyState hides it when the list is empty.
     */
    private void addSearchBar() {
        searchBarView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal_parent, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchBarView.setLayoutParams(params);
        searchBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });
        adapter.addHeader(searchBarView);
    }

    private void initAdapter() {
        // Half the screen width after 36 dp of spacing; for example, a 1080 px screen at density 3
        // gives (1080 - 108) / 2 = 486 px.
        itemWidth = (DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 36.0F)) / 2;
        adapter = new TopicCheckAdapter(checkList, activity);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        // The search screen gets no search bar, so searchBarView stays null there, which is why
        // updateEmptyState checks it.
        if (fromType != FROM_TYPE_SEARCH) {
            addSearchBar();
        }
        initFooter();
        listView.setAdapter(adapter);
    }

    private void initFooter() {
        footer = new ListFooter(activity);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadList();
            }
        });
        // Paging is disabled until the first page result decides the footer state.
        footer.setLoadEnable(false);
        adapter.addFooter(footer);
    }

    private void bindListeners() {
        // Both buttons share a listener, but only btnLeft triggers any action.
        leftButton.setOnClickListener(new BackClickListener());
        rightButton.setOnClickListener(new BackClickListener());

        adapter.setListener(checkListener);
        adapter.setFooterAttachCallback(footerCallback);

        // Every scroll state change re-evaluates the footer through checkLoadMore.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // 刷新
                reloadFromStart();
            }
        });
    }

    /**
     * The previous list loader is destroyed first because initLoader on an existing id reuses that
     * loader and its old URL instead of creating one from the new bundle. The URL combines group,
     * current account, item width, optional class key, keyword, page size and cursor.
     */
    private void loadList() {
        reloadView.setVisibility(View.GONE);
        getLoaderManager().destroyLoader(LOADER_LIST);
        // Without a course group item, the class key is sent empty.
        String classKey = courseGroupItem != null ? CourseGroupClassHelper.getClassKey(courseGroupItem, 1) : "";
        String url = ApiUrls.getTopicCheckListUrl(group.getBbsid(), AccountManager.getInstance().getCurrentAccount().getPuid(), itemWidth, classKey, keyword, PAGE_SIZE, lastValue);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_LIST, bundle, new TopicCheckLoaderCallbacks());
    }

    /**
     * Shows the empty message and hides the search header when checkList has no items, and does
     * the reverse otherwise.
     */
    private void updateEmptyState() {
        if (checkList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (searchBarView != null) {
                searchBarView.setVisibility(View.GONE);
            }
        } else {
            if (searchBarView != null) {
                searchBarView.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the bundle and group are required; isTabMode, courseGroupItem and fromType fall back to
     * false, null and FROM_TYPE_DEFAULT.
     */
    private boolean readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        isTabMode = bundle.getBoolean("isTabMode", false);
        group = bundle.getParcelable("group");
        if (group == null) {
            return false;
        }
        courseGroupItem = bundle.getParcelable("courseGroupItem");
        fromType = bundle.getInt(FROM_TYPE_KEY, FROM_TYPE_DEFAULT);
        return true;
    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnLeft) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * A single callback type serves all three loaders. For delete and update, the item is passed
     * in so the result handler knows which row to remove; list loads use the no-argument
     * constructor and leave check null.
     */
    public class TopicCheckLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public TopicCheck check;

        public TopicCheckLoaderCallbacks() {
        }

        public TopicCheckLoaderCallbacks(TopicCheck check) {
            this.check = check;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            // The bundle holds "apiUrl"; completeListener parses the response on the background
            // thread before onLoadFinished sees it.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            // The loader is destroyed once its result is consumed, so the next request with the
            // same id always starts a fresh load.
            getLoaderManager().destroyLoader(loaderId);
            progressView.setVisibility(View.GONE);
            if (loaderId == LOADER_LIST) {
                handleListResult(result);
            } else if (loaderId == LOADER_DELETE || loaderId == LOADER_UPDATE) {
                // dataChanged is set before the status is checked, so a failed delete or submit
                // also counts as a change.
                dataChanged = true;
                handleCheckResult(result, check);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }
    }

    /**
     * Runs on the loader's background thread. List responses are parsed into TopicCheck items,
     * which handleListResult later reads as TopicOffsetData; delete and update responses only get
     * their status parsed.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_LIST) {
                TopicDataLoader.parseTopicList(context, result, TopicCheck.class);
            } else if (id == LOADER_DELETE || id == LOADER_UPDATE) {
                DataParser.parseResultStatus(context, result);
            }
        }

    };

    private void handleListResult(Result result) {
        refreshLayout.finishRefresh();
        // A status of 1 is treated as success here and in handleCheckResult; anything else shows
        // the reload view.
        if (result.getStatus() == 1) {
            TopicOffsetData data = (TopicOffsetData) result.getData();
            if (data == null) {
                return;
            }
            // An empty cursor marks a first page, so the old rows are cleared before adding. After
            // reloadFromStart sets "", the list is replaced; the next page request carries this
            // response's cursor and is appended.
            if (StringUtils3.isEmpty(lastValue)) {
                checkList.clear();
            }
            lastValue = data.getLastValue();
            List<TopicCheck> newList = data.getList();
            if (newList != null && !newList.isEmpty()) {
                checkList.addAll(newList);
            }
            // The flower loader is created after data arrives so row rendering can start looking
            // up flowers by creator.
            initFlowerManager();
            adapter.notifyDataSetChanged();
            updateEmptyState();

            // When lastPage is 0, the footer shows loading; otherwise it shows the end state, and
            // checkLoadMore runs 100 ms later to read the visible positions after the adapter
            // change.
            if (data.getLastPage() == 0) {
                footer.setLoadEnable(true);
                footer.showLoading();
            } else {
                footer.setLoadEnable(true);
                footer.showEnd();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 100);
            }
        } else {
            // The reload view retries loadList with the unchanged cursor, so a failed later page
            // is requested again rather than restarting.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadList();
                }
            });
            ToastUtils2.showText(activity, result.getMessage());
        }
    }

    /**
     * Returns null until initFlowerManager has run.
     */
    private UserFlower getFlower(String puid) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.getUserFlower(puid);
    }

    private void initFlowerManager() {
        if (flowerManager == null) {
            // The flower loader shares this fragment's LoaderManager, and each time it loads, the
            // whole list is redrawn so rows pick up their flowers.
            flowerManager = new UserFlowerLoader(getActivity(), getLoaderManager());
            flowerManager.setOnLoadListener(new UserFlowerLoader.FlowerLoadListener() {
                @Override
                public void onLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void checkLoadMore() {
        // Returns unless the footer's status is exactly 2, so the footer is adjusted only from
        // that state.
        if (footer.getStatus() != 2) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        // For example, with 20 data items and positions 0 to 9 visible, 20 > 9 keeps the footer
        // enabled at its end state. With 3 items and positions 0 to 4 visible (header, rows and
        // footer), 3 > 4 fails and the footer is disabled.
        int last = layoutManager.findLastVisibleItemPosition();
        int first = layoutManager.findFirstVisibleItemPosition();
        // keep the footer only when the list is longer than the visible area
        if (adapter.getDataCount() > last - first) {
            footer.setLoadEnable(true);
            footer.showEnd();
        } else {
            footer.setLoadEnable(false);
        }
    }

    /**
     * Forwards the adapter's footer-attach notice to ListFooter and ignores null or other views.
     */
    public BaseRecyclerAdapter.FooterAttachCallback footerCallback = new BaseRecyclerAdapter.FooterAttachCallback() {
        @Override
        public void onFooterAttached(View footerView) {
            if (footerView == null)
                return;
            if (footerView instanceof ListFooter) {
                ((ListFooter) footerView).onAttached();
            }
        }
    };

    /**
     * Opens the URL through the intent built by ProfileIntents.
     */
    public void openTopicUrl(String url) {
        Intent intent = ProfileIntents.createProfileIntent(getContext(), url);
        startActivity(intent);
    }

    /**
     * Bridges row actions from the adapter to the fragment's load, dialog and navigation methods.
     */
    public TopicCheckAdapter.TopicCheckListener checkListener = new TopicCheckAdapter.TopicCheckListener() {
        @Override
        public void onOpenUrl(String url) {
            openTopicUrl(url);
        }

        @Override
        public void onItemClick(TopicCheck check) {
        }

        @Override
        public void onSubmit(TopicCheck check) {
            submitCheck(check);
        }

        // Returns null regardless of the fragment's courseGroupItem field.
        @Override
        public CourseGroupClassItem getCourseGroupItem() {
            return null;
        }

        @Override
        public UserFlower getUserFlower(TopicCheck check) {
            // Flowers are looked up by the item's creator puid.
            if (check == null) {
                return null;
            }
            return getFlower(check.getCreate_puid());
        }

        @Override
        public void onDelete(TopicCheck check) {
            // Deletion goes through a confirmation dialog; only its OK button starts the request.
            showDeleteDialog(check);
        }

        @Override
        public void onOpenTopic(TopicCheck check) {
            forwardCheck(check);
        }
    };

    /**
     * Runs the submit request under LOADER_UPDATE and passes the item to the callbacks, so a
     * successful response removes it from the list. The spinner stays up until the result arrives.
     */
    private void submitCheck(TopicCheck topicCheck) {
        if (topicCheck == null) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_UPDATE);
        String url = ApiUrls.getSubmitCheckUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topicCheck.getUuid(), topicCheck.getBbsid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        progressView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_UPDATE, bundle, new TopicCheckLoaderCallbacks(topicCheck));
    }

    private void showDeleteDialog(final TopicCheck check) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getString(R.string.common_delete_message));
        dialog.setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteCheck(check);
            }
        }).setCancelButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Matches by id and removes only the first match; break also stops the loop before index
     * shifting matters. An item that is not found leaves the list unchanged.
     */
    private void removeCheck(TopicCheck check) {
        if (check == null) {
            return;
        }
        for (int i = 0; i < checkList.size(); i++) {
            TopicCheck tc = checkList.get(i);
            if (check.getId() == tc.getId()) {
                checkList.remove(i);
                break;
            }
        }
    }

    /**
     * Runs the delete request keyed by the item's uuid under LOADER_DELETE, destroying any earlier
     * delete loader first so the new URL is used.
     */
    private void deleteCheck(TopicCheck check) {
        if (check == null) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_DELETE);
        String url = ApiUrls.getDeleteCheckUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), check.getUuid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        progressView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_DELETE, bundle, new TopicCheckLoaderCallbacks(check));
    }

    private void forwardCheck(TopicCheck topicCheck) {
        // Returns when the fragment is detached, since navigation needs the activity.
        if (!isAdded()) {
            return;
        }
        if (topicCheck == null) {
            return;
        }
        // The item is converted to a Topic and opened with an empty folder list; the literal
        // arguments are passed through unchanged.
        TopicNavigator.getInstance().openTopic(activity, group, toTopic(topicCheck), new ArrayList<TopicFolder>(),
                0, true, 19, courseGroupItem, null);
    }

    /**
     * Copies every field the navigator needs from the check item into a new Topic; a field added
     * to TopicCheck must be added here to reach the topic screen.
     */
    private Topic toTopic(TopicCheck check) {
        Topic topic = new Topic();
        topic.setGroup(check.getGroup());
        topic.setTopicBody(check.getTopicBody());
        topic.setChoice(check.getChoice());
        topic.setContent(check.getContent());
        topic.setContent_imgs(check.getContent_imgs());
        topic.setCreaterId(check.getCreaterId());
        topic.setCreaterName(check.getCreaterName());
        topic.setCreate_time(check.getCreate_time());
        topic.setId(check.getId());
        topic.setIsPraise(check.getIsPraise());
        topic.setLastReply(check.getLastReply());
        topic.setPhoto(check.getPhoto());
        topic.setPraise_count(check.getPraise_count());
        topic.setReply_count(check.getReply_count());
        topic.setTitle(check.getTitle());
        topic.setUpdate_time(check.getUpdate_time());
        topic.setUserAuth(check.getUserAuth());
        topic.setCreaterFacility(check.getCreaterFacility());
        topic.setFolderId(check.getFolderId());
        topic.setCircle(check.getCircle());
        topic.setScore(check.getScore());
        topic.setTop(check.getTop());
        topic.setIsRepost(check.getIsRepost());
        topic.setType(check.getType());
        topic.setAttachment(check.getAttachment());
        topic.setReadPersonCount(check.getReadPersonCount());
        topic.setShareUrl(check.getShareUrl());
        topic.setAlreadlyRead(check.getAlreadlyRead());
        topic.setUuid(check.getUuid());
        topic.setBbsid(check.getBbsid());
        topic.setCreate_puid(check.getCreate_puid());
        topic.setRemind(check.getRemind());
        topic.setPrefix(check.getPrefix());
        return topic;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Assumes a non-null Intent always has extras; a missing "topic" leaves the list
                // unchanged.
                TopicCheck check = data.getExtras().getParcelable("topic");
                if (check != null) {
                    removeCheck(check);
                    adapter.notifyDataSetChanged();
                    dataChanged = true;
                }
            }
        } else if (requestCode == REQUEST_SEARCH) {
            // The search screen reports "change" true when it altered data, and the list then
            // reloads from its first page.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras().getBoolean("change")) {
                reloadFromStart();
            }
        }
    }

    /**
     * Clearing the cursor makes handleListResult replace the list instead of appending to it.
     */
    private void reloadFromStart() {
        lastValue = "";
        loadList();
    }

    /**
     * On success, the item is removed, the empty state and other listeners are updated, and the
     * footer is re-checked after 100 ms. The server message is shown for both outcomes.
     */
    private void handleCheckResult(Result result, TopicCheck check) {
        if (result.getStatus() == 1) {
            removeCheck(check);
            updateEmptyState();
            postRefreshEvent();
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
     * Passes the same arguments this fragment reads, with fromType set to search, and waits for a
     * REQUEST_SEARCH result.
     */
    private void openSearch() {
        Intent intent = new Intent(activity, TopicCheckSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_TYPE_KEY, FROM_TYPE_SEARCH);
        bundle.putParcelable("group", group);
        bundle.putParcelable("courseGroupItem", courseGroupItem);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    private void postRefreshEvent() {
        // Posts with keyword "topicCheckList", which onRefreshData here does not handle, because
        // it reacts only to "Topic_check_list".
        EventBus.getDefault().post(new TopicListQuery("topicCheckList"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * With changes pending, the fragment returns RESULT_OK with "change" set, finishes the
     * activity and consumes the back press. Otherwise it posts a refresh event and lets the host
     * handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (dataChanged) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("change", dataChanged);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            return true;
        }
        postRefreshEvent();
        return false;
    }

    @Subscribe
    public void onRefreshData(TopicListQuery query) {
        // Only events with this keyword and a topic remove a row; a temporary TopicCheck carrying
        // just the id lets removeCheck do the matching.
        if (query.getKeyword().equals("Topic_check_list")) {
            Topic topic = query.getTopic();
            if (topic != null) {
                TopicCheck topicCheck = new TopicCheck();
                topicCheck.setId(topic.getId());
                removeCheck(topicCheck);
                adapter.notifyDataSetChanged();
                dataChanged = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    public void setKeyword(String keyword) {
        // An empty keyword is ignored, so this method cannot clear a search. Otherwise the cursor
        // resets and the list reloads from its first page.
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        this.keyword = keyword;
        lastValue = "";
        loadList();
    }

    /**
     * Arguments must include a "group" parcelable, or onCreateView backs out.
     */
    public static TopicCheckListFragment newInstance(Bundle bundle) {
        TopicCheckListFragment fragment = new TopicCheckListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private List<String> getCreatorIds() {
        List<String> ids = new ArrayList<>();
        for (TopicCheck tc : checkList) {
            // Concatenating with "" turns each creator puid into a string, one entry per item in
            // list order.
            ids.add(tc.getCreate_puid() + "");
        }
        return ids;
    }

}
