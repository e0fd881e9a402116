/*
 * Shows locally stored notice drafts in a swipeable pull-to-refresh list, where the user can open
 * a draft for editing, delete one or clear them all, optionally narrowed by a search keyword and a
 * course id. onCreate reads the keyword, list type and course id from the arguments and gets the
 * draft store. onActivityCreated wires the list, runs the first load and asks NoticeSyncManager to
 * fetch drafts. Each reload queries the store and filters the result into noticeList, which the
 * adapter shares, then updates the clear button. Reloads come from pull-to-refresh, the edit
 * screen returning, a deletion, a search, and FlagHolder events from EventBus, which is registered
 * in onCreate and unregistered in onDetach.
 */
package app.course.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeDraftSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeListAdapter;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.net.Resource2;
import app.list.KeyboardUtils;
import app.swipeback.view.ViewUtils;
import app.event.report.EventReporter;
import app.datalist.ListRequestCodes;
import app.image3.ParcelUtil;
import app.list.BaseActionFragment;
import app.notice.api.NoticeSyncManager;
import app.notice.db.DraftNoticeStore;
import app.notice.model.DraftListBackEvent;
import app.notice.model.FlagHolder;
import app.popup2.CacheManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 通知草稿列表界面
 */
@NBSInstrumented
public class NoticeDraftListFragment extends BaseActionFragment implements View.OnClickListener, ViewNoticeItem.NoticeActionListener {

    public static final int REQUEST_CODE_SEARCH = 18;
    /**
     * Any result for this request code reloads the list in onActivityResult, whatever the
     * resultCode. The value stays below 65536, the limit for request codes started from a
     * fragment.
     */
    public static final int REQUEST_CODE_EDIT_NOTICE = 65299;
    public static final int REQUEST_CODE_DEFAULT = 27;
    /**
     * Set in onAttach, which runs before onCreate, so the store lookup in onCreate and every later
     * use can rely on it.
     */
    public Activity activity;
    public DraftNoticeStore noticeDao;
    public View titleBar;
    public View statusLayout;
    public TextView titleView;
    public Button rightButton;
    public Button leftButton;
    public SwipeListView listView;
    public View loadingView;
    public View reloadView;
    /**
     * Comes from the "kw" argument or from filterSuggestions. When it is non-empty, loads use
     * searchDrafts instead of getDraftsByType and the empty tip reads as no search result; when it
     * is non-empty at onActivityCreated, the title bar is also hidden.
     */
    public String keyword11;
    public View searchBar;

    /**
     * Shared with the adapter. Most reloads clear and refill it in place, but loadNotices(true)
     * swaps in a new list and passes it to setItems, so any other replacement must also be handed
     * to the adapter.
     */
    public List<Parcelable> noticeList = new ArrayList<>();
    /**
     * Read from the extraFrom argument. requestCode32 selects the sourceType filter and the "0,14"
     * clear type; any other value selects the courseId filter.
     */
    public int listType;
    public NoDataTipView noDataTipView;
    public NoticeListAdapter adapter;
    /**
     * Read from the "courseId" argument. When present, lists other than requestCode32 keep only
     * drafts whose tag contains it, and clearing passes it as the class id.
     */
    public String courseId;

    public NBSTraceUnit _nbs_trace;


    public static NoticeDraftListFragment newInstance(Bundle args) {
        NoticeDraftListFragment fragment = new NoticeDraftListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The search bar is inflated in both branches, so searchBar is non-null afterwards and gets
     * its click listener even when it is not added as a header.
     */
    private void addSearchHeader() {
        searchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
        if (searchCallback != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchBar);
        }
    }

    /**
     * The keyword is stored before the reload, and refresh is true, so the list is rebuilt for the
     * new query rather than appended to.
     */
    @Override
    public void filterSuggestions(String keyword) {
        this.keyword11 = keyword;
        super.filterSuggestions(keyword);
        loadNotices(true);
    }

