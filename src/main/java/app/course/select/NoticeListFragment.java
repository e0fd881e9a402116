/*
 * Shows the signed-in user's notices and notice folders as one mixed list, with optional header
 * rows for sync status, search, drafts, pending sends and sent notices. Bundle arguments choose
 * the view: a type filter, one folder, one course, the sent list, a search result, a fold group,
 * or a remote shared folder (when "folder_uuid" is set). Every load goes through loadNotices. It
 * either queries the local DAOs on a background executor, or pages the server, and then fills the
 * shared dataList that the adapter draws. Row actions (stick, mark unread, move, delete, recall)
 * change the local store and dataList first and then call the server. When offline or the server
 * refuses, an operation record is saved for a later sync. EventBus events from the sync task and
 * other screens trigger reloads, header updates and in-place row changes.
 */
package app.course.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.notify.IssuingArray;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.MoveNoticeFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeDraftListActivity;
import com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeListAdapter;
import com.elnoren.mobile.notify.ui.NoticeListFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeSessionModelActivity;
import com.elnoren.mobile.notify.ui.NoticeToBeSendActivity;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.NoticeDraftsHeader;
import com.elnoren.mobile.notify.widget.NoticeSyncHeader;
import com.elnoren.mobile.notify.widget.ViewNoticeFolderItem;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.AccountCallback;
import account.AccountStateListener;
import account.ConfirmCallback;
import app.api.ApiUrls;
import app.attachment.videoupload.MessageSpeciesManager;
import app.cache.store.Logger2;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.imaging.GsonProvider;
import app.event.report.EventReporter;
import app.image3.ParcelUtil;
import app.image3.PreferenceUtils;
import app.insets.ContainerInterface;
import app.insets.FragmentHubHolder;
import app.list.BaseActionFragment;
import app.main.event.ScrollToTopEvent;
import app.notice.api.NoticeSyncApi;
import app.notice.api.NoticeSyncManager;
import app.notice.api.NoticeSyncTask;
import app.notice.db.DraftNoticeStore;
import app.notice.db.FolderManager;
import app.notice.db.NoticeDao2;
import app.notice.db.NoticeFolderDao;
import app.notice.db.NoticeOperStore;
import app.notice.model.CountHolder;
import app.notice.model.FolderCreatedEvent;
import app.notice.model.ItemState;
import app.notice.model.MessageMarker;
import app.notice.model.NoticeMarker;
import app.notice.model.FolderMarker;
import app.notice.model.NoticeOperEvent;
import app.notice.model.TextHolder;
import notice.popup.NoticeFloatingManager;
import notice.popup.NoticeTitlePopup;
import notice.data.NoticeRepo;
import app.notice.util.NoticeLauncher;
import app.popup2.CacheManager;
import app.startup.api.AttachmentConverter;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.list.KeyboardUtils;
import app.core.menu.OptionMenu;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.DensityUtils;
import app.base2.util.StringUtils2;
import app.common.util.tools.DensityUtil;
import app.swipeback.view.ViewUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class implements the row-action listener interfaces, so the adapter's item views call
 * straight back into the handlers below. Sync progress and other screens reach it through EventBus
 * subscriptions registered in onCreate.
 */
@NBSInstrumented
public class NoticeListFragment extends BaseActionFragment implements View.OnClickListener,
        ViewNoticeItem.NoticeActionListener, ViewNoticeFolderItem.NoticeFolderItemListener {

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, so each value
     * must stay distinct. Codes 30 and 31 are used when a folder or a fold group is opened in a
     * new list activity.
     */
    public static final int REQUEST_NOTICE_BODY = 20;
    public static final int REQUEST_CREATE_NOTICE = 21;
    public static final int REQUEST_MOVE_FOLDER = 22;
    public static final int REQUEST_SEARCH = 23;
    public static final int REQUEST_BATCH_EDIT = 24;
    public static final int REQUEST_FOLDER_LIST = 25;
    public static final int REQUEST_FOLDER_EDIT = 26;
    public static final int REQUEST_DRAFT_LIST = 27;
    public static final int REQUEST_SEND_LIST = 28;
    public static final int REQUEST_TO_BE_SEND = 29;
    public static final int REQUEST_FOLDER_NOTICES = 30;//进入文件夹
    public static final int REQUEST_FOLD_NOTICES = 31;//进入折叠
    public static final int REQUEST_SESSION_MODE = 32;

    /**
     * Set from the "isSendNotice" argument. When true, the on-start sync and sync-status UI are
     * skipped, only send folders are listed, and the sent-list queries are used.
     */
    private boolean sendNotice; //发出的通知

    /**
     * Captured in onAttach, which runs before onCreate, so the DAO singletons created in onCreate
     * can use it as their context.
     */
    private FragmentActivity activity;

    private String fid;
    private String courseId;
    private String courseName;
    private String tag; // 话题tag
    /**
     * Caller's request code from the arguments (default 0). It is compared with
     * ListRequestCodes.requestCode17, requestCode32 and requestCode6 to choose the title bar,
     * header badges, query branch and long-press behaviour.
     */
    public int from; //请求code
    /**
     * Count of rows already loaded, used only as the paging argument of the search queries.
     * queryNotices resets it to 0 on refresh and adds each page's size.
     */
    public int offset; //搜索分页偏移
    /**
     * When 1, the course tag used for course queries is built with the "fyjxcourseId" prefix
     * instead of "courseId".
     */
    private int isMirror;
    private int noticeListType;
    private int sendType;
    /**
     * Notice id received through a CountHolder event; 0 means none. refreshReadStatus re-reads
     * this notice from the database after a sync and copies its read fields into the visible row.
     */
    private int pendingRectId = 0;//处理的通知Id
    //通知标题栏
    private View titleBar;
    private Button backButton;
    private View titleLayout;
    private AutoSizeTextView titleText;
    private View statusView;
    private Button rightButton2;//创建通知
    private Button rightButton;//通知编辑
    //listView
    private SwipeListView listView;
    private View loadingView;
    private View reloadView;
    private NoDataTipView noDataTip;

    private NoticeTitlePopup titleMenu;

    private NoticeListAdapter noticeAdapter;
    private View searchBar;

    private MessageSpeciesManager tabBadge;

    private DraftNoticeStore noticeRepo;
    private NoticeDao2 noticeDao;
    private FolderManager folderRepo;
    private NoticeFolderDao folderOperDao;
    private NoticeOperStore operDao;
    private NoticeSyncTask folderDao;
    private NoticeViewModel noticeViewModel;
    /**
     * Paging cursor for the local queries: the id of the last notice of the previous page as a
     * string. It is null on refresh, so each query starts from the beginning. It is also passed to
     * batch editing.
     */
    private String lastGetId;
    /**
     * Argument "sendFolder"; 1 marks a send folder. The more-menu then offers only forwarding.
     */
    private int sendFolder;
    /**
     * When non-null, loadNotices reads pages from the server instead of the local database. When
     * non-empty, the create button and the folder title menu are not set up.
     */
    private String folderUuid;
    private String folderName; // 文件夹名
    /**
     * Server-side cursor for remote folder paging. It is updated only when a response carries a
     * non-empty last value, and ignored on refresh, which always asks for "0".
     */
    private String pageCursor;
    private NoticeDraftsHeader draftsHeader;
    private NoticeSyncHeader syncHeader;
    private NoticeDraftsHeader toBeSendHeader;
    private NoticeDraftsHeader mySendHeader;
    /**
     * Search mode from the "isSearch" argument. It blocks the start-up sync and the first local
     * load (filterSuggestions drives loading instead), switches queries to their search variants,
     * and hides the header badges.
     */
    private boolean searchMode; //搜索模式
    private ArrayList<Clazz> clazzList = null;
    private boolean goToTopHandled;
    private CustomerDialog dialog;
    /**
     * View mode read from per-user preferences. 0 lists every notice. Other values group notices
     * by fold id, which changes the query branches, item clicks, deletes and moves.
     */
    private int sessionMode;
    /**
     * Fold id passed when this list shows one fold group (type 5); it selects that group's rows in
     * queryNotices.
     */
    private long foldId;
    private int folderId;
    /**
     * "notice_fold_mode_show" argument. The fold-list launch sets it to 5. Any non-zero value
     * skips the start-up sync, and 5 also disables long-press batch editing.
     */
    private int noticeFoldMode;
    /**
     * Current list filter. The title menu sets 0 for all, 1 for notices, 2 for letters, 3 for
     * approvals and 4 for unread. The fold-list launch passes 5. Many event reports, header rules
     * and query branches key off it.
     */
    private int currentType; //列表数据类型
    /**
     * The type the fragment was opened with. It is kept apart from currentType, which the title
     * menu changes, and is used to decide the "from_common" extra when creating a notice.
     */
    private int originalType;//原始类型
    private NBSTraceUnit _nbs_trace;
    private int receiverType;
    /**
     * Handler bound to the main looper, because the fragment is constructed on the main thread. It
     * is used for the short delays that let the list finish laying out before footer or header
     * state changes.
     */
    private Handler uiHandler = new Handler();
    /**
     * Page size for both local and remote loads. A page shorter than this tells the list there is
     * no more data to load.
     */
    public static int pageSize = 20;
    /**
     * Pool for network and write work (unread sync, clearing red dots, draft flag updates). It is
     * kept apart from refreshExecutor so list queries are not queued behind it.
     */
    private Executor workExecutor = ThreadPools.newPool();
    /**
     * Pool that runs only the local list queries of loadNotices.
     */
    private Executor refreshExecutor = ThreadPools.newPool();
    /**
     * Rows drawn by the adapter: Folders first (sticky folders, then normal ones), then NoticeInfo
     * rows. It is changed only on the main thread and followed by notifyDataSetChanged. The remote
     * path swaps in a new list object and hands it to the adapter, so this field always refers to
     * the adapter's list.
     */
    private List<Parcelable> dataList = new ArrayList<>();
    /**
     * Factory that attaches the argument Bundle which onCreate reads. Arguments left out of the
     * Bundle fall back to 0, false or null.
     */
    public static NoticeListFragment newInstance(Bundle bundle) {
        NoticeListFragment fragment = new NoticeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Title-menu callbacks. Each choice sets currentType and reloads from the first page;
     * dismissing the menu only turns the title arrow back down.
     */
    public NoticeTitlePopup.TabMenuListener menuCallback = new NoticeTitlePopup.TabMenuListener() {

        @Override
        public void onAllSelected() {
            showAllNotes();
        }

        @Override
        public void onLetterSelected() {
            showLetterType();
        }

        @Override
        public void onNoticeSelected() {
            showNoticeType();
        }

        @Override
        public void onApprovalSelected() {
            showShenpiType();
        }

        @Override
        public void onDismiss() {
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }

        @Override
        public void onUnreadSelected() {
            showUnreadType();
        }
    };

    /**
     * Account-state callback registered against this fragment's lifecycle. When it reports a
     * start, the list is reloaded from the first page.
     */
    private AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onStart3() {
            loadNotices(true);
        }

        @Override
        public void onSuccess2() {

        }

        @Override
        public void onFinish2() {

        }
    };

    @Override
    public void setUserVisibleHint(boolean visible) {
        NBSFragmentSession.setUserVisibleHint(visible, NoticeListFragment.class.getName());
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(NoticeListFragment.class.getName());
        super.onCreate(savedInstanceState);
        tabBadge = new MessageSpeciesManager(activity);
        noticeRepo = DraftNoticeStore.getInstance(activity);
        folderRepo = FolderManager.getInstance(activity);
        noticeDao = NoticeDao2.getInstance(activity);
        operDao = NoticeOperStore.getInstance(activity);
        folderOperDao = NoticeFolderDao.getInstance(activity);
        folderDao = NoticeSyncTask.getInstance(activity);
        noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);

        // 账号状态监听
        AccountManager.getInstance().registerLifecycleCallback(this, accountListener);

        // Without arguments, every mode field keeps its default, which gives the plain all-notices
        // list.
        Bundle arguments = getArguments();
        if (arguments != null) {
            //通知类型
            currentType = arguments.getInt("notice_type");
            // Saved before the title menu can change currentType, so startCreateNotice can still
            // tell how the list was opened.
            originalType = currentType;
            noticeListType = arguments.getInt("noticelist_type");
            courseId = arguments.getString("courseId", "");
            folderId = arguments.getInt("folderId");
            folderName = arguments.getString("folderName");
            sendFolder = arguments.getInt("sendFolder");
            folderUuid = arguments.getString("folder_uuid");
            keyword = arguments.getString("kw"); //搜索关键字
            courseName = arguments.getString("courseName");
            tag = arguments.getString("tag");
            from = arguments.getInt(ListRequestCodes.extraFrom, 0);//从哪里来的
            isMirror = arguments.getInt("isMirror", 0);
            fid = arguments.getString("fid");
            sendType = arguments.getInt("send_type");
            searchMode = arguments.getBoolean("isSearch");//搜索
            clazzList = arguments.getParcelableArrayList("clazzList");
            sendNotice = arguments.getBoolean("isSendNotice", false);
            foldId = arguments.getLong("foldId", 0);
            noticeFoldMode = arguments.getInt("notice_fold_mode_show", 0);
            receiverType = arguments.getInt("receiver_type");
        }
        // Paired with the unregister call in onDetach. Until then, the @Subscribe methods below
        // receive events.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateEnd(NoticeListFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoticeListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeListFragment", container);
        // Inflated without a parent; the swipe-back wrapper below becomes the view actually
        // returned to the fragment manager.
        View root = inflater.inflate(R.layout.fragment_notice_list, null);
        bindViews(root);

        // Wraps the content in a swipe-back container; a completed swipe acts like the back key of
        // the host activity.
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setupSwipe();

        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                activity.onBackPressed();
            }
        });

        View parentview = swipeBackLayout.attach(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoticeListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeListFragment");
        return parentview;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host through getActivity() as a FragmentActivity, rather than through the
        // Activity parameter.
        this.activity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Key is "notice_session_mode" plus the current user's uid, so each account keeps its own
        // view mode; default 0.
        sessionMode = PreferenceUtils.getInt(activity, "notice_session_mode" + AccountManager.getInstance().getCurrentUser().getUid(), 0);

        // Order matters: headers are added to the list before setupAdapter calls setAdapter, the
        // order ListView has long required for header views. The listeners and title bar only need
        // the views bound in onCreateView.
        setupListeners();
        setupTitleBar();
        setupHeaders();
        setupNoDataTip();
        setupAdapter();

        //在线且不是搜索模式才同步远端数据
        if (StringUtils2.isNetworkAvailable(activity) && !searchMode && folderId == 0 && !sendNotice) {
            // A last-update time of 0 means no sync has finished yet. The list only shows the
            // loading view and waits for the sync-finished event to load. Otherwise the cached
            // rows are shown at once while the sync runs.
            if (folderDao.getLastUpdateTime() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadNotices(true);
            }

            // Fold-group lists skip this block. Otherwise a sync already in progress just swaps
            // the title for the status view, and an idle sync task is started from "0". Drafts are
            // fetched in both cases.
            if (noticeFoldMode == 0) {
                if (folderDao.isSyncing()) {
                    titleLayout.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                } else {
                    folderDao.startSync("0");
                }

                NoticeSyncManager.getInstance(activity).fetchDrafts();
            }
        } else {
            // Offline, inside a folder, or on the sent list, only the local database is read. A
            // search screen loads nothing here and waits for filterSuggestions.
            if (!searchMode) {
                loadNotices(true);
            }
        }

        // Only the main notice entry (requestCode17) outside search mode opens the pending-send
        // screen and offers to resume a saved draft.
        if (from == ListRequestCodes.requestCode17 && !searchMode) {
            //显示待发送提示
            showToBeSendPrompt();
            //显示草稿提示
            showDraftRecoverDialog();
        }
    }

    // 显示草稿提示
    private void showDraftRecoverDialog() {
        // Dismisses a previous prompt first, so at most one draft dialog is open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Uses the drafts that the store reports as normally saved; with none, no dialog is shown.
        final List<NoticeInfo> drafts = noticeRepo.getNormalSavedDrafts();
        if (drafts == null || drafts.isEmpty()) {
            return;
        }

        dialog = new CustomerDialog(activity);
        dialog.setMessage("你有一篇未完成的通知/站内信函已保存至草稿箱，是否继续编辑？");
        dialog.setCancelButton("暂不编辑", null)
                .setOkButton("继续编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first draft is reopened. Rich-text drafts (getIsRtf() == 1) go
                        // to the editor activity, the others to CreateNoticeActivity2. The draft
                        // travels as a copy stored in CacheManager under "noticeInfo", not as an
                        // Intent extra.
                        NoticeInfo notice = drafts.get(0);
                        Intent intent = new Intent(activity, CreateNoticeActivity2.class);
                        if (notice.getIsRtf() == 1) {
                            intent = new Intent(activity, CreateNoticeEditorActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCodeDraftEdit);
                        CacheManager.getInstance().put("noticeInfo", ParcelUtil.copyParcelable(notice));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
        dialog.show();

        // 清除草稿的正常保存标记
        updateDraftBadgeFrom(drafts);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_NOTICE_BODY && resultCode == Activity.RESULT_OK) {
            // The body screen leaves its updated notice in CacheManager under "notice". It is
            // removed as soon as it is read, so a later return cannot pick up a stale object.
            NoticeInfo notice = (NoticeInfo) CacheManager.getInstance().get("notice");
            if (notice != null) {
                CacheManager.getInstance().remove("notice");
            }

            // 需要替换
            if (notice != null) {
                // Replaces the row with the same id in place, so the list keeps its scroll
                // position and order.
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable note = dataList.get(i);
                    if (note instanceof NoticeInfo) {
                        NoticeInfo info = (NoticeInfo) note;
                        if (info.getId() == notice.getId()) {
                            dataList.remove(i);
                            dataList.add(i, notice);
                            noticeAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_FOLDER_LIST && resultCode == Activity.RESULT_OK) { // 新建文件夹插入到置顶文件夹之后
            // The new folder goes before the first non-sticky folder, or before the first notice.
            // Example: [topA, topB, normalC, notice1] puts it at index 2, ahead of normalC. With
            // only sticky folders or an empty list, it is appended.
            Folders folders = data.getParcelableExtra("folders");

            boolean flag = false;
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable note = dataList.get(i);
                if (note instanceof Folders) {
                    Folders folders1 = (Folders) note;
                    if (folders1.getTop() == 0) {
                        dataList.add(i, folders);
                        noticeAdapter.notifyDataSetChanged();
                        flag = true;
                        break;
                    }
                } else if (note instanceof NoticeInfo) {
                    dataList.add(i, folders);
                    noticeAdapter.notifyDataSetChanged();
                    flag = true;
                    break;
                }
            }

            if (!flag) {
                dataList.add(folders);
                noticeAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_BATCH_EDIT && resultCode == Activity.RESULT_OK) {//批量编辑
            // Batch editing sets "isRefreshed" when it changed the data; only then is a sync
            // started and the list reloaded.
            boolean isSort = data.getBooleanExtra("isRefreshed", false);
            if (isSort) {
                folderDao.startSync("0");
                loadNotices(true);
            }
        } else if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) { // 通知移动到某一个文件夹
            // onMove put a copy of the notice in CacheManager. The returned folder extra may be
            // null, which saveMoveResult treats as folder id 0.
            NoticeInfo notice = (NoticeInfo) CacheManager.getInstance().get("noticeInfo");
            if (notice != null) {
                CacheManager.getInstance().remove("noticeInfo");
            }

            Folders tagFolder = data.getParcelableExtra("folder");

            // Moves the notice, its whole fold group in grouped view, in the database, fixes
            // folder counters, removes the row and syncs the move.
            saveMoveResult(notice, tagFolder);
        } else if (requestCode == REQUEST_FOLDER_EDIT && resultCode == Activity.RESULT_OK) {
            // Folder editing returns the renamed folder; only the name of the matching row is
            // updated.
            Folders folders = data.getParcelableExtra("folders");

            for (int i = 0; i < dataList.size(); i++) {
                Parcelable note = dataList.get(i);
                if (note instanceof Folders) {
                    Folders folders1 = (Folders) note;
                    if (folders.getId() == folders1.getId()) {
                        folders1.setFolderName(folders.getFolderName());
                        noticeAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_DRAFT_LIST && resultCode == Activity.RESULT_OK) {
            updateDraftBadge();
            noticeAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CREATE_NOTICE) {
            updateDraftBadge();
            noticeAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_SEND_LIST) {
            loadNotices(true);
        } else if (requestCode == REQUEST_FOLDER_NOTICES) {
            // Opening a folder may have changed reads or moves inside it, so a sync is started and
            // the list reloaded after returning.
            folderDao.startSync("0");
            loadNotices(true);
        } else if (requestCode == REQUEST_TO_BE_SEND) {
            updateDraftBadge();
            updateToBeSendHeader();
            noticeAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_FOLD_NOTICES && resultCode == Activity.RESULT_OK) {
            loadNotices(true);
        } else if (requestCode == REQUEST_SESSION_MODE) {
            // The settings screen may have switched the view mode. The preference is read again
            // before reloading, because queryNotices branches on sessionMode.
            sessionMode = PreferenceUtils.getInt(activity, "notice_session_mode" + AccountManager.getInstance().getCurrentUser().getUid(), 0);
            loadNotices(true);
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoticeListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoticeListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeListFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoticeListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeListFragment");
        super.onResume();

        if (listView != null) {
            listView.stopRefresh();
            if (noticeAdapter != null) {
                noticeAdapter.notifyDataSetChanged();
            }
        }
        NBSFragmentSession.fragmentSessionResumeEnd(NoticeListFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoticeListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Ends the EventBus subscription started in onCreate.
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Dismisses the draft prompt, if still open, when the fragment is destroyed.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        /**防止快速点击*/
        if (CommonUtils.isFastClick(500)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        if (view == rightButton2) {
            startCreateNotice();
        } else if (view == rightButton) { //更多菜单
            showPopupMenu();
        } else if (view == backButton) {
            activity.onBackPressed();
        } else if (view == titleText) {
            showTypeSelector();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    // 用户主动删除通知
    @Override
    public void onDelete(final NoticeInfo notice) {
        new CustomerDialog(activity)
                .setMessage(getString(R.string.message_notice_delete_message))
                .setCancelButton(getString(R.string.comment_cancle), null)
                .setOkButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotice(notice);
                    }
                }).show();
    }

    //删除文件夹
    @Override
    public void onFolderDelete(final Folders folders) {
        if (folders == null) {
            return;
        }

        if (folders.getNoticeCount() == 0) {
            deleteFolder(folders);
        } else {
            new CustomerDialog(activity)
                    .setMessage(getString(R.string.pcenter_folder_delete))
                    .setCancelButton(getString(R.string.comment_cancle), null)
                    .setOkButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteFolder(folders);
                        }
                    }).show();
        }
    }

    @Override
    public void onFolderEdit(Folders folders) { // 编辑
        listView.stopRefresh();
        Intent intent = new Intent(getActivity(), NoticeListFolderActivity.class);
        intent.putExtra("noticeFolder", folders);
        startActivityForResult(intent, REQUEST_FOLDER_EDIT);
    }

    @Override
    public void onUnstickFolder(final Folders folders) { //取消文件夹置顶
        listView.stopRefresh();
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        folders.setTop(0);
        folderRepo.updateFolder(folders);
        loadNotices(true);

        if (!StringUtils2.isNetworkAvailable(activity)) {
            syncFolderOper(folders, 1);
        } else {
            NoticeRepo.getInstance().observeNoticeDetail(this, folders.getUuid(), null, "0", new Observer<Resource2<TData<Folders>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> dataResponse) {
                    // Loading updates match neither branch and are ignored; only a final error or
                    // success decides whether to record the operation.
                    if (dataResponse.isError()) {
                        syncFolderOper(folders, 1);
                    } else if (dataResponse.isSuccess()) {
                        TData<Folders> result = dataResponse.data;
                        if (result == null || result.getResult() != 1) {
                            syncFolderOper(folders, 1);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStickFolder(final Folders folders) { //文件夹置顶
        listView.stopRefresh();
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        folders.setTop(1);
        folderRepo.updateFolder(folders);
        dataList.remove(folders);
        dataList.add(0, folders);
        noticeAdapter.notifyDataSetChanged();

        if (!StringUtils2.isNetworkAvailable(activity)) {
            syncFolderOper(folders, 1);
        } else {
            NoticeRepo.getInstance().observeNoticeDetail(this, folders.getUuid(), null, "1", new Observer<Resource2<TData<Folders>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> dataResponse) {
                    if (dataResponse.isError()) {
                        syncFolderOper(folders, 1);
                    } else if (dataResponse.isSuccess()) {
                        TData<Folders> result = dataResponse.data;
                        if (result == null || result.getResult() != 1) {
                            syncFolderOper(folders, 1);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRecall(final NoticeInfo notice) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(getString(R.string.message_notice_recall_message))
                .setOkButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchNoticeDetail(notice);
                    }
                })
                .setCancelButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    // 取消通知置顶
    @Override
    public void onUnstick(final NoticeInfo notice) {
        if (sendNotice) {
            EventReporter.reportEvent2051();
        } else {
            if (currentType == 1) {
                EventReporter.reportEvent2086();
            } else if (currentType == 3) {
                EventReporter.reportEvent2094();
            }
        }

        listView.stopRefresh();
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        notice.setTop(0);
        noticeDao.saveNotice(notice);
        loadNotices(true);

        if (!StringUtils2.isNetworkAvailable(activity)) {
            saveOperRecord(notice, 1);
        } else {
            noticeViewModel.fetchNoticeDetail(notice.getId() + "", notice.getIdCode()).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<NoticeInfo>> dataResponse) {
                    if (dataResponse.isError()) {
                        saveOperRecord(notice, 1);
                    } else if (dataResponse.isSuccess()) {
                        TData<NoticeInfo> result = dataResponse.data;
                        if (result == null || result.getResult() != 1) {
                            saveOperRecord(notice, 1);
                        }
                    }
                }
            });
        }
    }

    // 通知置顶
    @Override
    public void onStick(final NoticeInfo notice) {
        if (sendNotice) {
            EventReporter.reportEvent2050();
        } else {
            if (currentType == 1) {
                EventReporter.reportEvent2085();
            } else if (currentType == 3) {
                EventReporter.reportEvent2093();
            }
        }

        listView.stopRefresh();
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        notice.setTop(1);
        dataList.remove(notice);
        // 置顶通知排在文件夹之后
        int folderCount = 0;
        // Folders always come before notices in dataList, so the number of folders is the index of
        // the first notice row. Example: 3 folders, then notice rows, puts the stuck notice at
        // index 3.
        for (Parcelable note : dataList) {
            if (note instanceof Folders) {
                folderCount++;
            }
        }
        dataList.add(folderCount, notice);
        noticeAdapter.notifyDataSetChanged();
        noticeDao.saveNotice(notice);

        if (!StringUtils2.isNetworkAvailable(activity)) {
            saveOperRecord(notice, 1);
        } else {
            noticeViewModel.fetchNoticeSummary(notice.getId() + "", notice.getIdCode()).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<NoticeInfo>> dataResponse) {
                    if (dataResponse.isError()) {
                        saveOperRecord(notice, 1);
                    } else if (dataResponse.isSuccess()) {
                        TData<NoticeInfo> result = dataResponse.data;
                        if (result == null || result.getResult() != 1) {
                            saveOperRecord(notice, 1);
                        }
                    }
                }
            });
        }
    }

    //移动到文件夹
    @Override
    public void onMove(NoticeInfo notice) {
        if (currentType == 1) {
            EventReporter.reportEvent2087();
        } else if (currentType == 3) {
            EventReporter.reportEvent2095();
        }

        Intent intent = new Intent(activity, MoveNoticeFolderActivity.class);
        CacheManager.getInstance().put("noticeInfo", ParcelUtil.copyParcelable(notice));
        intent.putExtra("folderId", notice.getFolderId());
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    //标记未读
    @Override
    public void onRead(final NoticeInfo notice) {
        if (currentType == 1) {
            EventReporter.reportEvent2088();
        } else if (currentType == 3) {
            EventReporter.reportEvent2096();
        }

        listView.stopRefresh();
        TaskExecutor.async().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // An unread notice (isread 0) only loses a red dot of 1. A read notice gets isread
                // 0 and redDot 0. Either way isread is 0 afterwards.
                if (notice.getIsread() == 0) {
                    if (notice.getRedDot() == 1) {
                        notice.setRedDot(0);
                    }
                } else {
                    notice.setIsread(0);
                    notice.setRedDot(0);
                }
                noticeDao.saveNotice(notice);

                // 更新折叠数
                if (notice.getFoldId() > 0) {
                    // Inside a folder, the fold's members are counted within that folder; outside,
                    // among received notices. A null or empty result gives a count of 0.
                    List<NoticeInfo> notices = notice.getFolderId() > 0 ? noticeDao.listByFoldIdNoSend(notice.getFoldId(), notice.getFolderId()) : noticeDao.listReceivedByFoldId(notice.getFoldId());
                    int allCount = 0;
                    if (!StringUtils2.isAllEmpty(notices)) {
                        allCount = notices.size();
                    }
                    notice.setAllCount(allCount);
                }
                // The unread count of the fold is read fresh from the database, so the row badge
                // matches the stored state.
                int unread = notice.getFolderId() > 0 ?
                        noticeDao.countByFoldIdAndFolder(notice.getFoldId(), notice.getFolderId()) : noticeDao.countByFoldId(notice.getFoldId());
                notice.setUnReadCount(unread);
                return null;
            }
        }).then(this, new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                // The NoticeInfo was changed in place, but the matching row is swapped anyway, by
                // id, in case the list holds another object for the same notice.
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable wrapper = dataList.get(i);
                    if (wrapper instanceof NoticeInfo) {
                        NoticeInfo data = (NoticeInfo) wrapper;
                        if (notice.getId() == data.getId()) {
                            dataList.remove(i);
                            dataList.add(i, notice);
                            noticeAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

                NoticeLauncher.openNotice(activity.getApplicationContext(), "===onReadNotice===" + notice.getId() + "---" + notice.getIsread());

                // isread is always 0 at this point, so the badge helper is called with true.
                tabBadge.adjustDefaultUnread(1, notice.getIsread() == 0 ? true : false);

                // When offline, the unread change is queued as an operation record; otherwise it
                // is sent to the server on workExecutor.
                if (!StringUtils2.isNetworkAvailable(activity)) {
                    saveOperRecord(notice, 1);
                } else {
                    syncNoticeRemote(notice);
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    // 统计折叠通知数量与未读数
    private void fillNoticeCounts(final List<Parcelable> notices) {
        if (notices == null || notices.isEmpty()) {
            return;
        }

        TaskExecutor.async().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                for (Parcelable note : notices) {
                    if (note instanceof NoticeInfo) {
                        NoticeInfo noticeInfo = (NoticeInfo) note;

                        if (noticeInfo.getSendTag() != 0) {
                            continue;
                        }

                        if (noticeInfo.getFoldId() > 0) {
                            List<NoticeInfo> notices1 = noticeInfo.getFolderId() > 0 ? noticeDao.listByFoldIdNoSend(noticeInfo.getFoldId(), noticeInfo.getFolderId()) : noticeDao.listReceivedByFoldId(noticeInfo.getFoldId());
                            int count = 0;
                            if (!StringUtils2.isAllEmpty(notices1)) {
                                count = notices1.size();
                            }

                            noticeInfo.setAllCount(count);
                        }

                        int unreadCount = noticeInfo.getFolderId() > 0 ?
                                noticeDao.countByFoldIdAndFolder(noticeInfo.getFoldId(), noticeInfo.getFolderId()) : noticeDao.countByFoldId(noticeInfo.getFoldId());
                        noticeInfo.setUnReadCount(unreadCount);
                    }
                }
                return null;
            }
        }).then(this, new TaskCallback<Object>() {
            @Override
            public void onComplete(Object unused) {
                noticeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    // 远程同步进度
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeSync(ItemState holder) {
        if (searchCallback != null) {
            return;
        }

        if (holder.getCode() == 0) {
            if (sendNotice || folderId != 0) {
                return;
            }
            listView.setCanRefresh(false);

            // A checked event only updates the sync header row. Otherwise, unless a pull refresh
            // is running, text "0" swaps the title for the status view and any other text shows
            // the full loading view.
            if (holder.getChecked()) {
                syncHeader.setStatus(0);
            } else {
                if (!listView.isRefreshing()) {
                    if (StringUtils3.isEqual(holder.getText(), "0")) {
                        titleLayout.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (holder.getCode() == 1) {
            if (sendNotice || folderId != 0) {
                return;
            }
            if (holder.getChecked()) {
                loadNotices(true);
            }
        } else if (holder.getCode() == 2) {
            // Text "0", the sent list, a course list or requestCode32 always reload. Otherwise
            // text "1" only updates the pending row's read state and the sent count, and hides the
            // loading view.
            if (StringUtils3.isEqual(holder.getText(), "0") || sendNotice || !StringUtils3.isEmpty(courseId) || from == ListRequestCodes.requestCode32) {
                loadNotices(true);
            } else {
                if (StringUtils3.isEqual(holder.getText(), "1")) {
                    refreshReadStatus();
                    updateSendCount();
                    loadingView.setVisibility(View.GONE);
                }
            }

            if (sendNotice || folderId != 0) {
                return;
            }

            if (holder.getChecked()) {
                syncHeader.setStatus(1);
            }

            // The 150 ms delay lets the last status show before the sync header is hidden and
            // pull-to-refresh is enabled again.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncHeader.hide();
                    listView.setCanRefresh(true);
                    titleLayout.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                }
            }, 150);
        }
    }

    @Subscribe
    public void onRefreshNoticeListSync(final TextHolder holder) {
        if (searchCallback != null || folderId != 0 || sendNotice) {
            return;
        }

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoticeSyncTask.getInstance(activity).startSync(holder.getText());
            }
        }, 500);
    }

    @Subscribe
    public void onGoToTop(ScrollToTopEvent event) {
        if (goToTopHandled) {
            return;
        }

        if (event.getType() == 4 && getUserVisibleHint()) {
            goToTopHandled = true;
            activity.onBackPressed();
        }
    }

    @Subscribe
    public void onCreateNoticeFolder(FolderCreatedEvent event) {
        if (folderId != 0) {
            return;
        }

        Folders folders = event.getFolders();
        if (!dataList.contains(folders)) {
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable note = dataList.get(i);
                if (note instanceof Folders) {
                    if (((Folders) note).getTop() == 0) {
                        dataList.add(i, folders);
                        break;
                    }
                } else if (note instanceof NoticeInfo) {
                    dataList.add(i, folders);
                    break;
                }
            }
            if (!dataList.contains(folders)) {
                dataList.add(folders);
            }
            if (noticeAdapter != null) {
                noticeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onNoticeOper(NoticeOperEvent event) {
        NoticeInfo notice = event.getNotice();
        if (event.getType() == 1) {
            if (dataList != null) {
                for (Parcelable note : dataList) {
                    if (!(note instanceof NoticeInfo)) {
                        continue;
                    }
                    NoticeInfo info = (NoticeInfo) note;
                    if (notice.getId() == info.getId()) {
                        dataList.remove(info);
                        break;
                    }
                }
                if (notice.getFolderId() != 0) {
                    for (Parcelable note : dataList) {
                        if (note instanceof Folders) {
                            Folders folders = (Folders) note;
                            if (folders.getId() == notice.getFolderId()) {
                                folders.setNoticeCount(folders.getNoticeCount() - 1);
                                break;
                            }
                        }
                    }
                }
                noticeAdapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 2) {
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable note = dataList.get(i);
                    if (note instanceof NoticeInfo) {
                        NoticeInfo info = (NoticeInfo) note;
                        if (info.getId() == notice.getId() && info.getSendTag() == notice.getSendTag()) {
                            dataList.remove(i);
                            dataList.add(i, notice);
                            break;
                        }
                    }
                }
                if (notice.getFolderId() != 0) {
                    for (Parcelable note : dataList) {
                        if (note instanceof Folders) {
                            Folders folders = (Folders) note;
                            if (folders.getId() == notice.getFolderId()) {
                                folders.setNoReadCount(folders.getNoReadCount() - 1);
                                break;
                            }
                        }
                    }
                }
                // Redraws after 300 ms instead of at once; the Handler is created on whatever
                // thread posted the event.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noticeAdapter.notifyDataSetChanged();
                    }
                }, 300);
            }
        } else if (event.getType() == 4) {
            loadNotices(true);
        }
    }

    @Subscribe
    public void noticeListRefreshDraft(MessageMarker markerA) {
        updateDraftBadge();
        noticeAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void refreshNoticeDraftList(NoticeMarker markerB) {
        updateDraftBadge();
        updateToBeSendHeader();
        noticeAdapter.notifyDataSetChanged();
    }

    // 待办
    @Subscribe
    public void refreshList(CountHolder holder) {
        pendingRectId = holder.getCount();

        int noticeId = holder.getCount();
        if (noticeId != 0) {
            for (Parcelable note : dataList) {
                if (note instanceof NoticeInfo) {
                    NoticeInfo info = (NoticeInfo) note;
                    if (info.getId() == noticeId) {
                        info.setIsProcess(1);
                        break;
                    }
                }
            }
            noticeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After a sync, copies the stored read, red-dot, read-count, logo and processed fields of the
     * pending notice into its visible row.
     */
    private void refreshReadStatus() {
        if (pendingRectId != 0) {
            NoticeInfo notice = noticeDao.getById(pendingRectId + "");
            for (Parcelable note : dataList) {
                if (!(note instanceof NoticeInfo)) {
                    continue;
                }

                NoticeInfo info = (NoticeInfo) note;
                if (info.getId() != pendingRectId) {
                    continue;
                }
                info.setIsread(notice.getIsread());
                info.setRedDot(notice.getRedDot());
                info.setCount_read(notice.getCount_read());
                info.setLogo(notice.getLogo());
                info.setIsProcess(notice.getIsProcess());
                break;
            }
            noticeAdapter.notifyDataSetChanged();
        }
    }

    private void markAllRead() {
        for (Parcelable note : dataList) {
            if (note instanceof NoticeInfo) {
                NoticeInfo info = (NoticeInfo) note;
                if (info.getRedDot() == 0) {
                    info.setRedDot(1);
                }
                continue;
            }
            if (note instanceof Folders) {
                ((Folders) note).setNoReadCount(0);
            }
        }
        noticeAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void updateUnReadNoticeCount(FolderMarker markerC) {
        loadNotices(true);
    }

    /**
     * Looks up the views of the inflated layout. The title view id comes from a different resource
     * package than the others.
     */
    private void bindViews(View root) {
        titleBar = ViewUtils.findView(root, R.id.rl_titleBar);
        backButton = (Button) ViewUtils.findView(root, R.id.btnLeft);
        titleLayout = ViewUtils.findView(root, R.id.ll_title);
        titleText = (AutoSizeTextView) ViewUtils.findView(root, com.elnoren.ocr.R.id.tvTitle);
        statusView = ViewUtils.findView(root, R.id.ll_status);
        rightButton2 = (Button) ViewUtils.findView(root, R.id.btnRight2);
        rightButton = (Button) ViewUtils.findView(root, R.id.btnRight);
        listView = (SwipeListView) ViewUtils.findView(root, R.id.listView);
        loadingView = ViewUtils.findView(root, R.id.viewLoading);
        reloadView = ViewUtils.findView(root, R.id.viewReload);
        noDataTip = (NoDataTipView) ViewUtils.findView(root, R.id.vg_no_list_tip);

        // Loading stays hidden until onActivityCreated or a sync event decides to show it.
        loadingView.setVisibility(View.GONE);
        titleText.setAutoSizeEnable(true);
    }

    /**
     * The adapter gets the same list object as dataList, so changes to the field's list only need
     * notifyDataSetChanged. The fragment is registered for row and folder actions.
     */
    private void setupAdapter() {
        noticeAdapter = new NoticeListAdapter(activity, dataList);
        noticeAdapter.setFrom(from);
        noticeAdapter.setNoticeFoldMode(noticeFoldMode);
        noticeAdapter.setDeleteItemListener((ViewNoticeItem.NoticeActionListener) this);
        noticeAdapter.setNoticeFolderItemListener((ViewNoticeFolderItem.NoticeFolderItemListener) this);
        listView.setAdapter(noticeAdapter);
    }

    /**
     * Adds the header rows in display order: sync status and search bar, then drafts, pending
     * sends and sent notices. Each badge header starts hidden, and the update methods show it
     * after a load. In the fold-group list (type 5) the badge headers are not added.
     */
    private void setupHeaders() {
        addSearchHeader();

        draftsHeader = new NoticeDraftsHeader(getContext());
        draftsHeader.setIcon(R.drawable.ic_folder_draft);
        draftsHeader.setLabel(getString(R.string.comment_draftbox));
        draftsHeader.setLabelTextColor(getResources().getColor(com.gartetor.R.color.color_333333));
        draftsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The draft list gets the course id and caller code, so it can filter the same way
                // the badge counts; its return is REQUEST_DRAFT_LIST.
                Intent intent = new Intent(activity, NoticeDraftListActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra(ListRequestCodes.extraFrom, from);
                startActivityForResult(intent, REQUEST_DRAFT_LIST);
                EventReporter.reportEvent2042();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        draftsHeader.hide();
        if (currentType != 5) {
            listView.addHeaderView(draftsHeader);
        }

        toBeSendHeader = new NoticeDraftsHeader(getContext());
        toBeSendHeader.setIcon(R.drawable.ic_notice_folder_to_be_send);
        toBeSendHeader.setLabel("待发送");
        toBeSendHeader.setLabelTextColor(getResources().getColor(com.gartetor.R.color.color_333333));
        toBeSendHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(activity, NoticeToBeSendActivity.class);
                startActivityForResult(intent, REQUEST_TO_BE_SEND);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        toBeSendHeader.hide();
        if (currentType != 5) {
            listView.addHeaderView(toBeSendHeader);
        }

        mySendHeader = new NoticeDraftsHeader(getContext());
        mySendHeader.setIcon(com.gartetor.R.drawable.ic_folder_private);
        mySendHeader.setLabel(getString(R.string.message_notice_sendNotice));
        mySendHeader.setLabelTextColor(getResources().getColor(com.gartetor.R.color.color_333333));
        mySendHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Two independent checks. In a fragment-hub container, a new fragment for the sent
                // list is pushed. In a NoticeListActivity, a new activity opens instead.
                if (activity instanceof FragmentHubHolder) {
                    if (activity instanceof ContainerInterface) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSendNotice", true);
                        NoticeListFragment drawerEntry = NoticeListFragment.newInstance(bundle);
                        ((FragmentHubHolder) activity).getFragmentHub().addFragment(drawerEntry, true, true);
                        EventReporter.reportEvent2047();
                    }
                }

                if (activity instanceof NoticeListActivity) {
                    Intent intent = new Intent(activity, NoticeListActivity.class);
                    intent.putExtra("isSendNotice", true);
                    startActivityForResult(intent, REQUEST_SEND_LIST);
                    EventReporter.reportEvent2047();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mySendHeader.hide();
        if (currentType != 5) {
            listView.addHeaderView(mySendHeader);
        }
    }

    /**
     * Resets the empty-list tip to a grey 16-size generic text; updateEmptyView replaces the text
     * later for the current mode.
     */
    private void setupNoDataTip() {
        noDataTip.reset();
        noDataTip.setTipText(getString(R.string.has_no_data));
        TextView tipTextView = (TextView) noDataTip.findViewById(R.id.tv_no_data_tip);
        tipTextView.setTextColor(Color.parseColor("#b3b3b3"));
        tipTextView.setTextSize(16);
    }

    private void setupListeners() {
        // When the user starts dragging, the floating audio window and the soft keyboard are
        // hidden. The activity check guards against a destroyed host.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().hideWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);

                    if (CommonUtils2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Where a remote sync applies and none is running, a pull starts one, and the sync events
        // reload the list. Otherwise the local data is reloaded directly.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (StringUtils2.isNetworkAvailable(activity) &&
                        !searchMode && folderId == 0
                        && !sendNotice
                        && !folderDao.isSyncing()) {
                    folderDao.startSync("0");
                } else {
                    loadNotices(true);
                }
            }
        });

        // Reaching the end loads the next page; loadNotices(false) keeps lastGetId and offset, so
        // the query continues after the last row.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotices(false);
            }
        });

        // Long-press opens batch editing only in the general list (no search, course,
        // requestCode32, requestCode6 or fold view), and only on received notices or non-send
        // folders. It always returns true, so a long press never also counts as a click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!searchMode && from != ListRequestCodes.requestCode32 && StringUtils3.isEmpty(courseId) &&
                        from != ListRequestCodes.requestCode6 && noticeFoldMode != 5) {
                    Object obj = parent.getItemAtPosition(position);
                    if (obj instanceof NoticeInfo) {
                        NoticeInfo info = (NoticeInfo) obj;
                        if (info.getSendTag() == 0) {
                            openBatchEditing();
                        }
                    } else if (obj instanceof Folders) {
                        Folders folder = (Folders) obj;

                        if (folder.getSendFolder() == 0) {
                            openBatchEditing();
                        }
                    }
                }
                return true;
            }
        });

        // Opens the tapped notice, fold group or folder, after recording a usage event and
        // rejecting clicks within 500 ms. The adapter position includes the header rows, so the
        // item comes from getItemAtPosition rather than from dataList.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (sendNotice) {
                    EventReporter.reportEvent2049();
                } else {
                    if (currentType == 1) {
                        EventReporter.reportEvent2084();
                    } else if (currentType == 3) {
                        EventReporter.reportEvent2092();
                    }
                }

                /**防止快速点击*/
                if (CommonUtils.isFastClick(500)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }

                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof NoticeInfo) { //点击通知

                    NoticeInfo notice = (NoticeInfo) obj;
                    // Notices with source type 3 do not react to taps.
                    if (notice.getSourceType() == 3) {
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }

                    // 折叠数 > 1，进入折叠列表
                    if (sessionMode == 1) {
                        // In grouped view, a received fold head (foldId > 0, foldTag 0) opens the
                        // group list when the fold has more than one notice, or the notice itself
                        // when it has exactly one. Inside the group list (type 5), the tap opens
                        // the notice and sets RESULT_OK, which makes the parent list reload.
                        if (notice.getFoldId() > 0 && notice.getFoldTag() == 0 && notice.getSendTag() == 0) {
                            if (currentType == 5) {
                                openNotice(notice);
                                activity.setResult(Activity.RESULT_OK);
                            } else {
                                List<NoticeInfo> notices = notice.getFolderId() != 0 ? noticeDao.listByFoldIdNoSend(notice.getFoldId(), notice.getFolderId()) : noticeDao.listReceivedByFoldId(notice.getFoldId());
                                if (!StringUtils2.isAllEmpty(notices)) {
                                    if (notices.size() > 1) {
                                        Intent intent = new Intent(activity, NoticeListActivity.class);
                                        Bundle args = new Bundle();
                                        args.putInt("notice_type", 5);
                                        args.putLong("foldId", notice.getFoldId());
                                        args.putInt("folderId", notice.getFolderId());
                                        args.putInt("notice_fold_mode_show", 5);
                                        intent.putExtras(args);
                                        activity.startActivityForResult(intent, REQUEST_FOLD_NOTICES);
                                    } else if (notices.size() == 1) {
                                        openNotice(notice);
                                    }
                                }
                            }
                        } else {
                            openNotice(notice);
                        }
                    } else {
                        openNotice(notice);
                    }
                } else if (obj instanceof Folders) { //点击文件夹
                    // In a fragment-hub container the folder opens as a pushed fragment. In a
                    // NoticeListActivity it opens as a new activity with the same three arguments.
                    if (activity instanceof FragmentHubHolder) {
                        if (activity instanceof ContainerInterface) {
                            Folders folders = (Folders) obj;
                            Bundle bundle = new Bundle();
                            bundle.putString("folderName", folders.getFolderName());
                            bundle.putInt("folderId", folders.getId());
                            bundle.putInt("sendFolder", folders.getSendFolder());
                            NoticeListFragment fragment = NoticeListFragment.newInstance(bundle);
                            ((FragmentHubHolder) activity).getFragmentHub().addFragment(fragment, true, true);
                        }
                    }

                    if (activity instanceof NoticeListActivity) {
                        Folders folders = (Folders) obj;
                        Intent intent = new Intent(activity, NoticeListActivity.class);
                        Bundle args = new Bundle();
                        args.putString("folderName", folders.getFolderName());
                        args.putInt("folderId", folders.getId());
                        args.putInt("sendFolder", folders.getSendFolder());
                        intent.putExtras(args);
                        activity.startActivityForResult(intent, REQUEST_FOLDER_NOTICES);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        listView.enableLoadMore();
        listView.setSwipeMode(SwipeListView.MODE_SWIPE);
    }

    /**
     * The create button appears only when no remote folder uuid is set. The main entry
     * (requestCode17) gets a type drop-down title and a more menu. Other lists get a fixed title,
     * except a local folder, which also gets the drop-down and the menu. The fold-group list hides
     * both buttons.
     */
    private void setupTitleBar() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        if (StringUtils3.isEmpty(folderUuid)) {
            rightButton2.setVisibility(View.VISIBLE);
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_topic, 0);
            rightButton2.setOnClickListener(this);
        }


        if (from == ListRequestCodes.requestCode17 && !searchMode) {
            titleText.setText(getResources().getString(R.string.pcenter_notes_all));
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            titleText.setCompoundDrawablePadding(DensityUtil.dpToPx(activity, 5));
            titleText.setOnClickListener(this);

            rightButton.setVisibility(View.VISIBLE);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.toolbar_menu, 0);
            rightButton.setOnClickListener(this);

            titleMenu = new NoticeTitlePopup(getActivity(), titleText);
        } else {
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            titleText.setEnabled(false);
            rightButton.setVisibility(View.GONE);
            //group
            if (!StringUtils3.isEmpty(courseId)) {
                titleText.setText(getResources().getString(R.string.pcenter_contents_Notice));
            } else if (sendNotice) {
                titleText.setText(getResources().getString(R.string.message_notice_sendNotice));
            } else {
                //folder
                if (folderId != 0 && !StringUtils3.isEmpty(folderName)) {
                    titleText.setText(folderName);

                    if (StringUtils3.isEmpty(folderUuid)) {
                        titleText.setEnabled(true);
                        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                        titleText.setCompoundDrawablePadding(DensityUtil.dpToPx(activity, 5));
                        titleText.setOnClickListener(this);
                        titleMenu = new NoticeTitlePopup(getActivity(), titleText);

                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.toolbar_menu, 0);
                        rightButton.setOnClickListener(this);
                    }
                } else {
                    if (currentType == 0) {
                        titleText.setText(getResources().getString(R.string.pcenter_notes_all));
                    } else if (currentType == 1) {
                        titleText.setText(getResources().getString(R.string.pcenter_contents_Notice));
                    } else if (currentType == 2) {
                        titleText.setText(getResources().getString(R.string.pcenter_letter));
                    } else if (currentType == 3) {
                        titleText.setText(getResources().getString(R.string.pcenter_notice_shenpi));
                    } else if (currentType == 4) {
                        titleText.setText(getResources().getString(R.string.pcenter_notice_unread));
                    } else if (currentType == 5) {
                        titleText.setText(getResources().getString(R.string.notice_correspondence));
                        rightButton2.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    //更新草稿数量
    private void updateDraftBadge() {
        // Recounts saved drafts (type 0) off the main thread. Unread and fold lists never show the
        // badge. The main entry shows the full count, a course list counts drafts whose tag
        // contains the course id, and requestCode32 with type 1 counts all but source type 1000.
        // Every other case hides it.
        if (currentType == 4 || currentType == 5) {
            draftsHeader.hide();
            return;
        }

        TaskExecutor.async().submit(new BackgroundTask<List<NoticeInfo>>() {
            @Override
            public List<NoticeInfo> doInBackground() {
                return noticeRepo.getDraftsByType(0);
            }
        }).then(this, new TaskCallback<List<NoticeInfo>>() {
            @Override
            public void onComplete(List<NoticeInfo> result) {
                if (result.size() <= 0) {
                    draftsHeader.hide();
                    return;
                }

                if (searchMode) {
                    draftsHeader.hide();
                    return;
                }

                if (from == ListRequestCodes.requestCode17) {
                    draftsHeader.showBadge();
                    draftsHeader.setNumber(result.size() + "");
                    return;
                }

                //course
                if (!StringUtils3.isEmpty(courseId)) {
                    // Example: drafts tagged with this course id twice and one other course once
                    // give a badge of 2.
                    String tag;
                    int n = 0;
                    for (NoticeInfo notice : result) {
                        tag = notice.getTag();
                        if (StringUtils3.isEmpty(tag)) {
                            continue;
                        }

                        if (tag.contains(courseId)) {
                            n++;
                        }
                    }

                    if (n > 0) {//有草稿
                        draftsHeader.showBadge();
                        draftsHeader.setNumber(n + "");
                    } else {//无
                        draftsHeader.hide();
                    }
                    return;
                }

                if (from == ListRequestCodes.requestCode32) {
                    if (currentType != 1) {
                        draftsHeader.hide();
                        return;
                    }

                    // 不计来源类型为1000的草稿
                    int n = 0;
                    // Example: 5 drafts, 2 of them with source type 1000, give n = 2 and a badge
                    // of 3. When every draft is type 1000, the header is hidden.
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).getSourceType() == 1000) {
                            ++n;
                        }
                    }

                    if (result.size() > n) { //有草稿
                        draftsHeader.showBadge();
                        draftsHeader.setNumber((result.size() - n) + "");
                    } else {//无
                        draftsHeader.hide();
                    }
                    return;
                }

                draftsHeader.hide();
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Counts pending-send drafts (type 1). The badge appears only on the main entry, outside
     * course lists and search; unread and fold lists always hide it.
     */
    private void updateToBeSendHeader() {
        if (currentType == 4 || currentType == 5) {
            toBeSendHeader.hide();
            return;
        }

        TaskExecutor.async().submit(new BackgroundTask<List<NoticeInfo>>() {
            @Override
            public List<NoticeInfo> doInBackground() {
                return noticeRepo.getDraftsByType(1);
            }
        }).then(this, new TaskCallback<List<NoticeInfo>>() {
            @Override
            public void onComplete(List<NoticeInfo> result) {
                if (result.size() <= 0) {
                    toBeSendHeader.hide();
                    return;
                }

                if (StringUtils3.isEmpty(courseId) && !searchMode) {
                    if (from == ListRequestCodes.requestCode17) {
                        toBeSendHeader.showBadge();
                        toBeSendHeader.setNumber(result.size() + "");
                        return;
                    } else {
                        toBeSendHeader.hide();
                        return;
                    }
                } else {
                    toBeSendHeader.hide();
                    return;
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Counts sent notices off the main thread and shows them on the sent-list header. Counts above
     * 10000 show as "10000+", so 12345 shows "10000+" and 10000 shows "10000". A count of 0,
     * search, folders, the sent list itself, course lists, requestCode32 and the unread type all
     * hide it.
     */
    private void updateSendCount() {
        if (CommonUtils2.isActivityDestroyed(activity)) {
            return;
        }

        TaskExecutor.async().submit(new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                return noticeDao.countSent();
            }
        }).then(this, new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer value) {
                if (value == null) return;

                if (value <= 0 || searchMode || folderId != 0 ||
                        sendNotice || !StringUtils3.isEmpty(courseId)
                        || from == ListRequestCodes.requestCode32 || currentType == 4) {
                    mySendHeader.hide();
                    return;
                }

                mySendHeader.setTvTime(value > 10000 ? "10000+" : value + "");
                mySendHeader.show();
                mySendHeader.refreshTime();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Loads one page; refresh true starts over and replaces the rows, false appends the next page.
     * A remote folder uuid goes to the server. Otherwise queryNotices runs on refreshExecutor, and
     * the callback applies the page on the main thread.
     */
    private void loadNotices(final boolean refresh) {
        if (folderUuid != null) {
            fetchNoticeListFromRemote(refresh);
        } else {
            TaskExecutor.asyncOn().submit(new BackgroundTask<List<Parcelable>>() {
                @Override
                public List<Parcelable> doInBackground() {
                    return queryNotices(refresh);
                }
            }, refreshExecutor).then(new TaskCallback<List<Parcelable>>() {
                @Override
                public void onComplete(List<Parcelable> list) {
                    loadingView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.GONE);
                    noDataTip.setVisibility(View.GONE);

                    listView.reset();

                    // The rows are cleared only here, after the new page has arrived, so the old
                    // list stays visible while the query runs.
                    if (refresh) {
                        dataList.clear();
                    }

                    updateDraftBadge();
                    updateSendCount();
                    updateToBeSendHeader();

                    // A short page means no more data. The size includes any folder rows put ahead
                    // of the notices on a refresh, so 3 folders plus 17 notices counts as a full
                    // page of 20.
                    if (list == null || list.size() < pageSize) {
                        listView.setHasMoreData(false);
                    } else {
                        listView.setHasMoreData(true);
                    }

                    if (list != null) {
                        // Counts are filled in the background after the rows are added, so fold
                        // sizes appear on a second redraw.
                        fillNoticeCounts(list);
                        dataList.addAll(list);
                    }

                    if (dataList.isEmpty()) {
                        updateEmptyView();
                        listView.setHasMoreData(false);
                        listView.setFooterVisible(false);
                        noticeAdapter.notifyDataSetChanged();
                    } else {
                        noticeAdapter.notifyDataSetChanged();
                        // The 50 ms delay lets the adapter change lay out before the footer is
                        // told that loading finished.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.loadFinished(true, null);
                            }
                        }, 50);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    loadingView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.GONE);
                    if (dataList.isEmpty()) {
                        updateEmptyView();
                    }
                    listView.reset();
                }
            });
        }
    }

    /**
     * Builds one page of rows for the current mode. Runs on a background thread and reads and
     * advances the paging cursor fields.
     */
    private List<Parcelable> queryNotices(boolean refresh) {
        List<Parcelable> wrapList = new ArrayList<>();
        // Folder rows are rebuilt only on a refresh of the general list (not search, folder,
        // course, requestCode32 or fold view). Each folder's notice and unread counts are
        // recomputed from the notices and written back to the folder store.
        if (refresh && !searchMode && folderId == 0 && StringUtils3.isEmpty(courseId) && from != ListRequestCodes.requestCode32 && currentType != 5) {
            List<Folders> foldersList = folderRepo.listFolders();
            List<Folders> topFolders = new ArrayList<>();
            List<Folders> normalFolders = new ArrayList<>();
            List<Folders> sendFolders = new ArrayList<>();
            for (Folders folders: foldersList) {
                folders.setNoticeCount(noticeDao.countInFolder(folders));
                //获取文件夹未读通知数量
                folders.setNoReadCount(noticeDao.countUnreadInFolder(folders));
                if (folders.getSendFolder() == 1) {
                    sendFolders.add(folders);
                } else {
                    if (folders.getTop() == 1) {
                        topFolders.add(folders);
                    } else {
                        normalFolders.add(folders);
                    }
                }

                folderRepo.updateFolder(folders);
            }

            // The sent list shows only send folders; other lists show sticky folders first, then
            // normal ones, and never send folders.
            if (sendNotice) { //发出通知
                wrapList.addAll(sendFolders);
            } else {
                wrapList.addAll(topFolders);
                wrapList.addAll(normalFolders);
            }
        }

        List<NoticeInfo> data = null;
        // A refresh restarts both cursors: lastGetId for list queries and offset for search
        // queries.
        if (refresh) {
            lastGetId = null;
            offset = 0;
        }

        if (sendNotice) {
            if (searchMode) {
                data = noticeDao.searchNotices(keyword, 7, 0, null, offset);
            } else {
                data = noticeDao.listAllNotices(lastGetId);
            }
        } else {
            if (folderId != 0) {
                if (searchMode) {
                    data = noticeDao.searchNoticesPaged(keyword, 6, folderId, null, currentType, offset);
                } else {
                    // In folders with grouped view, the first page is fetched once to count rows
                    // that belong to a fold. More than one such row switches to listByTypePaged.
                    // Example: 3 fold rows give volume 3 and the paged query; 0 or 1 keep
                    // listByTypeAndPage.
                    if (sessionMode == 0) {
                        data = noticeDao.listByTypeAndPage(lastGetId, folderId, currentType);
                    } else {
                        if (currentType == 5) {
                            data = noticeDao.listByFoldIdNoSend(foldId, folderId);
                        } else {
                            List<NoticeInfo> notices = noticeDao.listByTypeAndPage(lastGetId, folderId, currentType);
                            int volume = 0;
                            if (!StringUtils2.isAllEmpty(notices) && notices.size() > 0) {
                                for (NoticeInfo notice : notices) {
                                    if (notice.getFoldId() > 0) {
                                        volume++;
                                    }
                                }
                                notices.clear();
                            }

                            data = volume > 1 ? noticeDao.listByTypePaged(lastGetId, folderId, currentType) : noticeDao.listByTypeAndPage(lastGetId, folderId, currentType);
                        }
                    }
                }
            } else {
                if (!StringUtils3.isEmpty(courseId)) {
                    // Course notices are found by a tag made of the prefix and the course id, for
                    // example "courseId" followed by the id when isMirror is not 1.
                    String argCourseId = (isMirror == 1 ? "fyjxcourseId" : "courseId") + courseId;
                    if (searchMode) {
                        data = noticeDao.searchNotices(keyword, 5, 0, argCourseId, offset);
                    } else {
                        // Passes "1" when a class list came with the arguments, otherwise "0".
                        String argIsGroup = clazzList == null ? "0" : "1";
                        data = noticeDao.listByTagPaged(lastGetId, argIsGroup, argCourseId);
                    }
                } else {
                    // The requestCode32 entry uses its own query for each type and has no unread
                    // or fold branch, so types 4 and 5 leave data null and return only what was
                    // built above.
                    if (from == ListRequestCodes.requestCode32) {
                        if (currentType == 0) {
                            if (searchMode) {
                                data = noticeDao.searchNotices(keyword, 0, 0, null, offset);
                            } else {
                                data = noticeDao.listNoFolderNotices(lastGetId);
                            }
                        } else if (currentType == 1) {
                            if (searchMode) {
                                data = noticeDao.searchNotices(keyword, 1, 0, null, offset);
                            } else {
                                data = noticeDao.listDefaultSourceNotices(lastGetId);
                            }
                        } else if (currentType == 2) {
                            if (searchMode) {
                                data = noticeDao.searchNotices(keyword, 2, 0, null, offset);
                            } else {
                                data = noticeDao.listBySourceType(lastGetId, 1000);
                            }
                        } else if (currentType == 3) {
                            if (searchMode) {
                                data = noticeDao.searchNotices(keyword, 3, 0, null, offset);
                            } else {
                                data = noticeDao.listSpecialPaged(lastGetId);
                            }
                        }
                    } else {
                        if (currentType == 0) {
                            if (searchMode) {
                                data = noticeDao.searchNotices(keyword, 0, 0, null, offset);
                            } else {
                                if (sessionMode == 0) {
                                    data = noticeDao.listFolderNotices(lastGetId);
                                } else {
                                    data = noticeDao.listFoldTagNotices(lastGetId);
                                }
                            }
                        } else if (currentType == 1) {
                            if (searchMode) {
                                data = noticeDao.searchNotices(keyword, 1, 0, null, offset);
                            } else {
                                data = noticeDao.listDefaultNotices(lastGetId);
                            }
                        } else if (currentType == 2) {
                            if (searchMode) {
                                data = noticeDao.searchNotices(keyword, 2, 0, null, offset);
                            } else {
                                if (sessionMode == 0) {
                                    data = noticeDao.listByFolderAndSource(lastGetId, 1000);
                                } else {
                                    data = noticeDao.listFoldTagBySource(lastGetId, 1000);
                                }
                            }
                        } else if (currentType == 3) {
                            if (searchMode) {
                                data = noticeDao.searchNotices(keyword, 3, 0, null, offset);
                            } else {
                                data = noticeDao.listSpecialNotices(lastGetId);
                            }
                        } else if (currentType == 4) {
                            if (searchMode) {
                                data = noticeDao.searchNotices(keyword, 4, 0, null, offset);
                            } else {
                                if (sessionMode == 0) {
                                    data = noticeDao.listReadNoticesByFolder(lastGetId, 0);
                                } else {
                                    data = noticeDao.listUnreadByFolderPaged(lastGetId, 0);
                                }
                            }
                        } else if (currentType == 5) {
                            data = noticeDao.listReceivedByFoldId(foldId);
                        }
                    }
                }
            }
        }

        // The DAO stores names, extended parameters, issuers and receivers as JSON text. Gson
        // turns them back into objects for the adapter, and a null string gives a null field.
        if (!StringUtils2.isAllEmpty(data)) {
            for (NoticeInfo notice : data) {
                if (notice != null) {
                    notice.setToNames(GsonProvider.getGson().fromJson(notice.getToNameStr(), new com.google.gson.reflect.TypeToken<ArrayList<String>>(){}.getType()));
                    notice.setExtendParam(GsonProvider.getGson().fromJson(notice.getExtendParamStr(), new com.google.gson.reflect.TypeToken<ExtendParam>(){}.getType()));
                    notice.setIssuingArray(GsonProvider.getGson().fromJson(notice.getIssuingArrayStr(), new com.google.gson.reflect.TypeToken<ArrayList<IssuingArray>>(){}.getType()));
                    notice.setReceiverArray(GsonProvider.getGson().fromJson(notice.getReceiverArrayStr(), new com.google.gson.reflect.TypeToken<ArrayList<NoticePersonnelInfo>>(){}.getType()));
                }
            }
            wrapList.addAll(data);
            // Advances the cursors from this page. Example: 20 rows ending with id 981 set
            // lastGetId to "981" and add 20 to offset.
            lastGetId = data.get(data.size() - 1).getId() + "";
            offset = offset + data.size();
        }

        return wrapList;
    }

    /**
     * Pages a remote folder's notices, 20 at a time, through a LiveData observed with this
     * fragment as owner. A refresh asks for cursor "0". Later pages send the last value the server
     * returned.
     */
    private void fetchNoticeListFromRemote(final boolean refresh) {
        NoticeSyncApi api = ApiClient.baseUrl("https://notice.example/").create(NoticeSyncApi.class);
        api.getFolderNotices(AccountManager.getInstance().getCurrentUser().getPuid(), folderUuid, keyword, refresh ? "0" : pageCursor, "20").observe(this, new Observer<Resource2<TDataList<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<NoticeInfo>> dataResponse) {
                if (dataResponse.isSuccess()) {
                    listView.reset();
                    loadingView.setVisibility(View.GONE);
                    TDataList<NoticeInfo> result = dataResponse.data;
                    // A response without result 1 or without data leaves the current rows
                    // untouched; the list is already reset.
                    if (result == null || result.getResult() != 1) {
                        return;
                    }

                    TList<NoticeInfo> data = result.getData();
                    if (data == null) {
                        return;
                    }

                    String nextValue = data.getLastValue();
                    if (!StringUtils3.isEmpty(nextValue)) {
                        pageCursor = nextValue;
                    }

                    // A refresh replaces the list object and passes it to the adapter, keeping
                    // dataList and the adapter's list the same object.
                    if (refresh) {
                        dataList = new ArrayList<>();
                        noticeAdapter.setItems(dataList);
                    }

                    List<NoticeInfo> buffer = data.getList();
                    if (buffer == null || buffer.size() < 20) {
                        listView.setHasMoreData(false);
                    } else {
                        listView.setHasMoreData(true);
                    }

                    if (buffer != null) {
                        dataList.addAll(buffer);
                    }

                    if (dataList.isEmpty()) {
                        updateEmptyView();
                        listView.setHasMoreData(false);
                        listView.setFooterVisible(false);
                        noticeAdapter.notifyDataSetChanged();
                    } else {
                        noticeAdapter.notifyDataSetChanged();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.loadFinished(true, null);
                            }
                        }, 10);
                    }
                } else if (dataResponse.isError()) {
                    listView.reset();
                    loadingView.setVisibility(View.GONE);
                } else if (dataResponse.isLoading()) {
                    // While the request is loading, the full loading view covers the list.
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the empty tip only when no rows and no header badges are showing, then picks its text.
     * Search shows a no-result message, a course list shows a tappable create prompt, and other
     * lists a per-type message; type 5 keeps the earlier text.
     */
    private void updateEmptyView() {
        if (CommonUtils2.isActivityDestroyed(getContext())) {
            return;
        }

        if (dataList.isEmpty() && !draftsHeader.hasItems() && !mySendHeader.hasItems() && !toBeSendHeader.hasItems()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }

        if (searchMode) {
            noDataTip.setTipText(getString(com.gartetor.R.string.common_no_search_result));
        } else {
            if (!StringUtils3.isEmpty(courseId)) { //onGroup
                String tip1 = getResources().getString(R.string.no_notice_tip1);
                String tip2 = getResources().getString(R.string.no_notice_tip2);
                SpannableString spannableString = new SpannableString(tip1 + tip2);
                // Only the second string is clickable: the span runs from the end of tip1 to the
                // end of the text. If tip1 has 6 characters and tip2 4, characters 6 to 10 react
                // to a tap.
                spannableString.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(0xFF0099FF);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget, this);
                        startCreateNotice();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }, tip1.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A link movement method is needed, or the clickable span would not receive taps.
                noDataTip.tipText.setMovementMethod(LinkMovementMethod.getInstance());
                noDataTip.tipText.setText(spannableString);
            } else {
                if (currentType == 0) {
                    noDataTip.setTipText("暂无内容");
                } else if (currentType == 1) {
                    noDataTip.setTipText("暂无通知");
                } else if (currentType == 2) {
                    noDataTip.setTipText("暂无信件");
                } else if (currentType == 3) {
                    noDataTip.setTipText("暂无审批");
                } else if (currentType == 4) {
                    noDataTip.setTipText("暂无未读");
                }
            }
        }
    }

    /**
     * Opens the editor in one of three ways, each returning REQUEST_CREATE_NOTICE. A course list
     * passes course data in an "args" bundle. A topic tag forwards the host intent's "extraArgs"
     * bundle. Otherwise the editor is opened plain, with "from_common" when opened as type 1 or
     * sendType is 1, and the receiver type for requestCode32.
     */
    private void startCreateNotice() {
        if (sendNotice) {
            EventReporter.reportEvent2054();
        } else {
            if (currentType == 0) {
                EventReporter.reportEvent2064();
            }
        }

        if (!StringUtils3.isEmpty(courseId)) {
            Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("courseid", courseId);
            bundle.putString("courseName", courseName);
            bundle.putInt("mFrom", 1);
            bundle.putInt("isMirror", isMirror);
            bundle.putString("fid", fid);
            bundle.putParcelableArrayList("clazzList", clazzList);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        } else if (!StringUtils3.isBlank(tag)) {
            Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
            Bundle bundle = activity.getIntent().getBundleExtra("extraArgs");
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        } else {
            Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
            if ((currentType == 1 && originalType == 1) || sendType == 1) {
                intent.putExtra("from_common", 1);
            }
            if (from == ListRequestCodes.requestCode32) {
                intent.putExtra("receiver_type", receiverType);
            }
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode51);
            startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        }
    }

    //通知列表所有检索入口
    private void addSearchHeader() {
        // With a search callback, the fragment is embedded in a search screen: the title bar is
        // hidden and no sync or search header is added. Otherwise the sync header is always added,
        // and the search bar too except in the fold list.
        if (searchCallback != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            addSyncHeader();

            searchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
            if (searchBar != null) {
                if (from == ListRequestCodes.requestCode17) {//通知页面搜索提示语
                    TextView tv = (TextView) searchBar.findViewById(R.id.tvSearchText);
                    tv.setText(R.string.notice_search_bar_text);
                }

                searchBar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (sendNotice) {
                            EventReporter.reportEvent2048();
                        } else if (currentType == 3) {
                            EventReporter.reportEvent2091();
                        }

                        if (CommonUtils.isFastClick(500)) {
                            NBSActionInstrumentation.onClickEventExit();
                            return; //避免快速点击
                        }
                        Intent intent = new Intent(activity, NoticeSearchActivity.class);
                        // The search screen gets this fragment's own arguments Bundle, plus the
                        // current type and the search flag. The same Bundle object is changed, so
                        // these keys also stay in this fragment's arguments.
                        Bundle bundle = getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putInt("notice_type", currentType);
                        bundle.putBoolean("isSearch", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_SEARCH);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            if (currentType != 5) {
                listView.addHeaderView(searchBar);
            }
        }
    }

    /**
     * Added before any other header, so sync progress always sits at the top of the list.
     */
    private void addSyncHeader() {
        syncHeader = new NoticeSyncHeader(getContext());
        listView.addHeaderView(syncHeader);
    }

    // 点击通知进入通知内容页面
    private void openNotice(final NoticeInfo notice) {
        // The floating-window notice id is stored per puid. If it matches the tapped notice, the
        // floating window is removed. A non-numeric stored value would make parseInt throw.
        String notieId = PreferenceUtils.getString(getActivity(), "floatingWindowViewNoticeId_" + AccountManager.getInstance().getCurrentUser().getPuid(), "");
        if (!StringUtils3.isEmpty(notieId) && Integer.parseInt(notieId) == notice.getId()) {
            // 如果通知浮窗也是这条通知 则点开就移除掉浮窗。
            NoticeFloatingManager.getInstance(getActivity()).remove();
        }
        // Notices with a source URL open in the web viewer after being marked read locally. The
        // first check passes whenever isread is 0; then the read count goes up by one and the
        // badge is lowered. A read notice with readStatus 1 has that flag cleared instead. Notices
        // without a URL open the body screen, which returns REQUEST_NOTICE_BODY.
        if (!StringUtils3.isEmpty(notice.getSourceUrl())) {
            if (notice.getIsread() == 0 || (notice.getIsread() == 0 && notice.getRedDot() == 1)) {
                notice.setIsread(1);
                notice.setRedDot(1);
                notice.setCount_read(notice.getCount_read() + 1);
                noticeDao.saveNotice(notice);
                tabBadge.decrementUnreadByType(3);
            } else if (notice.getReadStatus() == 1) {
                notice.setReadStatus(0);
                noticeDao.saveNotice(notice);
                tabBadge.adjustDefaultUnread(1, false);
            }

            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setTitle("");
            webViewerParams.setUseClientTool(1);
            webViewerParams.setUrl(notice.getSourceUrl());
            intent.putExtra("webViewerParams", webViewerParams);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, NoticeBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("sendTag", notice.getSendTag());
            bundle.putInt("noticeId", notice.getId());
            bundle.putInt("folderId", notice.getFolderId());
            bundle.putInt("sourceType", notice.getSourceType());
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, REQUEST_NOTICE_BODY);
        }
    }

    // 待发送通知提示
    private void showToBeSendPrompt() {
        List<NoticeInfo> list = noticeRepo.getDraftsByType(1);
        if (StringUtils2.isNetworkAvailable(activity) && list.size() > 0) {
            Intent intent = new Intent(activity, NoticeToBeSendActivity.class);
            intent.putExtra("autoSend", true);
            startActivityForResult(intent, REQUEST_TO_BE_SEND);
        }
    }

    /**
     * Builds the more-menu for the context. A send folder can only be forwarded, a named folder
     * can be forwarded or batch-edited, and the top list gets new folder, batch edit, clear unread
     * and settings. A choice is matched by comparing its label with the resource strings, and fast
     * repeat taps are ignored.
     */
    private void showPopupMenu() {
        String[] items;
        if (sendFolder == 1) {
            items = new String[]{getString(R.string.forward_shard)};
        } else {
            if (folderId != 0 && !StringUtils3.isEmpty(folderName)) {
                items = new String[]{getString(R.string.forward_shard), getString(R.string.menu_group_list_edit)};
            } else {
                items = new String[]{getString(R.string.public_new_folder), getString(R.string.menu_group_list_edit), getString(R.string.message_btn_clear_dot), getString(R.string.public_settings)};
            }
        }

        OptionMenu optionMenu = new OptionMenu();
        optionMenu.setItems(Arrays.asList(items))
                .setBackground(getResources().getDrawable(com.gartetor.R.mipmap.cl_toolbar_menu_background_r20dp))
                .setListener(new OptionMenu.OptionSelectListener() {
                    @Override
                    public void onSelected(String selected) {
                        if (CommonUtils.isFastClick()) {//连续点击不执行
                            return;
                        }

                        if (StringUtils3.isEqual(selected, getString(R.string.public_new_folder))) {//新建文件夹
                            openNewFolder();
                        } else if (StringUtils3.isEqual(selected, getString(R.string.menu_group_list_edit))) {//批量编辑
                            openBatchEditing();
                        } else if (StringUtils3.isEqual(selected, getString(R.string.forward_shard))) {//转发文件夹
                            shareFolder();
                        } else if (StringUtils3.isEqual(selected, getString(R.string.message_btn_clear_dot))) {//清除未读
                            clearUnreadNotices();
                        } else if (StringUtils3.isEqual(selected, getString(R.string.public_settings))) { //设置视图模式
                            Intent intent = new Intent(getActivity(), NoticeSessionModelActivity.class);
                            startActivityForResult(intent, REQUEST_SESSION_MODE);
                        }
                    }
                }).show(rightButton, 0, -DensityUtils.dpToPx(activity, 2), Gravity.BOTTOM | Gravity.END);
    }

    /**
     * Opens the folder editor with no folder, so it creates one; the result is handled under
     * REQUEST_FOLDER_LIST.
     */
    private void openNewFolder() { //创建新的文件夹
        Intent intent = new Intent(getActivity(), NoticeListFolderActivity.class);
        startActivityForResult(intent, REQUEST_FOLDER_LIST);
        EventReporter.reportEvent2074();
    }

    /**
     * Forwards the current folder, looked up by id, as a share source of type 52; nothing happens
     * when the folder is not stored.
     */
    private void shareFolder() { //转发文件夹
        Folders folders = folderRepo.getFolderById("" + folderId);
        if (folders == null) {
            return;
        }

        SourceData data = new SourceData();
        data.setSourceType(52);
        data.setFolders(folders);

        AttachmentConverter.forward(activity, data);
    }

    /**
     * Checks for unread notices first and shows a toast when there are none. After confirmation
     * it, in the background, records the highest id, keeps a snapshot of the unread list, clears
     * all red dots and folder state locally, and asks the server to clear up to that id. On server
     * success the badge and list refresh; otherwise the snapshot is queued as read operations.
     */
    private void clearUnreadNotices() { //清除未读提醒
        TaskExecutor.asyncOn().submit(new BackgroundTask<List<NoticeInfo>>() {
            @Override
            public List<NoticeInfo> doInBackground() {
                return NoticeDao2.getInstance(activity).listTopNotices(0, 0);
            }
        }, workExecutor).then(new TaskCallback<List<NoticeInfo>>() {
            @Override
            public void onComplete(List<NoticeInfo> result) {
                if (result.size() <= 0) {
                    ToastUtils2.showToast(activity, getString(R.string.message_tip_no_unread));
                    return;
                }

                showConfirmDialog(getString(R.string.message_tip_clear_notice_unread), new ConfirmCallback() {
                    @Override
                    public void confirm() {
                        TaskExecutor.asyncOn().submit(new BackgroundTask<List<NoticeInfo>>() {
                            @Override
                            public List<NoticeInfo> doInBackground() {
                                int maxId = NoticeDao2.getInstance(activity).getMaxId();
                                List<NoticeInfo> result = NoticeDao2.getInstance(activity).listTopNotices(0, 0);

                                NoticeDao2.getInstance(activity).markAllRedDotRead();
                                FolderManager.getInstance(activity).reset();

                                TData<String> res2 = null;
                                final String url = ApiUrls.clearNoticeRedDotUrl(activity, maxId + "");
                                try {
                                    String buffer = HttpHelper.getText(url);
                                    if (!TextUtils.isEmpty(buffer)) {
                                        Gson gson = GsonProvider.getGson();
                                        Type type = new com.google.gson.reflect.TypeToken<TData<String>>() {}.getType();
                                        res2 = gson.fromJson(buffer, type);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    res2 = null;
                                }

                                // Returning null means the server confirmed; the main-thread
                                // callback then only refreshes the badge and reloads.
                                if (res2 != null && res2.getResult() == 1) {
                                    return null;
                                }

                                return result;
                            }
                        }, workExecutor).then(new TaskCallback<List<NoticeInfo>>() {
                            @Override
                            public void onComplete(List<NoticeInfo> result) {
                                if (result != null && !result.isEmpty()) {
                                    markNoticesRead(result);
                                } else {
                                    tabBadge.refreshUnreadCount();
                                    loadNotices(true);
                                }
                            }

                            @Override
                            public void onError(Throwable error) {

                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Opens the type menu with the current type highlighted; type 5 has no menu.
     */
    private void showTypeSelector() { //弹出通知类型选择
        if (currentType == 0) {
            showTypeMenu(0);
        } else if (currentType == 1) {
            showTypeMenu(1);
        } else if (currentType == 2) {
            showTypeMenu(2);
        } else if (currentType == 3) {
            showTypeMenu(3);
        } else if (currentType == 4) {
            showTypeMenu(4);
        }
    }

    /**
     * The same title tap toggles the menu; the arrow icon follows, down when closing and up when
     * opening.
     */
    private void showTypeMenu(int type) {
        titleMenu.setListener(menuCallback);
        int icon;
        if (titleMenu.isShowing()) {
            icon = R.drawable.blue_ic_down;
            titleMenu.dismiss();
        } else {
            titleMenu.show(type);
            icon = R.drawable.blue_ic_up;
        }
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    /**
     * Inside a folder, choosing "all" keeps the folder name as the title instead of the generic
     * one.
     */
    private void showAllNotes() {// 全部通知
        if (folderId != 0 && !StringUtils3.isEmpty(folderName)) {
            titleText.setText(folderName);
        } else {
            titleText.setText(getResources().getString(R.string.pcenter_notes_all));
        }
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        currentType = 0;
        loadNotices(true);
    }

    private void showLetterType() { // 信件
        titleText.setText(getResources().getString(R.string.pcenter_letter));
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        currentType = 2;
        loadNotices(true);
    }

    private void showNoticeType() { // 通知
        titleText.setText(getResources().getString(R.string.pcenter_contents_Notice));
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        currentType = 1;
        loadNotices(true);
        EventReporter.reportEvent2076();
    }

    private void showShenpiType() { // 审批
        titleText.setText(getResources().getString(R.string.pcenter_notice_shenpi));
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        currentType = 3;
        loadNotices(true);
        EventReporter.reportEvent2090();
    }

    private void showUnreadType() { // 未读
        titleText.setText(getResources().getString(R.string.pcenter_notice_unread));
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        currentType = 4;
        loadNotices(true);
        EventReporter.reportEvent2098();
    }

    //批量编辑
    private void openBatchEditing() {
        Intent intent = new Intent(getActivity(), NoticeFolderBatchEditingActivity.class);
        intent.putExtra("lastGetId", lastGetId);
        intent.putExtra("isShow", currentType);
        intent.putExtra("courseId", courseId);
        intent.putParcelableArrayListExtra("clazzList", clazzList);
        intent.putExtra("tag", tag);
        intent.putExtra("from", from);
        intent.putExtra("folderId", folderId);
        CacheManager.getInstance().put("mListData", new ArrayList<>(dataList));
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
        EventReporter.reportEvent2075();
    }

    /**
     * Sends the unread mark with a blocking Retrofit call on workExecutor. A non-2xx reply or a
     * result other than 1 queues an operation record. An IOException is only printed, so nothing
     * is queued in that case.
     */
    public void syncNoticeRemote(final NoticeInfo notice) {
        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NoticeSyncApi api = ApiClient.baseUrl("https://notice.example/").create(NoticeSyncApi.class);
                    retrofit2.Response<TData<String>> res = api.setNoticeUnread(AccountManager.getInstance().getCurrentUser().getPuid(), notice.getIdCode()).execute();
                    if (res.isSuccessful()) {
                        TData<String> result = res.body();
                        if (result == null || result.getResult() != 1) {
                            saveOperRecord(notice, 1);
                        }
                    } else {
                        saveOperRecord(notice, 1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Converts the notice with the sync task's helper and stores the operation for a later sync. A
     * null conversion is skipped, and the record id and read flag are logged.
     */
    private void saveOperRecord(NoticeInfo notice, int state) {
        NoticeOperInfo operInfo = folderDao.toNoticeOperInfo(notice, state);
        if (operInfo != null) {
            operDao.saveOper(operInfo);
            NoticeLauncher.openNotice(activity.getApplicationContext(), "===insertUnreadRecord===" + operInfo.getId() + "---" + operInfo.getIsread());
        }
    }

    @Override
    public void filterSuggestions(String keyword) {
        super.filterSuggestions(keyword);
        if (noticeAdapter != null) {
            noticeAdapter.setKeyword(keyword);
        }

        loadNotices(true);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    //撤回通知
    private void fetchNoticeDetail(final NoticeInfo notice) {
        if (sendNotice) {
            EventReporter.reportEvent2052();
        }

        listView.stopRefresh();
        if (!StringUtils2.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }

        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        noticeViewModel.fetchNoticeDetail(notice.getId() + "", notice.getIdCode()).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> dataResponse) {
                if (dataResponse.isSuccess()) {
                    TData<NoticeInfo> result = dataResponse.data;
                    if (result == null) {
                        return;
                    }

                    if (result.getResult() == 1) {
                        NoticeInfo data = result.getData();
                        notice.setStatus(1);
                        //更新logo
                        if (!StringUtils3.isEmpty(data.getLogo())) {
                            notice.setLogo(data.getLogo());
                        }

                        noticeAdapter.notifyDataSetChanged();
                        noticeDao.saveNotice(notice);
                        ToastUtils2.showToast(activity, result.getMsg());
                    } else {
                        ToastUtils2.showToast(activity, result.getErrorMsg());
                    }
                }
            }
        });
    }

    //记录待同步的删除操作
    private void recordUnreadRecord(final NoticeInfo notice) {
        TaskExecutor.async().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                if (sessionMode == 0) {
                    NoticeOperInfo operInfo = folderDao.toNoticeOperInfo(notice, 2);
                    if (operInfo != null) {
                        operDao.saveOper(operInfo);
                        NoticeLauncher.openNotice(activity.getApplicationContext(), "===insertUnreadRecord===" + operInfo.getId() + "---" + operInfo.getIsread());
                    }
                } else {
                    if (notice.getFoldId() == 0) {
                        NoticeOperInfo operInfo = folderDao.toNoticeOperInfo(notice, 2);
                        if (operInfo != null) {
                            operDao.saveOper(operInfo);
                            NoticeLauncher.openNotice(activity.getApplicationContext(), "===insertUnreadRecord===" + operInfo.getId() + "---" + operInfo.getIsread());
                        }
                    } else {
                        List<NoticeInfo> notices = notice.getFolderId() != 0 ? noticeDao.listByFoldIdNoSend(notice.getFoldId(), notice.getFolderId()) : noticeDao.listReceivedByFoldId(notice.getFoldId());
                        for (NoticeInfo n : notices) {
                            NoticeOperInfo oper = folderDao.toNoticeOperInfo(n, 2);
                            if (oper != null) {
                                operDao.saveOper(oper);
                            }

                            NoticeLauncher.openNotice(activity.getApplicationContext(), "===insertUnreadRecord===" + oper.getId() + "---" + oper.getIsread());
                        }
                    }
                }
                return null;
            }
        }).execute();
    }

    private void syncNoticeToFolder(final Folders tagFolder, final NoticeInfo noticeInfo) {
        if (!StringUtils2.isNetworkAvailable(activity)) {
            saveOperRecord(noticeInfo, 1);
        } else {
            NoticeRepo noticeRepo = NoticeRepo.getInstance();
            noticeRepo.observeNoticeList(this, tagFolder == null ? null : tagFolder.getUuid(), noticeInfo.getId() + "", new Observer<Resource2<TData<Folders>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> dataResponse) {
                    if (dataResponse.isError()) {
                        saveOperRecord(noticeInfo, 1);
                    } else if (dataResponse.isSuccess()) {
                        TData<Folders> result = dataResponse.data;
                        if (result == null || result.getResult() != 1) {
                            saveOperRecord(noticeInfo, 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a move of one or more ids, joined by commas, to the server. Success always starts a
     * sync. Offline, on error, or when the result is not 1, the move is queued per notice with
     * saveOperations.
     */
    private void syncFolderMove(final Folders tagFolder, final String ids) { //通知移入文件夹后同步
        if (!StringUtils2.isNetworkAvailable(activity)) {
            saveOperations(ids);
        } else {
            NoticeRepo noticeRepo = NoticeRepo.getInstance();
            noticeRepo.observeNoticeList(this, tagFolder == null ? null : tagFolder.getUuid(), ids, new Observer<Resource2<TData<Folders>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> dataResponse) {
                    if (dataResponse.isError()) {
                        saveOperations(ids);
                    } else if (dataResponse.isSuccess()) {
                        folderDao.startSync("0");
                        TData<Folders> result = dataResponse.data;
                        if (result == null || result.getResult() != 1) {
                            saveOperations(ids);
                        }
                    }
                }
            });
        }
    }

    /**
     * Splits the comma list, for example "11,12,13" into three ids. Each notice still in the
     * database gets a state-1 operation record; an empty string does nothing.
     */
    private void saveOperations(String ids) { //离线记录移动操作
        if (StringUtils3.isEmpty(ids)) {
            return;
        }
        String[] split = ids.split(",");
        for (String id : split) {
            NoticeInfo notice = noticeDao.getById(id);
            if (notice != null) {
                NoticeOperInfo operInfo = folderDao.toNoticeOperInfo(notice, 1);
                if (operInfo != null) {
                    operDao.saveOper(operInfo);
                }
            }
        }
    }

    /**
     * Queues a folder change for a later sync; stick and unstick use state 1, deletes use state 2.
     */
    private void syncFolderOper(Folders folders, int state) {
        NoticeFolderOperInfo operInfo = folderDao.toFolderOperInfo(folders, state);
        if (operInfo != null) {
            folderOperDao.saveFolder(operInfo);
        }
    }

    //删除通知文件夹
    private void deleteFolder(final Folders folders) {
        listView.stopRefresh();
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        dataList.remove(folders);
        folderRepo.delete(folders.getId() + "");
        noticeDao.deleteByFolder(folders.getId() + "");
        noticeAdapter.notifyDataSetChanged();
        tabBadge.decrementUnreadByAmount(3, folders.getNoReadCount());

        if (!StringUtils2.isNetworkAvailable(activity)) {
            syncFolderOper(folders, 2);
        } else {
            NoticeRepo.getInstance().observeFolder(this, folders.getUuid(), null, new Observer<Resource2<TData<Folders>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> dataResponse) {
                    if (dataResponse.isError()) {
                        syncFolderOper(folders, 2);
                    } else if (dataResponse.isSuccess()) {
                        TData<Folders> result = dataResponse.data;
                        if (result == null || result.getResult() != 1) {
                            syncFolderOper(folders, 2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Offline, on an error and on every success response, the delete is queued through
     * recordUnreadRecord.
     */
    private void deleteNoticeRemote(final NoticeInfo notice, String ids) {
        if (!StringUtils2.isNetworkAvailable(activity)) {
            recordUnreadRecord(notice);
        } else {
            NoticeRepo.getInstance().observeFolder(this, null, ids, new Observer<Resource2<TData<Folders>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<Folders>> dataResponse) {
                    if (dataResponse.isError()) {
                        recordUnreadRecord(notice);
                    } else if (dataResponse.isSuccess()) {
                        TData<Folders> result = dataResponse.data;
                        if (result != null && result.getResult() == 1) {
                            recordUnreadRecord(notice);
                        } else {
                            recordUnreadRecord(notice);
                        }
                    }
                }
            });
        }
    }


    /**
     * Deletes a notice, or its whole fold group in grouped view, after a usage report and a guest
     * check. The background step removes the rows, lowers the tab badge for each unread one, fixes
     * the source folder's counters and returns the deleted ids. The callback removes the row,
     * informs the server and shows a toast.
     */
    private void deleteNotice(final NoticeInfo notice) {
        if (notice == null) {
            return;
        }
        if (sendNotice) {
            EventReporter.reportEvent2053();
        } else {
            if (currentType == 1) {
                EventReporter.reportEvent2089();
            } else if (currentType == 3) {
                EventReporter.reportEvent2097();
            }
        }

        listView.stopRefresh();
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        TaskExecutor.async().submit(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                StringBuilder builder = new StringBuilder();
                int total;
                int unread = 0;
                // In plain view, only this notice is deleted. If it belonged to a fold,
                // updateFoldTag is called with its folder and fold id.
                if (sessionMode == 0) {
                    if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                        tabBadge.adjustDefaultUnread(1, false);
                        unread = 1;
                    }
                    builder.append(notice.getId());
                    noticeDao.deleteNotice(notice);
                    if (notice.getFoldId() > 0) {
                        noticeDao.updateFoldTag(notice.getFolderId(), notice.getFoldId());
                    }
                    total = 1;
                } else if (notice.getSendTag() == 1) {
                    builder.append(notice.getId());
                    noticeDao.deleteNotice(notice);
                    unread = 1;
                    total = 1;
                } else if (notice.getFoldId() != 0) {
                    // 删除整个折叠
                    List<NoticeInfo> notices = notice.getFolderId() != 0 ? noticeDao.listByFoldIdNoSend(notice.getFoldId(), notice.getFolderId()) : noticeDao.listReceivedByFoldId(notice.getFoldId());
                    total = 0;
                    if (notices != null && !notices.isEmpty()) {
                        for (NoticeInfo info : notices) {
                            if (info.getIsread() == 0 || info.getReadStatus() == 1) {
                                tabBadge.adjustDefaultUnread(1, false);
                                unread++;
                            }
                            builder.append(info.getId());
                            builder.append(",");
                            noticeDao.deleteNotice(info);
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        total = notices.size();
                    }
                } else {
                    if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                        tabBadge.adjustDefaultUnread(1, false);
                        unread = 1;
                    }
                    builder.append(notice.getId());
                    noticeDao.deleteNotice(notice);
                    total = 1;
                }

                // Folder counters drop by total. Unread drops only when the tapped notice itself
                // is unread; the matching folder row gets the new values.
                if (notice.getFolderId() != 0) {
                    Folders folders = folderRepo.getFolderById("" + notice.getFolderId());
                    if (folders != null) {
                        folders.setNoticeCount(folders.getNoticeCount() - total);
                        if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                            folders.setNoReadCount(folders.getNoReadCount() - unread);
                        }
                        folderRepo.updateFolder(folders);
                        for (Parcelable note : dataList) {
                            if (note instanceof Folders) {
                                Folders f = (Folders) note;
                                if (f.getId() == folders.getId()) {
                                    f.setNoticeCount(folders.getNoticeCount());
                                    f.setNoReadCount(folders.getNoReadCount());
                                    break;
                                }
                            }
                        }
                    }
                }
                return builder.toString();
            }
        }).then(this, new TaskCallback<String>() {
            @Override
            public void onComplete(String ids) {
                // Only the tapped row is removed from the list.
                dataList.remove(notice);
                noticeAdapter.notifyDataSetChanged();
                deleteNoticeRemote(notice, ids);
                ToastUtils2.showToast(activity, "操作成功");
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Moves a notice, or its whole fold group in grouped view, to the chosen folder. A null folder
     * means folder id 0. The background step updates the database and both folders' counters, and
     * returns the moved ids. A null notice does nothing.
     */
    private void saveMoveResult(final NoticeInfo notice, final Folders tagFolder) {
        if (notice == null) return;
        TaskExecutor.async().submit(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                List<NoticeInfo> moved = new ArrayList<>();
                StringBuilder builder = new StringBuilder();
                int total = 1;
                int unread;
                if (sessionMode == 0) {
                    moved.add(notice);
                    // A notice counts as unread when isread is 0 or readStatus is 1, the same rule
                    // as the delete path.
                    if (notice.getIsread() != 0 && notice.getReadStatus() != 1) {
                        unread = 0;
                    } else {
                        unread = 1;
                    }
                    builder.append(notice.getId());
                    noticeDao.moveToFolder(moved, tagFolder == null ? 0 : tagFolder.getId());
                } else if (notice.getFoldId() == 0) {
                    moved.add(notice);
                    if (notice.getIsread() != 0 && notice.getReadStatus() != 1) {
                        unread = 0;
                    } else {
                        unread = 1;
                    }
                    builder.append(notice.getId());
                    noticeDao.moveToFolder(moved, tagFolder == null ? 0 : tagFolder.getId());
                } else {
                    // 移动整个折叠
                    List<NoticeInfo> notices = notice.getFolderId() != 0 ? noticeDao.listByFoldIdNoSend(notice.getFoldId(), notice.getFolderId()) : noticeDao.listByFoldId(notice.getFoldId());
                    if (notices != null && !notices.isEmpty()) {
                        unread = 0;
                        for (NoticeInfo info : notices) {
                            if (info.getIsread() == 0 || info.getReadStatus() == 1) {
                                unread++;
                            }
                            builder.append(info.getId());
                            builder.append(",");
                        }
                        Logger2.getInstance().d("sb", builder.toString());
                        int result = noticeDao.moveToFolder(notices, tagFolder == null ? 0 : tagFolder.getId());
                        Logger2.getInstance().d("sb", "result===" + result);
                        total = notices.size();
                    } else {
                        unread = 0;
                        total = 0;
                    }
                }

                // For a fold, updateFoldTag is called for both the source folder and the target
                // folder.
                if (notice.getFoldId() > 0) {
                    noticeDao.updateFoldTag(notice.getFolderId(), notice.getFoldId());
                    noticeDao.updateFoldTag(tagFolder != null ? tagFolder.getId() : 0, notice.getFoldId());
                }

                if (notice != null) {
                    // 原文件夹计数减少
                    if (notice.getFolderId() != 0) {
                        Folders folders = folderRepo.getFolderById("" + notice.getFolderId());
                        if (folders != null) {
                            folders.setNoticeCount(folders.getNoticeCount() - total);
                            folders.setNoReadCount(folders.getNoReadCount() - unread);
                            folderRepo.updateFolder(folders);
                            for (Parcelable note : dataList) {
                                if (note instanceof Folders) {
                                    Folders f = (Folders) note;
                                    if (f.getId() == folders.getId()) {
                                        f.setNoticeCount(folders.getNoticeCount());
                                        f.setNoReadCount(folders.getNoReadCount());
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // 目标文件夹计数增加
                    if (tagFolder != null) {
                        tagFolder.setNoticeCount(tagFolder.getNoticeCount() + total);
                        tagFolder.setNoReadCount(tagFolder.getNoReadCount() + unread);
                        folderRepo.updateFolder(tagFolder);
                        for (Parcelable note : dataList) {
                            if (note instanceof Folders) {
                                Folders f = (Folders) note;
                                if (f.getId() == tagFolder.getId()) {
                                    f.setNoticeCount(tagFolder.getNoticeCount());
                                    f.setNoReadCount(tagFolder.getNoReadCount());
                                    break;
                                }
                            }
                        }
                    }
                }
                return builder.toString();
            }
        }).then(this, new TaskCallback<String>() {
            @Override
            public void onComplete(String ids) {
                // Removes the moved row and sends the move to the server, which also triggers a
                // sync on success.
                dataList.remove(notice);
                noticeAdapter.notifyDataSetChanged();
                syncFolderMove(tagFolder, ids);
                ToastUtils2.showToast(activity, "操作成功");
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Confirmation dialog that cannot be dismissed by tapping outside; the callback runs only on
     * the clear button.
     */
    public void showConfirmDialog(String message, final ConfirmCallback callback) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setOkButton(R.string.message_btn_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.confirm();
                }
            }
        });
        dialog.show();
    }

    private void clearRedDotRemote(String maxId, final List<NoticeInfo> notices) {
        final String url = ApiUrls.clearNoticeRedDotUrl(activity, maxId);
        TaskExecutor.asyncOn().submit(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                try {
                    return HttpHelper.getText(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, workExecutor).then(new TaskCallback<String>() {
            @Override
            public void onError(Throwable error) {
                markNoticesRead(notices);
            }

            @Override
            public void onComplete(String result) {
            }
        });
    }

    // 清除草稿的正常保存标记
    private void updateDraftBadgeFrom(final List<NoticeInfo> drafts) {
        // Writes each prompted draft back with isNormalSave 0 on workExecutor, off the main
        // thread.
        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (NoticeInfo info : drafts) {
                    info.setIsNormalSave(0);
                    noticeRepo.saveDraft(info);
                }
            }
        });
    }

    /**
     * Stores a state-1 operation record for each non-null notice, then starts a sync from "0" on
     * the main thread so the records are sent.
     */
    private void markNoticesRead(final List<NoticeInfo> notices) {
        TaskExecutor.async().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                for (NoticeInfo info : notices) {
                    if (info != null) {
                        NoticeOperInfo operInfo = buildOperInfo(info, 1);
                        if (operInfo != null) {
                            operDao.saveOper(operInfo);
                        }
                    }
                }
                return null;
            }
        }).then(this, new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                folderDao.startSync("0");
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Builds a state record from the notice's id, id code, sticky flag, read flag, folder and
     * sendTag, stamped with the current time; red dot is always 1. A null notice gives null.
     */
    public NoticeOperInfo buildOperInfo(NoticeInfo info, int status) {
        if (info == null) {
            return null;
        }
        NoticeOperInfo operInfo = new NoticeOperInfo();
        operInfo.setId(info.getId());
        operInfo.setStatus(status);
        operInfo.setInsert_time(System.currentTimeMillis());
        operInfo.setIdCode(info.getIdCode());
        operInfo.setTop(info.getTop());
        operInfo.setIsread(info.getIsread());
        operInfo.setFolderId(info.getFolderId());
        operInfo.setSendTag(info.getSendTag());
        operInfo.setRedDot(1);
        return operInfo;
    }
}