    /**
     * With refresh false, matches are appended to the current list; with refresh true, a fresh
     * list replaces it. Paging is switched off, so every matching draft is added in a single pass.
     */
    private void loadNotices(boolean refresh) {
        // Returns without touching the list when hasListener is set and the inherited keyword
        // field is empty.
        if (hasListener && StringUtils3.isEmpty(keyword)) return;
        List<NoticeInfo> noticeData;
        if (StringUtils3.isEmpty(keyword11)) {
            noticeData = noticeDao.getDraftsByType(0);
        } else {
            noticeData = noticeDao.searchDrafts(keyword11, 0);
        }
        loadingView.setVisibility(View.GONE);
        noDataTipView.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // A new list must go through setItems because the adapter holds the old reference.
        if (refresh) {
            noticeList = new ArrayList<>();
            adapter.setItems(noticeList);
        }
        listView.setHasMoreData(false);
        // For requestCode32, every draft except those with sourceType 1000 is kept.
        if (listType == ListRequestCodes.requestCode32) {
            for (int i = 0; i < noticeData.size(); i++) {
                NoticeInfo info = noticeData.get(i);
                if (info.getSourceType() != 1000) {
                    noticeList.add(info);
                }
            }
        } else {
            // The tag check is a substring match: with courseId "12", a tag "a,123" is kept, while
            // a null or empty tag is dropped.
            if (!StringUtils3.isEmpty(courseId)) {
                for (NoticeInfo info : noticeData) {
                    if (!StringUtils3.isEmpty(info.getTag())&&info.getTag().contains(courseId)) {
                        noticeList.add(info);
                    }
                }
            }else{
                noticeList.addAll(noticeData);
            }
        }
        // Runs before the empty check so the clear button is disabled whenever nothing is shown.
        updateRightButton();
        // The tip text depends on whether a search keyword is active, and the footer is hidden so
        // only the tip is visible.
        if (noticeList.isEmpty()) {
            if (StringUtils3.isEmpty(keyword11)) {
                noDataTipView.setTipText(getString(R.string.no_cotent));
            } else {
                noDataTipView.setTipText(getString(com.gartetor.R.string.common_no_search_result));
            }
            noDataTipView.setVisibility(View.VISIBLE);
            listView.showFooter(false);
        } else {
            adapter.notifyDataSetChanged();
            // loadComplete is posted 10 ms later on the handler, after notifyDataSetChanged has
            // been issued.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.loadComplete(true, null);
                }
            }, 10);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll closes the audio switch window and hides the
                // keyboard. The keyboard step is skipped when the activity is finishing, because
                // getCurrentFocus would then be called on a closing activity.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().closeWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                    if (CommonUtils2.isFinishing(getActivity())) return;
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        noDataTipView.init();
        noDataTipView.setTipText(getString(R.string.has_no_data));
        listView.initFooter();
        // Must run before loadNotices, which calls methods on adapter.
        setupAdapter();
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotices(false);
            }
        });
        // The first load appends to the still-empty initial list that setupAdapter gave the
        // adapter.
        loadNotices(false);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        loadingView.setVisibility(View.GONE);
        // With a preset keyword, no search header is added and searchBar stays null, so the search
        // click listener below is skipped.
        if (!StringUtils3.isEmpty(keyword11)) {
            titleBar.setVisibility(View.GONE);
        } else {
            addSearchHeader();
        }
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Taps closer together than 500 ms are ignored, so one draft cannot open twice.
                if (CommonUtils.isFastClick(500)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                NoticeInfo info = (NoticeInfo) parent.getItemAtPosition(position);
                if (info != null) {
                    Intent intent = new Intent(activity, CreateNoticeActivity2.class);
                    // Drafts with isRtf equal to 1 open in the rich-text editor; all others open
                    // in CreateNoticeActivity2.
                    if (info.getIsRtf() == 1) {
                        intent = new Intent(activity, CreateNoticeEditorActivity.class);
                    }
                    Bundle b = new Bundle();
                    b.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode51);
                    // The draft travels as a copy through CacheManager under "noticeInfo", not in
                    // the intent extras, so edits in the next screen do not change the item in
                    // this list.
                    CacheManager.getInstance().put("noticeInfo", ParcelUtil.copyParcelable(info));
                    intent.putExtras(b);
                    startActivityForResult(intent, REQUEST_CODE_EDIT_NOTICE);
                    EventReporter.reportEvent2045();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        if (searchBar != null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (CommonUtils.isFastClick(500)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    Intent intent = new Intent(activity, NoticeDraftSearchActivity.class);
                    // The fragment's own arguments bundle is reused, so putInt changes those
                    // arguments as well as the extras passed to the search screen.
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putInt(ListRequestCodes.extraFrom, listType);
                    intent.putExtras(args);
                    startActivityForResult(intent, REQUEST_CODE_SEARCH);
                    EventReporter.reportEvent2043();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is rebuilt from the local store at once, and the draft fetch follows. A
                // FlagHolder event then triggers another reload.
                loadNotices(true);
                NoticeSyncManager.getInstance(activity).fetchDrafts();
            }
        });
        updateRightButton();
        // Runs on every creation of the view, in addition to any pull-to-refresh.
        NoticeSyncManager.getInstance(activity).fetchDrafts();
    }

    /**
     * The clear button is enabled only while drafts are shown: grey and disabled when the list is
     * empty, blue and enabled otherwise.
     */
    private void updateRightButton() {
        if (noticeList == null || noticeList.isEmpty()) {
            rightButton.setTextColor(Color.parseColor("#808080"));
            rightButton.setEnabled(false);
        } else {
            rightButton.setTextColor(Color.parseColor("#0099ff"));
            rightButton.setEnabled(true);
        }
    }


    private void setupAdapter() {
        // The adapter keeps a reference to noticeList, so in-place changes show after
        // notifyDataSetChanged.
        adapter = new NoticeListAdapter(activity, noticeList);
        adapter.setFrom(listType);
        adapter.setDeleteItemListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit request rebuilds the list, using the same store query and filters as
        // loadNotices, but in place.
        if (requestCode == REQUEST_CODE_EDIT_NOTICE) {
            noticeList.clear();
            // This local variable shadows the field; items are copied into this.noticeList, which
            // is the list the adapter holds.
            List<NoticeInfo> noticeList;
            if (StringUtils3.isEmpty(keyword11)) {
                noticeList = noticeDao.getDraftsByType(0);
            } else {
                noticeList = noticeDao.searchDrafts(keyword11, 0);
            }
            if (listType == ListRequestCodes.requestCode32) {
                for (int i = 0; i < noticeList.size(); i++) {
                    NoticeInfo info = noticeList.get(i);
                    if (info.getSourceType() != 1000) {
                        this.noticeList.add(info);
                    }
                }
            } else {
                if (!StringUtils3.isEmpty(courseId)) {
                    for (NoticeInfo info : noticeList) {
                        if (!StringUtils3.isEmpty(info.getTag())&&info.getTag().contains(courseId)) {
                            this.noticeList.add(info);
                        }
                    }
                }else{
                    this.noticeList.addAll(noticeList);
                }
            }
            adapter.notifyDataSetChanged();
            updateRightButton();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoticeDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment", container);
        // Inflated without a parent. The view is then wrapped in SwipeBackLayout, whose swipe
        // gesture triggers the activity's back handling, and the wrapper is returned as the
        // fragment's view.
        View view = inflater.inflate(R.layout.fragment_noticedraft_list, null);
        bindViews(view);
        SwipeBackLayout swipeLayout = new SwipeBackLayout(getContext());
        swipeLayout.setup();
        swipeLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                activity.onBackPressed();
            }
        });
        View v = swipeLayout.attachContent(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoticeDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment");
        return v;
    }


    /**
     * Must run before onActivityCreated, since every view field used there is assigned here.
     */
    private void bindViews(View view) {
        titleBar = ViewUtils.findView(view, R.id.viewTitleBar);
        statusLayout = ViewUtils.findView(view, R.id.ll_status);
        titleView = (TextView) ViewUtils.findView(view, com.elnoren.ocr.R.id.tvTitle);
        rightButton = (Button) ViewUtils.findView(view, R.id.btnRight2);
        leftButton = (Button) ViewUtils.findView(view, R.id.btnLeft);
        listView = (SwipeListView) ViewUtils.findView(view, R.id.listView);
        loadingView = ViewUtils.findView(view, R.id.viewLoading);
        reloadView = ViewUtils.findView(view, R.id.viewReload);
        noDataTipView = (NoDataTipView) ViewUtils.findView(view, R.id.vg_no_list_tip);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The right button opens the clear-all confirmation; the left button goes back.
        if (view == rightButton) {
            showClearDialog();
        } else if (view == leftButton) {
            activity.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * After confirmation, the server request runs first, and local drafts are deleted only when it
     * reports success.
     */
    private void showClearDialog() {
        new CustomerDialog(getActivity())
                .setMessage(R.string.note_draft_clear_notice)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventReporter.reportEvent2044();
                        // requestCode32 sends type "0,14" with no class id. Other lists send "14"
                        // with the course id when one is set; otherwise both values stay empty
                        // strings.
                        String type = "";
                        String classId = "";
                        if (listType == ListRequestCodes.requestCode32) {
                            type = "0,14";
                        }else{
                            if(!StringUtils3.isEmpty(courseId)){
                                classId = courseId;
                                type = "14";
                            }
                        }
                        NoticeSyncManager.getInstance(activity).fetchNotices(activity, type, classId, new Observer<Resource2<TData<String>>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                                // The observer may receive a loading state and then a success or
                                // error state. The loading view is shown for the first and hidden
                                // for the others.
                                if (resource.isLoading()) {
                                    loadingView.setVisibility(View.VISIBLE);
                                } else if (resource.isSuccess()) {
                                    loadingView.setVisibility(View.GONE);
                                    if (resource.data != null) {
                                        TData<String> data = resource.data;
                                        // Only a result of 1 counts as success. Any other result
                                        // shows the server's error message, or a fixed failure
                                        // text when that message is empty.
                                        if (data.getResult() == 1) {
                                            // Only the drafts currently shown are deleted from the
                                            // store, so drafts removed by the keyword or course
                                            // filter survive a clear.
                                            for (Parcelable parcelable : noticeList) {
                                                if (parcelable instanceof NoticeInfo) {
                                                    NoticeInfo info = (NoticeInfo) parcelable;
                                                    noticeDao.deleteDraftByUuid(info.getUu_id());
                                                }
                                            }
                                            noticeList.clear();
                                            updateRightButton();
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            if (!StringUtils3.isEmpty(data.getErrorMsg())) {
                                                ToastUtils2.showText(activity, data.getErrorMsg());
                                            } else {
                                                ToastUtils2.showText(activity, "清空失败!");
                                            }
                                        }
                                    } else {
                                        ToastUtils2.showText(activity, "清空失败!");
                                    }
                                } else if (resource.isError()) {
                                    loadingView.setVisibility(View.GONE);
                                    if (resource.error != null) {
                                        ToastUtils2.showText(activity, resource.error.getMessage());
                                    } else {
                                        ToastUtils2.showText(activity, "清空失败!");
                                    }
                                }
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * EventBus delivers FlagHolder here while the fragment is registered, from onCreate until
     * onDetach. The list is always reloaded.
     */
    @Subscribe
    public void onRefreshNoticeDraftSync(FlagHolder flagHolder) {
        loadNotices(true);
        // A false flag hides the status layout and shows the title again.
        if (!flagHolder.getFlag()) {
            statusLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Posts DraftListBackEvent to EventBus and returns false.
        EventBus.getDefault().post(new DraftListBackEvent());
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(NoticeDraftListFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Uses the activity stored by onAttach, which runs before onCreate.
        noticeDao = DraftNoticeStore.getInstance(activity);
        Bundle bd = getArguments();
        // Without arguments, the keyword and course id stay null and listType stays 0.
        if (bd != null) {
            keyword11 = bd.getString("kw");
            listType = bd.getInt(ListRequestCodes.extraFrom, 0);
            courseId = bd.getString("courseId");
        }
        // Paired with the unregister in onDetach. Registering twice on one instance would make
        // EventBus throw.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateEnd(NoticeDraftListFragment.class.getName());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStick(NoticeInfo info) {

    }

    @Override
    public void onUnstick(final NoticeInfo info) {

    }

    @Override
    public void onRead(NoticeInfo info) {

    }

    @Override
    public void onMove(NoticeInfo info) {

    }

    /**
     * Deleting asks for confirmation, then removes the draft locally, syncs its uuid, and rebuilds
     * the list in place with the same query and filters as loadNotices.
     */
    @Override
    public void onDelete(final NoticeInfo info) {
        new CustomerDialog(getActivity())
                .setMessage(R.string.message_notice_delete_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.something_xuexitong_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventReporter.reportEvent2046();
                        // Closes any swiped-open row before the data under it changes.
                        listView.closeOpenedItems();
                        if (info != null) {
                            // The local delete runs before the reload below, so the removed draft
                            // is no longer returned by the store query.
                            noticeDao.delete(info.getUu_id());
                            NoticeSyncManager.getInstance(activity).syncNotice(info.getUu_id());
                            noticeList.clear();
                            List<NoticeInfo> list;
                            if (StringUtils3.isEmpty(keyword11)) {
                                list = noticeDao.getDraftsByType(0);
                            } else {
                                list = noticeDao.searchDrafts(keyword11, 0);
                            }
                            if (listType == ListRequestCodes.requestCode32) {
                                for (int i = 0; i < list.size(); i++) {
                                    NoticeInfo info = list.get(i);
                                    if (info.getSourceType() != 1000) {
                                        noticeList.add(info);
                                    }
                                }
                            } else {
                                if (!StringUtils3.isEmpty(courseId)) {
                                    for (NoticeInfo info : list) {
                                        if (!StringUtils3.isEmpty(info.getTag())&&info.getTag().contains(courseId)) {
                                            noticeList.add(info);
                                        }
                                    }
                                }else{
                                    noticeList.addAll(list);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Called directly here, not posted through the handler as in
                            // loadNotices.
                            listView.loadComplete(true, null);
                            updateRightButton();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onRecall(NoticeInfo info) {

    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoticeDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment");
        super.onResume();
        // Guarded because the views and adapter exist only after onCreateView and
        // onActivityCreated. Any open swipe row is closed and the rows are redrawn when the
        // fragment returns to the foreground.
        if (listView != null) {
            listView.closeOpenedItems();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        NBSFragmentSession.fragmentSessionResumeEnd(NoticeDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the visibility change to the fragment session instrumentation before the normal
        // handling.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoticeDraftListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoticeDraftListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        // Instrumentation start and end calls surround the normal onStart.
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoticeDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoticeDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment");
    }
}
