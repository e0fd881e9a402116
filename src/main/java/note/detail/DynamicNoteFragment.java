/*
 * Shows a paged feed of topics and notes for the chosen friend group, for a search host, or as a
 * batch-edit copy, and sends row actions to dialogs, screens and server requests. loadFirstPage
 * tags each load with a fresh requestId and reads the local cache first (cacheObserver). It then
 * asks the view model for the network page (dataObserver), which dealData caches and writes into
 * dataList, the list the adapter shows. The paging cursor lives in page, indexUpdateTime and
 * indexId, and any result whose tag differs from requestId is dropped. EventBus subscribers patch
 * single rows when notes or topics change elsewhere.
 */
package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import account.AccountCallback;
import account.AccountStateListener;
import app.contacts.ContactManager2;
import app.startup.api.AttachmentConverter;
import app.datalist.ThreadPools;
import app.event.ChatRefreshEvent;
import app.study.mobile.note.DynamicItemListener;
import app.attachment.menu.NoteLoadCallback;
import app.attachment.menu.BaseDynamicHandler;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.image3.PreferenceUtils;
import app.main.mobile.theme.ActivityResumeRegistry;
import app.search.history.SearchBaseView;
import app.base.lifecycle.ActivityLauncher;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import org.greenrobot.eventbus.EventBus;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.ShareDynamicBatchEditActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import account.AccountStateAdapter;
import account.ConfirmCallback;
import app.api.ApiUrls;
import app.window.controller.ServiceHub;
import app.course.create.SubjectLauncher;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import note.detail.DynamicItemHelper;
import app.note.draft.NoteDraftDao;
import app.note.draft.NoteGroupDao;
import app.note.event.NoteChangeEvent;
import app.note.event.UserAttentionEvent;
import app.note.launch.NoteLaunchManager;
import app.note.launch.PostRequests;
import d.g.w.n1.sync.DraftSyncManager;
import d.g.w.n1.sync.DynamicListLoader;
import d.g.w.n1.sync.NoteManager;
import app.search.history.SearchCallback;
import app.base2.task.TaskCallback;
import app.list.KeyboardUtils;
import java.util.UUID;
import org.greenrobot.eventbus.Subscribe;
import android.arch.lifecycle.ViewModelProviders;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareDynamicSearchActivity;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import app.main.mobile.event.ManagerHub;
import app.main.event.ScrollToTopEvent;
import app.attachment.videoupload.LiveStatusManager;
import app.note.event.NoteSavedEvent;
import app.note.event.NotesMovedEvent;
import app.course.track.NoteEventReporter;
import app.image3.VideoAttachments;
import app.util2.ToastUtils;
import app.util2.LogDecryptor;
import java.io.File;
import org.greenrobot.eventbus.ThreadMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.study.contacts.PersonGroup;
import app.account.UsernameCompletionHelper;
import app.todo.sync.ChatMessageSender;
import group.topic.detail.TopicOpenedEvent;
import note.event.GroupAuthHelper;
import app.note.event.NoteCidEvent;
import app.note.event.NoteChangedEvent;
import app.note.event.NoteOpenedEvent;
import note.event.ReadCountEvent;
import app.note.event.RefreshNoteListEvent;
import note.event.TimeChangeEvent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.widget.PopupWindow;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.branch.GroupManager;
import com.gartetor.to.TData;
import com.gartetor.widget.CircleImageView;
import app.mine.info.ProfileIntents;
import app.swipeback.PopupManager;
import group.topic.detail.GroupJoinHelper;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import app.group.listing.GroupUtils;
import app.group.listing.TopicNavigator;
import app.attachment.menu.AttachmentActions;
import app.common.util.tools.DensityUtil;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskExecutor;
import app.contacts.ContactManager;
import app.api.LogTimer;
import app.database2.NoteImageDao;
import app.popup2.CacheManager;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import android.support.v4.content.Loader;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TMsg;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.note.launch.DefaultNoteBookProvider;
import app.attachment.convert.DynamicEventBus;
import app.attachment.convert.PraiseRequest;
import app.attachment.convert.TopicCacheManager;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;


/**
 * The fragment runs in three modes. In the plain feed, batchEditor and isBatchEdit are both unset.
 * A search host sets batchEditor through setCallback before the view is built. The batch-edit copy
 * gets isBatchEdit from its arguments. initView, onActivityCreated and most loading methods branch
 * on these two values, so a change to one mode has to be checked against the other two.
 */
@NBSInstrumented
public class DynamicNoteFragment extends BaseFragment implements View.OnClickListener,
                                                                            NoteListTitleBar.TitleBarListener,
                                                                            ActivityResumeRegistry.DynamicEventListener,
                                                                            SearchBaseView,
                                                                            ShareDynamicRecommendItemView.ShareRecommendListener,
                                                                            DynamicItemHelper.ItemActionListener,
                                                                            SwipeRecyclerView.LoadMoreListener,
                                                                            NoteLoadCallback {

    /**
     * Listener of the host screen. onHasDataChanged gets whether dataList is non-empty after each
     * applied page (handleListResult, dealData). onDataReset is called instead of opening batch
     * edit when a search host owns the list.
     */
    public interface Callback2 {
        void onHasDataChanged(boolean hasData);

        void onDataReset();
    }

    /**
     * A result with this code and RESULT_OK reloads the feed from its first page (onActivityResult
     * calls reloadFromStart).
     */
    public static final int REQUEST_SEARCH = 1004;
    /**
     * Request code of the batch-edit screen started by openBatchEditActivity; its OK result copies
     * the shared row cache back and restores the scroll position.
     */
    public static final int REQUEST_LOAD_MORE = 1096;
    public static final int REQUEST_PICK_NOTE = 65320;
    /**
     * Request code of the camera screen (openCameraCapture). Its result becomes a new note with
     * pictures or a video attachment.
     */
    public static final int REQUEST_CODE = 62241;
    /**
     * Same value as the literal 662 that openMoveFolder and moveNote use for the folder picker.
     */
    public static final int REQUEST_ADD_NOTE = 662;
    //导入日志
    public static final int REQUEST_IMPORT_LOG = 62247;
    /**
     * Also the back-to-top threshold: the button shows once the first and last visible positions
     * add up to more than this.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int LOAD_STATE_FLAG = 0x42;
    /**
     * The id refreshData destroys before reloading; LOADER_ID_NOTES (0x58, which is 88) is the
     * same id, used by resetList and reloadFromStart.
     */
    public static final int LOADER_ID_DYNAMIC = 88;
    public static final int MAX_PAGE_SIZE = 99;
    public static final int REQUEST_CODE_65059 = 65059;
    public static final int MAX_DISPLAY_COUNT = 5;
    public static final int REQUEST_CODE_18 = 18;
    public static final int REQUEST_CODE_19 = 19;
    public static final int REQUEST_CODE_6 = 6;
    public static final int REQUEST_CODE_2 = 2;
    public static final int REQUEST_CODE_68 = 68;
    public static final int REQUEST_CODE_33 = 33;
    public static final int REQUEST_CODE_34 = 34;
    /**
     * Preference that restoreFriendGroup moves into the per-account group store and then removes;
     * initShareTarget also reads it when a search host has no group in its arguments.
     */
    public static String CHECK_POS_KEY = "dynamic_note_check_pos";
    public static String CHECK_FRIEND_GROUP_KEY = "sp_dynamic_check_friend_group";
    public static String CHECK_FRIEND_GROUP_NAME_KEY = "sp_dynamic_check_friend_group_name";
    public static final String NEW_BOOK_KEY = "sp_new_dynamic_note_book";
    /**
     * Comma-separated cids of notes recently put at the top of the feed, written by
     * saveCheckedNotes and onNewNote and removed in onDestroy.
     */
    public static String LAST_INSERT_NOTE_KEY = "dynamic_lastest_insert_note";
    /**
     * Group key under which loadRecommendNotes caches the recommendation JSON; the cache is
     * written only while it is non-empty.
     */
    public static String RECOMMEND_GROUP_ID_KEY = "recommend_groupid";
    /**
     * Type key for the recommendation cache; loadRecommendNotes skips caching when it is -1. It is
     * not final.
     */
    public static int LOADER_ID = 88;
    public static final int REQUEST_UNUSED_3 = 3;
    public static final int REQUEST_UNUSED_1 = 1;
    public static final int REQUEST_PICK_ATTACHMENT = 62227;
    /**
     * Request code of the topic body screen opened from a feed row or a recommended topic.
     */
    public static final int REQUEST_SELECT_TOPIC = 62228;
    /**
     * Request code used by openAddNote, which the "my notes" header row starts.
     */
    public static final int REQUEST_ADD_NOTE2 = 1085;

    /**
     * Shared background executor, used for marking drafts and for building a video attachment off
     * the main thread.
     */
    public static Executor BACKGROUND_EXECUTOR = ThreadPools.getBackgroundExecutor();

    public DynamicItemHelper dynamicHelper;
    public String logTag;
    public View rootView;
    public View headerView;
    public View emptyView;
    public ArrayList<DynamicDataInfo> dynamicItems;
    /**
     * Holds the screen height in pixels, set in onActivityCreated and compared with the scroll
     * offset estimate in the scroll listener.
     */
    public int listCount;
    public ContactManager2 contactManager;
    /**
     * The last page number dealData applied, compared by onTimeChange against the page count an
     * event carries.
     */
    public int pageCount;
    /**
     * Word segmentation of the search keyword from the last applied page.
     */
    public List<String> noteIdList;
    public CustomerDialog loadingDialog;
    public SmartRefreshLayout refreshLayout;
    //删除
    public View deleteView;
    public String requestTag;
    /**
     * Tag of the latest recommendation request; a response carrying another tag is ignored, so
     * only the newest request counts.
     */
    public String accountTag;
    public Activity activity;
    public View subCoverView;
    /**
     * Set through setCallback. Non-null means the list serves a search screen: no cache, no
     * headers, and loads wait for a keyword.
     */
    public SearchCallback batchEditor;
    public View deleteCoverView;
    public NoteDao noteCacheDao;
    public LoadMoreFooter loadMoreFooter;
    public View headerCommonView;
    public View cameraView;
    //语音输入
    public View voiceInputView;
    public View editBarView;
    public View shareView;
    public View moveView;
    /**
     * The rows the adapter shows. It mixes DynamicDataInfo items with DynamicRecommendList blocks
     * inserted by mergeRecommendList, so every loop checks instanceof. Some paths replace the list
     * object and pass the new one to adapter.setNewData.
     */
    public List<Parcelable> dataList;
    public View deleteButtonView;
    public DynamicSwipeRecyclerView recyclerView;
    public View loadingView;
    public View selectAllView;
    public View contentView;
    public View cancelView;
    //按钮
    public Button leftButton;
    public TextView noteCountTextView;
    public Button rightButton;
    /**
     * Selection mode of the plain feed, changed through setSelectionMode; the batch-edit copy
     * starts with it true.
     */
    public boolean batchMode;
    public Button thirdButton;
    /**
     * Read from the arguments in initView. True marks the batch-edit copy, which restores state
     * from the shared cache instead of loading.
     */
    public boolean isBatchEdit;
    public TextView titleText;
    public Callback2 callback;
    public ImageView iconView;
    public DynamicNoteViewModel viewModel;
    public LoaderManager loaderManager;
    public OffsetLinearLayoutManager layoutManager;
    public DynamicRecyclerAdapter adapter;
    /**
     * Not read in this file; the batch-edit scroll position is kept in scrollPosition and
     * lastScrollY.
     */
    public int firstVisiblePosition;
    public TextView emptyText;
    public int scrollPosition;
    public NoteBookDao noteBookDao;
    public SearchBar searchBar;
    public String keyword;
    public DynamicListTitleBar titleBar;
    public NoteDao noteManager;
    public NBSTraceUnit _nbs_trace;
    public View searchView;
    public View footerView;
    public View attentionTipView;
    public Boolean isSelectAll = false;
    /**
     * The next page to request. Applying page N sets it to N + 1; resets put it back to 1.
     */
    public int page = 1;
    /**
     * Row count recorded when page 3 is applied, either from the cache or from the network.
     */
    public int loadedCount = 0;
    public Handler handler = new Handler();
    public String shareGroupTag = "shareDynamicFriendGroup";
    public int defaultType = 21;
    public int dynamicType = 1;
    /**
     * 上次刷新的时间，单位ms
     */
    public long lastRefreshTime = 0L;
    //动态接口参数-》上一页最后时间
    public String indexUpdateTime = "";
    //动态接口参数-》上一页最后一条的id
    public String indexId = "";
    /**
     * True once a network page has been applied. loadLocalCache skips the local cache while it is
     * true and the device is online.
     */
    public boolean hasLoaded = false;
    /**
     * When true and the list is non-empty, bottomView (the search bar container) shows after a
     * page. initView sets it for the plain feed, and dataObserver clears it on each result.
     */
    public boolean isLoadingMore = false;
    /**
     * Set by pull-to-refresh and cleared by finishLoading. While it is set, load errors are shown
     * as toasts even if rows are on screen.
     */
    public boolean isRefreshing = false;
    public String friendGroup = "";
    // 是否初次加载数据
    public boolean isFirstLoad = true;
    /**
     * Recommendation block fetched but not yet merged; saveScrollOffset merges it once and then
     * clears it.
     */
    public TDynamicRecommendList<DynamicRecommend> recommendList = null;
    /**
     * Cleared when a page request starts and when a recommendation request fails; set when a page
     * is applied or a recommendation succeeds. saveScrollOffset merges only while it is true.
     */
    public boolean hasMore = false;
    /**
     * Only setRefreshing writes it. saveScrollOffset merges a pending recommendation only while it
     * is true.
     */
    public boolean isLocalCacheShown = false;
    /**
     * 当前recommend类型
     */
    public int recommendType = 200000001;
    /**
     * 当前recommend页数
     */
    public int recommendPage = 1;
    /**
     * recommend总页数
     */
    public int recommendPageCount = 1;
    // 用来存储已勾选的动态对象
    // 当前选中的动态条目
    /**
     * 选择模式下选中的条目
     */
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();

    /**
     * Both the start and the success callbacks clear account data and reload, so notes are
     * refreshed whenever the account state changes.
     */
    // 账号状态变化时刷新列表
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onStart3() {
            resetListState();
            refreshAll();
        }

        @Override
        public void onSuccess2() {
            resetListState();
            refreshAll();
        }

        @Override
        public void onFinish2() {
        }
    };

    /**
     * Receives the clicks reported by the item widgets and maps each onto a fragment action. Most
     * calls go through the static helpers below.
     */
    public DynamicItemListener itemListener = new DynamicItemListener() {
        @Override
        public void onNoteInfoClick(NoteInfo info) {
            openNoteInfo(DynamicNoteFragment.this, info);
        }

        @Override
        public void onOpenDetail(DynamicDataInfo info) {
            openDynamic(info, true);
        }

        @Override
        public void onDelete(DynamicDataInfo info) {
            deleteDynamic(DynamicNoteFragment.this, info);
        }

        @Override
        public void onNoteBookClick(DynamicDataInfo info) {
            openRemoteNoteBook(DynamicNoteFragment.this, info);
        }

        @Override
        public void onShare(DynamicDataInfo info) {
            shareDynamic(info);
        }

        @Override
        public void onForward(DynamicDataInfo info) {
            forwardDynamic(DynamicNoteFragment.this, info);
        }

        @Override
        public void onEdit(DynamicDataInfo info) {
            editDynamic(info);
        }

        @Override
        public void onComment(DynamicDataInfo info) {
            commentDynamic(DynamicNoteFragment.this, info);
        }

        @Override
        public void onOpenNoteBook(DynamicDataInfo info) {
            String notebookCid = info.getNote().getNotebookCid();
            // An empty notebook cid opens the default notebook. A notebook found in local storage
            // opens as a local list. Any other notebook is treated as remote and opens as a shared
            // note list.
            if (StringUtils3.isEmpty(notebookCid)) {
                openDefaultNoteBook(DynamicNoteFragment.this);
            } else if (NoteBookDao.getInstance(getHostActivity(DynamicNoteFragment.this)).getNoteBook(notebookCid) != null) {
                // 本地已有该笔记本时直接打开
                NoteListFragment.openNoteBook(getHostActivity(DynamicNoteFragment.this), notebookCid);
            } else {
                openRemoteNoteBook(DynamicNoteFragment.this, info);
            }
        }

        // Toggles one row in the selection. Topics match by id and notes by cid, and other types
        // never match, so they are only ever added. Example: tapping note "A" twice adds it and
        // then removes it. The select-all label and the rows are refreshed after each change.
        @Override
        public void onSelectChanged(DynamicDataInfo info) {
            // 已勾选则取消勾选，否则加入勾选列表
            int index = -1;
            // Linear search for an item already selected; index stays -1 when none matches.
            for (int i = 0; i < getSelectedList(DynamicNoteFragment.this).size(); i++) {
                DynamicDataInfo selected = getSelectedList(DynamicNoteFragment.this).get(i);
                if (selected.getType() == info.getType()) {
                    if (selected.getType() == 1) {
                        Topic topic = selected.getTopic();
                        Topic otherTopic = info.getTopic();
                        if (topic != null && otherTopic != null && topic.getId() == otherTopic.getId()) {
                            index = i;
                            break;
                        }
                    } else if (selected.getType() == 2) {
                        Note note = selected.getNote();
                        Note otherNote = info.getNote();
                        if (note != null && otherNote != null && StringUtils3.isEqual(note.getCid(), otherNote.getCid())) {
                            index = i;
                            break;
                        }
                    }
                }
            }
            if (index >= 0) {
                getSelectedList(DynamicNoteFragment.this).remove(index);
            } else {
                getSelectedList(DynamicNoteFragment.this).add(info);
            }
            // Recomputed after each toggle, so the select-all label follows single taps too.
            boolean allSelected = isAllSelected(DynamicNoteFragment.this);
            setAllSelected(DynamicNoteFragment.this, allSelected);
            updateSelectionViews(DynamicNoteFragment.this);
            if (getAdapter(DynamicNoteFragment.this) != null) {
                getAdapter(DynamicNoteFragment.this).notifyDataSetChanged();
            }
        }

        @Override
        public void onContentClick(DynamicDataInfo info) {
            openDynamicContent(DynamicNoteFragment.this, info);
        }

        @Override
        public void onPraise(DynamicDataInfo info) {
            praiseDynamic(DynamicNoteFragment.this, info);
        }

        @Override
        public void onUserClick(String first, String second) {
            openUserProfile(DynamicNoteFragment.this, first, second, "");
        }

        @Override
        public void onMoreClick(DynamicDataInfo info, View view) {
            showMoreMenu(DynamicNoteFragment.this, info, view);
        }

        @Override
        public void onOpenDynamic(DynamicDataInfo info, boolean flag) {
            openDynamic(info, flag);
        }

        @Override
        public void onView(DynamicDataInfo info) {
            viewDynamic(info);
        }

        @Override
        public void onLongPress(DynamicDataInfo info, View view) {
            // isFastClick(500L) drops a second long press within 500 ms, and a destroyed host gets
            // no popup.
            if (!CommonUtils.isFastClick(500L) && !CommonUtils2.isActivityDestroyed(getHostActivity(DynamicNoteFragment.this))) {
                int type = info.getType();
                if (type == 1 || type == 2) { // 1 为话题， 2 为笔记
                    showPopupWithPosition(DynamicNoteFragment.this, info, view, type);
                }
            }
        }
    };

    /**
     * Pull-to-refresh marks the refresh as manual, so errors are shown, and reloads from the first
     * page through resetList.
     */
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout layout) {
            onPullRefresh(DynamicNoteFragment.this);
        }
    };

    /**
     * Receives network pages from the view model. The refresh header, the text header row and the
     * cover view are hidden before anything else, so they close on stale results too. Result 1
     * with data goes to dealData. Result -2 and other failures show the reload view only when the
     * list is empty.
     */
    public Observer<TDataDynamicList<DynamicDataInfo>> dataObserver = new Observer<TDataDynamicList<DynamicDataInfo>>() {
        @Override
        public void onChanged(@Nullable TDataDynamicList<DynamicDataInfo> list) {
            Logger2.getInstance().info("offsetY", "------onChanged-----=");
            Logger2.getInstance().info("DynamicNote", "------observer------onChanged-----=");
            getRefreshLayout(DynamicNoteFragment.this).finishRefresh();
            getHeaderView(DynamicNoteFragment.this).setVisibility(View.GONE);
            getEmptyView(DynamicNoteFragment.this).setVisibility(View.GONE);
            setLoading(DynamicNoteFragment.this, false);
            if (list != null) {
                // 只处理当前请求的结果
                if (!StringUtils3.isEqual(getRequestTag(DynamicNoteFragment.this), list.getRequest_tag())) {
                    return;
                }
                int resultPage = list.getPage();
                int result = list.getResult();
                if (result == 1 && list.getData() != null) {
                    Logger2.getInstance().info("DynamicNote",
                            "---------observer-----onChanged---------loadType==" + dynamicType + "----index_updateTime---"
                            + indexUpdateTime + "-------index_Id----" + indexId);
                    logDebug("-----onChanged---------loadType==" + dynamicType + "----index_updateTime---" + indexUpdateTime
                            + "-------index_Id----" + indexId);
                    // Rows are written only after dealData's background step, so dataList does not
                    // change within this callback.
                    handleDataResult(DynamicNoteFragment.this, list, resultPage);
                } else if (result == -2) {
                    Logger2.getInstance().info("DynamicNote", "------observer------onChanged-----=result == -2");
                    finishLoading(DynamicNoteFragment.this);
                    loadingView.setVisibility(View.GONE);
                    if (dataList.size() == 0) {
                        getEmptyView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                        getTopBarView(DynamicNoteFragment.this).setVisibility(View.GONE);
                    }
                } else {
                    Logger2.getInstance().info("DynamicNote", "------observer------onChanged-----=result != -2");
                    finishLoading(DynamicNoteFragment.this);
                    loadingView.setVisibility(View.GONE);
                    if (dataList.size() == 0) {
                        getEmptyView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                        getTopBarView(DynamicNoteFragment.this).setVisibility(View.GONE);
                    }
                    String errorMsg = list.getErrorMsg();
                    if (StringUtils3.isNullOrEmpty(errorMsg)) {
                        // A fixed fallback text replaces an empty server message.
                        errorMsg = "\u52a0\u8f7d\u5931\u8d25";
                    }
                    // A failure is shown only after a manual pull or when nothing is on screen, so
                    // a background failure leaves the visible rows alone.
                    if (isManualRefresh(DynamicNoteFragment.this) || dataList.isEmpty()) {
                        ToastUtils2.showText(getHostActivity(DynamicNoteFragment.this), errorMsg);
                    }
                }
            } else {
                Logger2.getInstance().info("DynamicNote", "------observer------onChanged-----=data==null");
                finishLoading(DynamicNoteFragment.this);
                loadingView.setVisibility(View.GONE);
                if (dataList.size() == 0) {
                    getEmptyView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                    getTopBarView(DynamicNoteFragment.this).setVisibility(View.GONE);
                }
                if (isManualRefresh(DynamicNoteFragment.this) || dataList.isEmpty()) {
                    ToastUtils2.showText(getHostActivity(DynamicNoteFragment.this), "\u52a0\u8f7d\u5931\u8d25");
                }
            }
        }
    };

    /**
     * Receives pages read from the local cache. A null or tagged-mismatch result changes nothing
     * apart from closing the refresh header. A cached page fills the list and the cursor just as a
     * network page would, so the network load that follows continues from it.
     */
    public Observer<TDataDynamicList<DynamicDataInfo>> cacheObserver = new Observer<TDataDynamicList<DynamicDataInfo>>() {
        @Override
        public void onChanged(@Nullable TDataDynamicList<DynamicDataInfo> list) {
            if (CommonUtils2.isActivityDestroyed(getHostActivity(DynamicNoteFragment.this))) {
                return;
            }
            if (list != null && !StringUtils3.isEqual(getRequestTag(DynamicNoteFragment.this), list.getRequest_tag())) {
                return;
            }
            Logger2.getInstance().info("DynamicNote", "--------loadLocalCache-----cacheObserver---------");
            getRefreshLayout(DynamicNoteFragment.this).finishRefresh();
            if (list != null && list.getResult() == 1) {
                Logger2.getInstance().info("DynamicNote", "--------loadLocalCache-----11111111---------");
                int cachePage = list.getPage();
                loadingView.setVisibility(View.GONE);
                getEmptyView(DynamicNoteFragment.this).setVisibility(View.GONE);
                // Page 1 replaces the rows. The attention tip shows only in feed 1, when the
                // server set judgeAttention to 1 with a message, and only outside a search host.
                if (cachePage == 1) {
                    dataList.clear();
                    if (dynamicType == 1 && list.getData().getJudgeAttention() == 1 && !StringUtils3.isEmpty(list.getData().getMsg())
                            && getHostFragment(DynamicNoteFragment.this) == null) {
                        getTipTextView(DynamicNoteFragment.this).setText(list.getData().getMsg());
                        getTipView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                        getAdapter(DynamicNoteFragment.this).setRecommendVisible(true);
                    } else {
                        getTipView(DynamicNoteFragment.this).setVisibility(View.GONE);
                        getAdapter(DynamicNoteFragment.this).setRecommendVisible(false);
                    }
                }
                List<DynamicDataInfo> tempList = list.getData().getList();
                setCurrentPage(DynamicNoteFragment.this, cachePage);
                // appendNewData drops cached items whose topic id, note cid or resource url is
                // already listed.
                appendItems(DynamicNoteFragment.this, tempList);
                logDebug(new StringBuilder().append("-----loadLocalCache---------tempList==")
                        .append(tempList == null ? 0 : tempList.size()).toString());
                if (cachePage == 3) {
                    setCachedCount(DynamicNoteFragment.this, dataList.size());
                }
                TDynamicRecommendData<DynamicRecommend> recommendData = list.gettDynamicRecommendData();
                // Cached recommendations are kept only for feed 1 on page 1; they wait in
                // recommendList until saveScrollOffset merges them.
                if (recommendData != null && dynamicType == 1 && cachePage == 1 && recommendData.getData() != null) {
                    setRecommendData(DynamicNoteFragment.this, recommendData.getData());
                }
                getAdapter(DynamicNoteFragment.this).notifyDataSetChanged();
                // The cursor is taken from the cache, so the network request that follows asks for
                // the page after the cached one.
                indexUpdateTime = "" + list.getData().getIndex_updateTime();
                indexId = "" + list.getData().getIndex_Id();
                logDebug("-----loadLocalCache---------loadType==" + dynamicType + "----index_updateTime---" + indexUpdateTime
                        + "-------index_Id----" + indexId);
                // Feed 12 decides the end by counts. In the plain feed it ends when the rows reach
                // allCount; in search it ends when page reaches pageCount. Example: allCount 40
                // with 40 rows ends; 39 rows keeps load-more on.
                if (dynamicType == 12) {
                    if (getHostFragment(DynamicNoteFragment.this) == null) {
                        int allCount = list.getData().getAllCount();
                        if (dataList.size() >= allCount) {
                            getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, false);
                            getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, false);
                        } else {
                            getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, true);
                            getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, true);
                        }
                    } else if (list.getData().getPage() >= list.getData().getPageCount()) {
                        getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, false);
                        getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, false);
                    } else {
                        getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, true);
                        getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, true);
                    }
                } else if (indexUpdateTime.equals("-1")) {
                    // "-1" 表示没有更多数据
                    getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, false);
                    getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, false);
                } else {
                    getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, true);
                    getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, true);
                }
                if (!dataList.isEmpty() && shouldShowTopBar(DynamicNoteFragment.this)) {
                    getTopBarView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getTopBarView(DynamicNoteFragment.this).setVisibility(View.GONE);
                }
                finishLoading(DynamicNoteFragment.this);
                // Advances past the cached page, as dealData does for a network page.
                page = cachePage + 1;
            }
        }
    };

    public static final int DEFAULT_PAGE = 1;

    /**
     * 0x58 equals 88, so this is the same loader id as LOADER_ID_DYNAMIC.
     */
    public static final int LOADER_ID_NOTES = 0x58;
    //屏蔽管理
    public ContactManager2 shieldManager;
    public View bottomView;
    /**
     * Reload view (viewReload). It shows when a load fails with an empty list, and clicking it
     * calls loadFirstPage.
     */
    public View emptyView2;
    public TextView footerText;
    /**
     * Not the back-to-top button; that one is emptyImage.
     */
    public ImageView backTopImage;
    public View topView;
    public View middleView;
    public View tipView;
    public Button extraButton;
    public boolean hasInitialized;
    /**
     * Not read in this file; the selected group is stored through noticeList.
     */
    public NoteGroupDao dynamicTitleHelper;
    public DynamicItemHelper dynamicItemHelper;
    public int lastScrollY;
    // 分享个动态我的小组
    public String friendGroupKey = "shareDynamicFriendGroup";
    /**
     * Group id used when nothing is stored: restoreFriendGroup maps 0 to it, and initShareTarget
     * uses it as the preference default.
     */
    public int defaultGroupId = 21;
    /**
     * Local notebook store, used to resolve notebook names and to check whether a notebook is
     * operable.
     */
    public NoteBookDao dataLoader;
    /**
     * Random UUID made by each loadFirstPage call. getRequestTag returns it, and both observers
     * compare it with the tag of a result.
     */
    public String requestId;

    // 账号状态变化时重置并重新加载列表
    public AccountStateListener accountStateListener = new AccountStateAdapter() {
        @Override
        public void onLogin() {
            resetListState();
            refreshAll();
        }

        @Override
        public void onLogout() {
            resetListState();
            refreshAll();
        }

        @Override
        public void onLoginCanceled() {
        }
    };
    public String filterKeyword = "";
    public View anchorView;
    public View moreView;

    public View blankView;

    /**
     * Store of the selected note group per account, written by initShareTarget and
     * restoreFriendGroup.
     */
    public NoteGroupDao noticeList;

    public View illEdit;
    public View headerTextView2;

    /**
     * The back-to-top button (ivBackTop), shown by the scroll listener and hidden by scrollToTop.
     */
    public ImageView emptyImage;

    public String lastKeyword = "";

    /**
     * Started in onAttach and onPause and stopped in onResume; onAttach also clears its entries.
     */
    public LiveStatusManager dynamicAdapter;
    public ArrayList<DynamicDataInfo> dynamicDataList;
    public String pageTag = "";
    /**
     * Compared with 21 and 3 only to pick which forward or comment event is reported.
     */
    public int noteListType = 1;
    public NBSTraceUnit traceUnit;
    public View reloadView2;
    public TextView headerTextView;
    /**
     * The row inside the text header that shows the server's attention message.
     */
    public View errorView;
    public View editContainer;
    public String pendingKeyword = "";
    public int position = 0;
    public String defaultKeyword = "";
    public int itemCount;

    public static final int REQUEST_NOTE_CODE = 65320;
    public int scrollOffset;
    public String title;
    public int offset = 0;
    public int sourceType = 21;
    public String filterKey = "";

    /**
     * Static accessors below give the listeners and callbacks plain access to the fields; several
     * return a field whose name differs from the accessor, so read the body before use.
     */
    public static OffsetLinearLayoutManager getLayoutManager(DynamicNoteFragment fragment) {
        return fragment.layoutManager;
    }

    /**
     * The "my notes" header row starts this screen for a result (REQUEST_ADD_NOTE2).
     */
    private void openAddNote() {
        ActivityLauncher.startForResult(this, NoteListFragment.class, new Bundle(), REQUEST_ADD_NOTE2);
    }

    /**
     * Returns requestId, the tag of the latest loadFirstPage, not the requestTag field.
     */
    public static String getRequestTag(DynamicNoteFragment fragment) {
        return fragment.requestId;
    }

    /**
     * 刷新动态列表
     */
    private void refreshData() {
        if (dynamicType == 21
                || dynamicType == 1
                || dynamicType == 10
                || dynamicType == 3) {
            if (batchEditor == null) {
                if (dynamicType == 3) {
                    NoteGroup noteGroup = titleBar.getSelNoteGroup();
                    if (noteGroup != null) {
                        ContactManager2 shieldManager = ContactManager2.getInstance(activity);
                        // The group id must be numeric text, as Integer.parseInt requires.
                        if (shieldManager.getGroup(AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(noteGroup.getGroupId())) != null) {
                            saveCheckedNotes();
                        }
                    }
                } else {
                    saveCheckedNotes();
                }
            }

        }
        page = 1;
        loadedCount = 0;
        indexUpdateTime = "";
        indexId = "";
        recommendPage = 1;
        // Re-enables load-more before the reload, in case an earlier page had reached the end.
        recyclerView.loadMoreFinish(false, true);

        // 每次刷新在两种推荐类型之间切换
        if (recommendType == 200000001) {
            recommendType = 5;
        } else {
            recommendType = 200000001;
        }
        // Destroys the loader with id 88 so a later initLoader with that id starts a new load
        // instead of reusing the old one.
        loaderManager.destroyLoader(LOADER_ID_DYNAMIC);
        recommendList = null;
        logDebug("--------refreshData-----------");
        loadFirstPage();
    }

    public static String getAccountTag(DynamicNoteFragment fragment) {
        return fragment.accountTag;
    }

    /**
     * Looks at no more than the first 20 rows and collects the note cids whose local copy has
     * version 0 and an edit status other than 5 or 2. They are joined as "cid," pieces; example:
     * local notes A (version 0, status 1) and B (version 3) give "A,". An empty result leaves the
     * stored value unchanged.
     */
    private void saveCheckedNotes() {
        StringBuilder newNotes = new StringBuilder();

        if (!dataList.isEmpty()) {
            int maxVisible = Math.min(dataList.size(), 20);
            for (int i = 0; i < maxVisible; i++) {
                Parcelable listItem = dataList.get(i);
                if (listItem instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) listItem;
                    if (dynamicInfo.getType() == 2) {
                        String noteId = dynamicInfo.getNote().getCid();
                        if (!StringUtils3.isEmpty(noteId)) {
                            Note note = noteManager.getNote(noteId);
                            if (note != null
                                    && note.getVersion() == 0
                                    && note.getEditStatus() != 5
                                    && note.getEditStatus() != 2) {
                                newNotes.append(noteId).append(",");
                            }
                        }

                    }
                }
            }
        }

        String notesToSave = newNotes.toString();
        if (!StringUtils3.isEmpty(notesToSave)) {
            PreferenceUtils.putString(activity, LAST_INSERT_NOTE_KEY, notesToSave);
        }
    }

    public static TDynamicRecommendList getRecommendList(DynamicNoteFragment fragment) {
        return fragment.recommendList;
    }

    /**
     * The "my notes" header row shows only while something is selected; initView calls this with
     * an empty selection, so it starts hidden.
     */
    private void updateInsertView() {
        if (selectedItems.isEmpty()) {
            headerCommonView.setVisibility(View.GONE);
        } else {
            headerCommonView.setVisibility(View.VISIBLE);
        }
    }

    public static int getRecommendPageCount(DynamicNoteFragment fragment) {
        return fragment.recommendPageCount;
    }

    /**
     * Row taps pass a 500 ms fast-click check and an alive host. An item opens its detail (click
     * type 1), and a recommendation opens its target. A recommendation block returns before the
     * search bookkeeping: with a keyword, a ChatRefreshEvent is posted and the search host is told
     * the search finished.
     */
    private void setItemListeners() {
        adapter.setOnItemClickListener(new MultipleItemRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MultipleItemRvAdapter dialogHost, View view, int position) {
                if (!CommonUtils.isFastClick(500L) && !CommonUtils2.isActivityDestroyed(getHostActivity(DynamicNoteFragment.this))) {
                    Parcelable data = (Parcelable) dialogHost.getItem(position);
                    if (data == null) {
                        return;
                    }
                    if (data instanceof DynamicDataInfo) {
                        DynamicDataInfo dataInfo = (DynamicDataInfo) data;
                        handleItemActionStatic(DynamicNoteFragment.this, dataInfo, 1);
                    } else if (data instanceof DynamicRecommend) {
                        DynamicRecommend recommend = (DynamicRecommend) data;
                        applyRecommend(DynamicNoteFragment.this, recommend);
                    } else if (data instanceof DynamicRecommendList) {
                        return;
                    }
                    if (!StringUtils3.isEmpty(keyword)) {
                        EventBus.getDefault().post(new ChatRefreshEvent(getHostActivity(DynamicNoteFragment.this)));
                    }
                    if (getHostFragment(DynamicNoteFragment.this) != null) {
                        getHostFragment(DynamicNoteFragment.this).onSearchFinished();
                    }
                }
            }
        });

        // Long press consumes the event once past the fast-click check, even on rows other than
        // topics and notes, which get no popup.
        adapter.setOnItemLongClickListener(new MultipleItemRvAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(MultipleItemRvAdapter dialogHost, View view, int position) {
                if (CommonUtils.isFastClick(500L) || CommonUtils2.isActivityDestroyed(getHostActivity(DynamicNoteFragment.this))) {
                    return false;
                }
                Parcelable data = (Parcelable) dialogHost.getItem(position);
                if (data != null && data instanceof DynamicDataInfo) {
                    DynamicDataInfo bean = (DynamicDataInfo) data;

                    int type = bean.getType();

                    if (type == 1 || type == 2) { // 1 为话题， 2 为笔记
                        showPopupWithPosition(DynamicNoteFragment.this, bean, view, type);
                    }
                }
                return true;
            }
        });

    }

    /**
     * The account changed: the rows, the selection and the paging of the previous account go.
     */
    private void resetListState() {
        if (dataList != null) {
            dataList.clear();
        }
        selectedItems.clear();
        // Cleared so the next loadFirstPage reads the local cache of the new account before the
        // network.
        hasLoaded = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the feed of the current account again, in the group it picked last.
     */
    private void refreshAll() {
        // The adapter exists only after onCreateView; an account change before that has nothing to
        // reload.
        if (adapter == null) {
            return;
        }
        // The group of the account is selected without a load of its own (the first selection
        // is skipped), then the feed loads once.
        if (batchEditor == null && !isBatchEdit) {
            isFirstLoad = true;
            restoreFriendGroup();
        }
        reloadFromStart();
    }

    /**
     * The next page: page already points at it, and the feed cursor (indexUpdateTime, indexId)
     * continues from the last one.
     */
    private void loadMoreData() {
        loadData(page, requestId);
    }

    /**
     * The words the search keyword was split into, kept for highlighting.
     */
    public static void setPendingCids(DynamicNoteFragment fragment, List<String> words) {
        fragment.noteIdList = words;
    }

    /**
     * A loaded page goes into the list: the first page replaces the rows shown (a refresh keeps
     * them until then), later pages are appended without the rows already there.
     */
    public static void saveNotes(DynamicNoteFragment fragment, List<DynamicDataInfo> items) {
        // Null means nothing to apply; the rows stay as they are.
        if (items == null) {
            return;
        }
        // Decided by the field page, which the reset methods set to 1 and dealData advances only
        // after this call.
        if (fragment.page == DEFAULT_PAGE) {
            fragment.dataList.clear();
            fragment.dataList.addAll(items);
        } else {
            fragment.appendNewData(items);
        }
    }

    /**
     * A notebook that is not stored here (another user's) opens as its shared note list.
     */
    public static void openRemoteNoteBook(DynamicNoteFragment fragment, DynamicDataInfo info) {
        NoteInfo note = info.getNote();
        if (note == null) {
            return;
        }
        fragment.openShareNoteList(note.getNotebookCid(), note.getNotebookName(), note.getCid());
    }

    /**
     * Opens the default notebook for new notes, or the root list when none is set.
     */
    public static void openDefaultNoteBook(DynamicNoteFragment fragment) {
        String cid = DefaultNoteBookProvider.getDefaultNoteBookId(fragment.activity, 1);
        // The id "-1" stands for no notebook, so the root list opens with a null cid.
        NoteListFragment.openNoteBook(fragment.activity, "-1".equals(cid) ? null : cid);
    }

    public static void openDynamicContent(DynamicNoteFragment fragment, DynamicDataInfo info) {
        // Click type 1 opens the item itself.
        fragment.openDetail(info, 1);
    }

    /**
     * Opens the item on its comments (click type 2), reporting the comment for the own and the
     * special-follow feed.
     */
    public static void commentDynamic(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.shareDynamic(info);
    }

    /**
     * Topics and notes go to the matching togglePraise overload; other types and missing payloads
     * are ignored.
     */
    public static void praiseDynamic(DynamicNoteFragment fragment, DynamicDataInfo info) {
        if (info.getType() == 1 && info.getTopic() != null) {
            fragment.togglePraise(info.getTopic());
        } else if (info.getType() == 2 && info.getNote() != null) {
            fragment.togglePraise(info.getNote());
        }
    }

    /**
     * The select-all button of the title bar tells whether a tap selects all rows or none.
     */
    public static void updateSelectionViews(DynamicNoteFragment fragment) {
        if (fragment.titleBar != null) {
            fragment.titleBar.selectAllView.setText(fragment.isSelectAll ? "取消全选" : "全选");
        }
    }

    private void viewDynamic(DynamicDataInfo info) {
        // Click type 1, the same as a plain row tap.
        openDetail(info, 1);
    }

    /**
     * Opens the item itself, or (open false) at its last comment.
     */
    private void openDynamic(DynamicDataInfo info, boolean open) {
        openDetail(info, open ? 1 : 3);
    }

    /**
     * The contacts of the account, where special-follow (top) persons are kept.
     */
    public static ContactManager2 getNoteModel(DynamicNoteFragment fragment) {
        return ContactManager2.getInstance(fragment.activity);
    }

    /**
     * "Don't show": a topic hides its group's posts from the feed, a note hides its creator's.
     */
    private void dispatchItemClick2(DynamicDataInfo info) {
        if (info.getType() == 1) {
            hideDynamic(info);
        } else if (info.getType() == 2 && info.getNote() != null) {
            loadSearchResult(info, info.getNote().getCreaterPuid(), 2);
        }
    }

    /**
     * Opens where an item comes from: the group of a topic, the notebook of a note.
     */
    private void openSourceContainer(DynamicDataInfo info) {
        if (info.getType() == 1) {
            openGroupHome(info, true);
        } else if (info.getType() == 2) {
            openRemoteNoteBook(this, info);
        }
    }

    /**
     * Opens the profile of the user who posted the item.
     */
    private void openCreatorProfile(DynamicDataInfo info) {
        if (info.getType() == 1 && info.getTopic() != null) {
            openUserHome(info.getTopic().getCreate_puid(), true);
        } else if (info.getType() == 2 && info.getNote() != null) {
            openUserHome(info.getNote().getCreaterPuid(), true);
        }
    }

    /**
     * Opens an own note of the feed in the editor.
     */
    private void editDynamic(DynamicDataInfo info) {
        NoteInfo note = info.getNote();
        // Only note items can be edited; topics and other types are ignored.
        if (info.getType() != 2 || note == null) {
            return;
        }
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("editMode", true);
        // The note is opened by its cid (noteId) in edit mode.
        intent.putExtra("editPos", -1);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
        startActivity(intent);
    }

    /**
     * The long-press menu of a row.
     */
    private void showItemMenu(DynamicDataInfo info, View view, int position) {
        // The position argument is not used; the popup is built from the item and its type.
        showItemPopup(info, view, info.getType());
    }

    /**
     * What the rows report (praise, comment, forward, hide, delete, open notebook/group/source...)
     * goes to the fragment's own actions.
     */
    public BaseDynamicHandler friendCallback = new BaseDynamicHandler() {
        @Override
        public void onPraise(DynamicDataInfo dynamicInfo) {
            praiseDynamic(DynamicNoteFragment.this, dynamicInfo);
        }

        @Override
        public void onFollow(DynamicDataInfo dynamicInfo) {
            // A note's creator becomes a special-follow (top) contact.
            if (dynamicInfo.getType() == 2) {
                setSpecialFocus(dynamicInfo.getCreateId(), true);
            }
        }

        @Override
        public void onForward(DynamicDataInfo dynamicInfo) {
            forwardDynamicToCircle(dynamicInfo);
        }

        @Override
        public void onReply(DynamicDataInfo dynamicInfo) {
            shareDynamic(dynamicInfo);
        }

        @Override
        public void onHide(DynamicDataInfo dynamicInfo) {
            dispatchItemClick2(dynamicInfo);
        }

        @Override
        public void onDelete(DynamicDataInfo dynamicInfo) {
            // setTopStatus asks for confirmation first and then deletes the topic or the note.
            setTopStatus(dynamicInfo);
        }

        @Override
        public void onRequestFriend(DynamicDataInfo dynamicInfo) {
            // openOwnerProfile opens the friend check screen with isFriend true, which passes
            // false to ValidateFriendActivity.
            openOwnerProfile(dynamicInfo, true);
        }

        @Override
        public void onViewAttached(DynamicDataInfo dynamicInfo, View itemView) {
        }

        @Override
        public void onOpenNotebook(DynamicDataInfo dynamicInfo) {
            // Uses the same notebook rule as the row listener: default, local or shared list.
            itemListener.onOpenNoteBook(dynamicInfo);
        }

        @Override
        public void onOpenCircle(DynamicDataInfo dynamicInfo) {
            openGroupHome(dynamicInfo, true);
        }

        @Override
        public void onOpenSource(DynamicDataInfo dynamicInfo) {
            openSourceContainer(dynamicInfo);
        }

        @Override
        public void onOpenLastReply(DynamicDataInfo dynamicInfo) {
            // Click type 3 opens at the last reply and does nothing when there is none.
            openDetail(dynamicInfo, 3);
        }

        @Override
        public void onOpenShareNoteList(String notebookCid, String notebookName) {
            openShareNoteList(notebookCid, notebookName, "");
        }

        @Override
        public void onPraiseNote(NoteInfo note) {
            togglePraise(note);
        }
    };

    /**
     * The number of pages shown (the last page loaded); a TimeChangeEvent with another count
     * reloads a search.
     */
    private void loadInsertedNotes(int page) {
        pageCount = page;
    }

    /**
     * The drafts offered by the prompt are no longer marked as left by a normal save, so the
     * prompt offers them once.
     */
    private void saveNotesLocally(final List<Note> drafts) {
        // Runs on the shared executor, off the main thread; the draft list is captured from the
        // caller.
        BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                NoteDraftDao dao = NoteDraftDao.getInstance(activity);
                for (Note draft : drafts) {
                    dao.updateNormalSave(0, draft.getCid());
                }
            }
        });
    }

    public static void doRefreshListState(DynamicNoteFragment fragment) {
        // Shows or hides the empty text and re-checks the footer.
        fragment.refreshEmptyState();
    }

    /**
     * Each selected note or topic becomes an attachment, and items the converter returns null for
     * are skipped. The whole list is forwarded with source type 2 and the current feed type; an
     * empty selection still forwards an empty list.
     */
    private void shareSelectedAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (DynamicDataInfo item : selectedItems) {
            if (item.getType() == 2 && item.getNote() != null) {
                Attachment att = AttachmentConverter.fromNote(activity, item.getNote());
                if (att != null) {
                    attachments.add(att);
                }
            } else if (item.getType() == 1 && item.getTopic() != null) {
                Attachment att = AttachmentConverter.fromTopic(item.getTopic());
                if (att != null) {
                    attachments.add(att);
                }
            }
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        AttachmentConverter.forward(activity, 1, sourceData, attachments, 0, dynamicType);
    }

    public static DynamicSwipeRecyclerView getRecyclerView(DynamicNoteFragment fragment) {
        return fragment.recyclerView;
    }

    public static LoadMoreFooter getLoadMoreFooter(DynamicNoteFragment fragment) {
        return fragment.loadMoreFooter;
    }

    public static Activity getHostActivity(DynamicNoteFragment fragment) {
        return fragment.activity;
    }

    /**
     * Same value as getHostActivity.
     */
    public static Activity getActivity37(DynamicNoteFragment fragment) {
        return fragment.activity;
    }

    /**
     * The search screen this list serves (its SearchCallback), or null for the plain feed.
     */
    public static SearchCallback getBatchEditor(DynamicNoteFragment fragment) {
        return fragment.batchEditor;
    }

    public static SearchCallback getHostFragment(DynamicNoteFragment fragment) {
        // Same field as getBatchEditor; non-null means the list serves a search screen.
        return fragment.batchEditor;
    }

    public static DynamicRecyclerAdapter getAdapter(DynamicNoteFragment fragment) {
        return fragment.adapter;
    }

    public static DynamicRecyclerAdapter getNoteManager(DynamicNoteFragment fragment) {
        // Returns the list adapter, not a note store.
        return fragment.adapter;
    }

    public static ArrayList<DynamicDataInfo> getSelectedList(DynamicNoteFragment fragment) {
        return fragment.selectedItems;
    }

    public static DynamicListTitleBar getTitleBar(DynamicNoteFragment fragment) {
        return fragment.titleBar;
    }

    public static Callback2 getCallback(DynamicNoteFragment fragment) {
        return fragment.callback;
    }

    public static View getEmptyView(DynamicNoteFragment fragment) {
        return fragment.emptyView;
    }

    public static View getEmptyListView(DynamicNoteFragment fragment) {
        // The reload view (viewReload), not the empty text.
        return fragment.emptyView2;
    }

    public static TextView getEmptyText(DynamicNoteFragment fragment) {
        return fragment.emptyText;
    }

    /**
     * The back-to-top button.
     */
    public static ImageView getEmptyImage(DynamicNoteFragment fragment) {
        return fragment.emptyImage;
    }

    /**
     * The row of the text header that shows the server's message (attention tip).
     */
    public static View getTipView(DynamicNoteFragment fragment) {
        return fragment.errorView;
    }

    public static TextView getTipTextView(DynamicNoteFragment fragment) {
        return fragment.headerTextView;
    }

    public static TextView getSubtitleText(DynamicNoteFragment fragment) {
        // Same TextView as getTipTextView.
        return fragment.headerTextView;
    }

    /**
     * The header with the camera and voice buttons, shown above a non-empty list.
     */
    public static View getTopBarView(DynamicNoteFragment fragment) {
        return fragment.headerCommonView;
    }

    public static View getHeaderView(DynamicNoteFragment fragment) {
        // The whole text header view that holds the tip row.
        return fragment.headerTextView2;
    }

    public static View getBottomView(DynamicNoteFragment fragment) {
        return fragment.bottomView;
    }

    public static int getScrollPosition(DynamicNoteFragment fragment) {
        return fragment.scrollPosition;
    }

    public static int getScrollOffset(DynamicNoteFragment fragment) {
        // The saved offset (lastScrollY) of the first visible row.
        return fragment.lastScrollY;
    }

    /**
     * The screen height in pixels (kept in listCount).
     */
    public static int getTotal(DynamicNoteFragment fragment) {
        return fragment.listCount;
    }

    /**
     * Rows after which the back-to-top button shows: one page.
     */
    public static int getBackTopThreshold(DynamicNoteFragment fragment) {
        return DEFAULT_PAGE_SIZE;
    }

    public static boolean isManualRefresh(DynamicNoteFragment fragment) {
        // Reads isRefreshing, set only by a manual pull.
        return fragment.isRefreshing;
    }

    public static boolean isLoadingMore(DynamicNoteFragment fragment) {
        return fragment.isLoadingMore;
    }

    public static void setLoading(DynamicNoteFragment fragment, boolean loading) {
        // Writes isLoadingMore, the flag that decides whether bottomView shows.
        fragment.isLoadingMore = loading;
    }

    /**
     * All rows of the list are selected.
     */
    public static boolean isAllSelected(DynamicNoteFragment fragment) {
        int count = 0;
        for (Parcelable item : fragment.dataList) {
            if (item instanceof DynamicDataInfo) {
                count++;
            }
        }
        // count > 0 keeps an empty list from being all selected; >= also accepts a selection that
        // holds items no longer listed. Example: 4 item rows plus one recommendation block give
        // count 4, so 4 selected items mean all.
        return count > 0 && fragment.selectedItems.size() >= count;
    }

    public static void setAllSelected(DynamicNoteFragment fragment, boolean allSelected) {
        fragment.isSelectAll = allSelected;
    }

    public static void setCurrentPage(DynamicNoteFragment fragment, int page) {
        fragment.page = page;
    }

    public static void setCachedCount(DynamicNoteFragment fragment, int count) {
        // Writes loadedCount.
        fragment.loadedCount = count;
    }

    public static void setOffset(DynamicNoteFragment fragment, int offset) {
        // Writes offset.
        fragment.offset = offset;
    }

    public static void setRecommendData(DynamicNoteFragment fragment, TDynamicRecommendList<DynamicRecommend> data) {
        fragment.recommendList = data;
    }

    /**
     * The header above the list is shown only in the plain feed, not in search or batch edit.
     */
    public static boolean shouldShowTopBar(DynamicNoteFragment fragment) {
        return fragment.batchEditor == null && !fragment.isBatchEdit;
    }

    /**
     * The refresh (or the load) has ended: the pull-to-refresh header closes.
     */
    public static void finishLoading(DynamicNoteFragment fragment) {
        fragment.isRefreshing = false;
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.finishRefresh();
        }
    }

    public static void onPullRefresh(DynamicNoteFragment fragment) {
        // Marked before the reload, so a failure of this load is shown as a toast.
        fragment.isRefreshing = true;
        fragment.resetList();
    }

    public static void refreshEmptyStateCheck(DynamicNoteFragment fragment) {
        // Only re-checks the load-more footer.
        fragment.updateFooterState();
    }

    public static void refreshEmptyStateStatic(DynamicNoteFragment fragment) {
        fragment.refreshEmptyState();
    }

    public static void refreshAfterScroll(DynamicNoteFragment fragment) {
        // Rebuilds the load-more footer (restoreScrollState).
        fragment.restoreScrollState();
    }

    public static void loadNoteListStatic(DynamicNoteFragment fragment) {
        // Reloads with the current cursor state, as loadFirstPage does.
        fragment.loadFirstPage();
    }

    public static void scrollToTopStatic(DynamicNoteFragment fragment) {
        fragment.scrollToTop();
    }

    public static void applyNoteBookFilterStatic(DynamicNoteFragment fragment, String emptyText) {
        fragment.applyNoteBookFilter(emptyText);
    }

    public static void appendItems(DynamicNoteFragment fragment, List<DynamicDataInfo> items) {
        fragment.appendNewData(items);
    }

    public static void handleDataResult(DynamicNoteFragment fragment, TDataDynamicList<DynamicDataInfo> result, int page) {
        fragment.dealData(result, page);
    }

    public static void handleItemActionStatic(DynamicNoteFragment fragment, DynamicDataInfo info, int clickType) {
        fragment.openDetail(info, clickType);
    }

    public static void applyRecommend(DynamicNoteFragment fragment, DynamicRecommend recommend) {
        fragment.openRecommend(recommend);
    }

    public static void showPopupWithPosition(DynamicNoteFragment fragment, DynamicDataInfo info, View view, int type) {
        fragment.showItemPopup(info, view, type);
    }

    public static void showMoreMenu(DynamicNoteFragment fragment, DynamicDataInfo info, View view) {
        fragment.showMorePopup(info, view);
    }

    public static void startBatchEditStatic(DynamicNoteFragment fragment) {
        fragment.openBatchEditActivity();
    }

    public static void callDeleteSelectedNotes(DynamicNoteFragment fragment) {
        fragment.deleteSelectedNotes();
    }

    public static SmartRefreshLayout getRefreshLayout(DynamicNoteFragment fragment) {
        return fragment.refreshLayout;
    }

    private void scrollToTop() {
        // Only recyclerView is null-checked. refreshLayout and emptyImage are assumed to exist
        // whenever it does.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            // Starts a refresh as if the list were pulled; the refresh listener then calls
            // onPullRefresh, which reloads the first page.
            refreshLayout.autoRefresh(0, 0, 0.75F);
            emptyImage.setVisibility(View.GONE);
        }
    }

    private void checkActivityAlive() {
        if (isAdded() && CommonUtils2.isActivityDestroyed(activity)) {
        }
    }

    private void startNoteLaunch() {
        if (batchEditor == null) {
            // Only the plain feed starts the note launch manager.
            NoteLaunchManager.getInstance().start(activity);
        }
    }

    /**
     * Hides the keyboard, then opens the camera with at most 9 images and compressed video. While
     * a voice call is active, the config carries status 257 and a message. The capture returns to
     * onActivityResult under REQUEST_CODE.
     */
    private void openCameraCapture() {
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());

        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(9);
        builder.withVideoNeedCompress(true);
        if (ServiceHub.getContactsHelper().isInCall()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        builder.withCaptureType(2);
        builder.withShowMode(65282);
        JCameraActivity.startFromFragment(this, builder.build(), REQUEST_CODE);
    }

    // 选中项中是否有非本人创建的话题或笔记
    private boolean hasNonOwnedSelection() {
        // Compares each creator puid with the current account and stops at the first foreign item;
        // an empty selection gives false.
        for (DynamicDataInfo item : selectedItems) {
            if (item.getType() == 1) {
                if (item.getTopic() != null
                        && !StringUtils3.isEqual(item.getTopic().getCreate_puid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    return true;
                }
            } else if (item.getType() == 2 && item.getNote() != null
                    && !StringUtils3.isEqual(item.getNote().getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only notes of the selection are passed on; topics are left out.
     */
    private void collectSelectedNotes() {
        ArrayList<Note> noteList = new ArrayList<>();
        for (DynamicDataInfo item : selectedItems) {
            if (item.getType() == 2 && item.getNote() != null) {
                noteList.add(item.getNote());
            }
        }
        SubjectLauncher.startSubjectForNotes(activity, null, noteList);
    }

    // 删除选中的笔记
    private void deleteSelectedNotes() {
        // 校验选择的笔记中是否存在非自己创建笔记
        // 快速失败验证
        if (hasNonOwnedSelection()) {
            // The whole deletion is refused when any selected item belongs to someone else;
            // nothing is shown to the user.
            return;
        }
        for (DynamicDataInfo item : selectedItems) {
            if (item.getType() == 2 && item.getNote() != null) {
                // The deleted state is stored locally first, so the sync triggered below can pick
                // it up.
                noteManager.saveEditStatus(item.getNote());
                dataList.remove(item);
                adapter.notifyDataSetChanged();
                // onNoteDel of this fragment receives the event too, but the row is already gone,
                // so it only refreshes the views.
                EventBus.getDefault().post(new NoteChangeEvent(item.getNote()));
            }
        }
        // Starts the 7000 ms window in which refreshNoteList ignores refresh events, so the server
        // cannot restore a row the sync has not removed yet.
        lastRefreshTime = System.currentTimeMillis();
        refreshEmptyState();
        NoteManager.getInstance(activity).syncIfLoggedIn();
    }

    /**
     * Deletes one note of the feed, as deleteSelectedNotes does for the selection: its deleted
     * state is stored for the sync, the row goes and a NoteChangeEvent is posted. Topics are
     * deleted through their own request (setTopStatus).
     */
    private void deleteDynamic(DynamicDataInfo item) {
        // Only notes are deleted locally; other items return without change.
        if (item == null || item.getType() != 2 || item.getNote() == null) {
            return;
        }
        noteManager.saveEditStatus(item.getNote());
        dataList.remove(item);
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new NoteChangeEvent(item.getNote()));
        lastRefreshTime = System.currentTimeMillis();
        refreshEmptyState();
        NoteManager.getInstance(activity).syncIfLoggedIn();
    }

    /**
     * Asks first, then deletes the topic or note.
     */
    public static void deleteDynamic(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.setTopStatus(info);
    }

    private void handleItemAction(DynamicDataInfo data, int clickType) {
        openDetail(data, clickType);
    }

    public static Handler getHandler(DynamicNoteFragment fragment) {
        return fragment.handler;
    }

    private void openMoveFolder() {
        // 校验选择的笔记中是否存在非自己创建笔记
        // 快速失败验证
        if (hasNonOwnedSelection()) {
            // Refused as a whole when a selected item belongs to someone else.
            return;
        }
        ArrayList<Note> noteList = new ArrayList<>();
        for (DynamicDataInfo item : selectedItems) {
            if (item.getType() == 2 && item.getNote() != null) {
                // The picker gets slim Note copies with just the cid and the notebook cid.
                Note note = new Note();
                note.setCid(item.getNote().getCid());
                note.setNotebookCid(item.getNote().getNotebookCid());
                noteList.add(note);
            }
        }
        Bundle bd = new Bundle();
        bd.putParcelableArrayList("selNoteList", noteList);
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("args", bd);
        // The rows change when a NotesMovedEvent reaches onMoveNote.
        startActivityForResult(intent, 662);
    }

    /**
     * Moves one note of the feed to another notebook, through the folder picker as for the
     * selection (openMoveFolder).
     */
    private void moveNote(DynamicDataInfo item) {
        if (item == null || item.getType() != 2 || item.getNote() == null) {
            return;
        }
        Note note = new Note();
        note.setCid(item.getNote().getCid());
        note.setNotebookCid(item.getNote().getNotebookCid());
        ArrayList<Note> noteList = new ArrayList<>();
        noteList.add(note);
        Bundle bd = new Bundle();
        bd.putParcelableArrayList("selNoteList", noteList);
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("args", bd);
        startActivityForResult(intent, 662);
    }

    /**
     * Opens a note the row shows (its NoteInfo) as the feed opens note items.
     */
    public static void openNoteInfo(DynamicNoteFragment fragment, NoteInfo info) {
        if (info == null) {
            return;
        }
        // Wrapped as an item of type 2 so openDetail takes its note branch.
        DynamicDataInfo item = new DynamicDataInfo();
        item.setType(2);
        item.setNote(info);
        fragment.openDetail(item, 1);
    }

    public static void forwardDynamic(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.forwardDynamicToCircle(info);
    }

    /**
     * Opens the profile of the user with this puid.
     */
    public static void openUserProfile(DynamicNoteFragment fragment, String puid, String uid, String name) {
        // Only the puid is used; uid and name are ignored.
        fragment.openUserHome(puid, true);
    }

    /**
     * Loads a topic of the list again (after it changed elsewhere) and puts the new item in its
     * place (TopicRefreshLoader, loader 19).
     */
    private void loadUrlData(String topicId, String uuid) {
        // Destroys loader 19 first; initLoader with an existing id would reuse the old loader and
        // not send a new request.
        loaderManager.destroyLoader(19);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getTopicDynamicUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId, uuid));
        loaderManager.initLoader(19, args, new TopicRefreshLoader(topicId));
    }

    private void openBatchEditActivity() {
        // A search host is told to reset its data instead; no batch-edit screen opens.
        if (batchEditor != null) {
            if (callback != null) {
                callback.onDataReset();
            }
            return;
        }

        // Passes the full paging state (feed type, group, page, cursor and recommendation paging),
        // so the batch-edit copy continues loading where the feed stopped.
        Intent intent = new Intent(activity, ShareDynamicBatchEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBatchEdit", true);
        // 分享动态类型
        bundle.putInt("shareDynamicType", this.dynamicType);
        // 分享动态二级类型
        bundle.putString(friendGroupKey, this.friendGroup);
        // 笔记页数
        bundle.putInt("page", this.page);
        bundle.putString("index_Id", this.indexId);
        bundle.putString("index_updateTime", this.indexUpdateTime);
        //推荐页数
        bundle.putInt("recommendPage", this.recommendPage);
        bundle.putInt("recommendType", this.recommendType);
        bundle.putInt("recommendPageCount", this.recommendPageCount);

        // The first visible position and the top of its view are sent so both screens show the
        // same rows at the same height.
        int scrollPosition = layoutManager.findFirstVisibleItemPosition();
        View itemView = layoutManager.findViewByPosition(scrollPosition);
        int offsetY = 0;
        if (itemView != null) {
            offsetY = itemView.getTop();
        }
        Logger2.getLogger().info("offsetY", "offsetY====" + offsetY + "-----vSearch.getHeight()===" + searchBar.getHeight() + "-----vItemMyNote.getHeight()====" + headerCommonView.getHeight());

        // The rows travel through the view model's shared cache, not through the bundle; it is
        // cleared first so no rows from an earlier copy remain.
        DynamicNoteViewModel.getCachedParcels().clear();
        DynamicNoteViewModel.getCachedParcels().addAll(dataList);
        bundle.putInt("scrollPosition", scrollPosition);
        bundle.putInt("offsetY", offsetY);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_LOAD_MORE);
    }

    public void openWebAppViewer() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.noteLiveUrl(activity, 2);
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);

        // The web viewer returns with code 65320; onActivityResult turns its attachment list into
        // a new note with action "live".
        startActivityForResult(intent, 65320);
    }

    /**
     * Builds the same scroll bundle as openBatchEditActivity and refills the shared row cache,
     * without starting a screen.
     */
    public Bundle buildScrollBundle() {

        Bundle bundle = new Bundle();
        int scrollPosition = layoutManager.findFirstVisibleItemPosition();
        View itemView = layoutManager.findViewByPosition(scrollPosition);
        int offsetY = 0;
        if (itemView != null) {
            offsetY = itemView.getTop();
        }
        DynamicNoteViewModel.getCachedParcels().clear();
        DynamicNoteViewModel.getCachedParcels().addAll(dataList);
        bundle.putInt("scrollPosition", scrollPosition);
        bundle.putInt("offsetY", offsetY);
        return bundle;
    }

    public List<String> getNoteIdList() {
        return noteIdList;
    }

    @Subscribe
    public void hideOtherNoteList(UserAttentionEvent userAttentionEvent) {
        // Removes the notes of the user in the event, matched by uid or puid. The loop runs
        // backward so a removal does not shift rows not yet visited.
        String uid = userAttentionEvent.getUid();
        String puid = userAttentionEvent.getPuid();
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Object object = dataList.get(i);
            if (!(object instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo info = (DynamicDataInfo) object;
            if (info.getType() == 2 && info.getNote() != null) {
                NoteInfo note = info.getNote();
                if (StringUtils3.isEqual(note.getCreaterId(), uid) || StringUtils3.isEqual(note.getCreaterPuid(), puid)) {
                    dataList.remove(object);
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    /**
     * Chooses dynamicType and friendGroup. The plain feed takes them from the title bar selection,
     * which must exist, and stores that group for the current account. A search host reads them
     * from its arguments and, when there are none, from the preferences with group id 21 as
     * default. The batch-edit copy keeps what initView restored.
     */
    public void initShareTarget() {
        if (isBatchEdit) {
            return;
        }
        int dynamicType = -1;
        if (batchEditor == null) {
            NoteGroup group = titleBar.getSelNoteGroup();
            dynamicType = group.getId();
            this.friendGroup = group.getGroupId();
            group.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            noticeList.saveGroup(group);
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                dynamicType = bundle.getInt("shareDynamicType", -1);
                this.friendGroup = bundle.getString(this.friendGroupKey, null);
            }
            if (dynamicType == -1) {
                dynamicType = PreferenceUtils.getInt(activity, CHECK_POS_KEY, defaultGroupId);
                this.friendGroup = PreferenceUtils.getString(activity, CHECK_FRIEND_GROUP_KEY, "");
            }
        }
        this.dynamicType = dynamicType;
    }

    /**
     * Replaces the load-more footer with a new one and wires auto load-more to this fragment.
     * dealData calls it after each plain-feed page, so the footer is rebuilt per page, hidden
     * until updateFooterState shows it.
     */
    private void restoreScrollState() {
        if (loadMoreFooter != null) {
            recyclerView.removeFooterView(loadMoreFooter);
        }
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);

        loadMoreFooter.setListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.hideFootView();
    }

    private void saveScrollOffset() {
        // Merges a pending recommendation block only once both a page and the recommendation are
        // in; clearing recommendList afterwards keeps it from being merged twice.
        if (isLocalCacheShown && hasMore && recommendList != null) {
            mergeRecommendList(recommendList);
            adapter.notifyDataSetChanged();
            recommendList = null;
        }
    }

    /**
     * Applies the current theme colors to the background, list, titles, search bar and title bar;
     * onRefreshRequested calls it again when the theme changes.
     */
    private void applyThemeColors() {
        rootView.setBackgroundResource(ActivityResumeRegistry.getBackgroundResource(activity,
                com.elnoren.mobile.R.color.background));
        recyclerView.setBackgroundResource(ActivityResumeRegistry.getBackgroundResource(activity,
                com.elnoren.mobile.R.color.background));
        titleText.setTextColor(ActivityResumeRegistry.getTextColor(activity,
                com.elnoren.mobile.R.color.CommentTextColor));
        titleBar.titleView.setTextColor(ActivityResumeRegistry.getTextColor(activity,
                com.elnoren.mobile.R.color.CommentTextColor));

        searchBar.applyTheme(ActivityResumeRegistry.getThemeStyle());
        titleBar.setTitleBackgroundColor(ActivityResumeRegistry.getBackgroundResource(
                activity, com.gartetor.R.drawable.top_toolbar_bg));

    }

    /**
     * Offers the first draft left by a normal save. The old dialog is closed first so only one
     * prompt shows. With no drafts nothing is shown.
     */
    private void showDraftDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        final List<Note> drafts = NoteDraftDao.getInstance(activity).listNormalSaved();
        if (drafts == null || drafts.isEmpty()) {
            return;
        }
        loadingDialog = new CustomerDialog(activity);
        loadingDialog.setMessage("你有一篇未完成的笔记已保存至草稿箱，是否继续编辑？");
        loadingDialog.setCancelButton("暂不编辑", null)
                .setOkButton("继续编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fragment may be gone by the time the button is tapped.
                        if (!isAdded()) return;
                        Intent intent = new Intent(activity, CreateNoteActivity.class);
                        intent.putExtra("editMode", true);
                        intent.putExtra("editPos", -1);
                        intent.putExtra("noteId", drafts.get(0).getCid());
                        intent.putExtra("isSaveDraft", true);
                        intent.putExtra("isShowSaveDraftPmt", true);
                        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
                        // Feed 3 starts the editor from the activity with showNoteDetail set.
                        if (dynamicType == 3) {
                            intent.putExtra("showNoteDetail", true);
                            activity.startActivity(intent);
                        } else {
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }
                });
        loadingDialog.show();
        // Marked right after the prompt shows, so these drafts are not offered again.
        saveNotesLocally(drafts);
    }

    // 同步草稿后提示继续编辑
    private void loadNoteGroupList() {
        // A failed draft sync shows no prompt.
        DraftSyncManager.getInstance(activity).syncDrafts(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void unused) {
                showDraftDialog();
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    private void loadFirstPage() {
        // A new tag is made even when the method returns early, so any result still in flight
        // becomes stale.
        requestId = UUID.randomUUID().toString();
        // A search host loads nothing until a keyword is set.
        if (StringUtils3.isEmpty(keyword) && batchEditor != null) {
            return;
        }
        initShareTarget();
        adapter.setUrl(dynamicType + "");
        // Guests get the feed type and adapter url but no request.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (dataList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        emptyView2.setVisibility(View.GONE);
        // The cache read comes first. Its callback fetches recommendations for the first page of
        // feeds 1 and 12 in the plain feed without a keyword, and then the network page with the
        // same tag.
        loadLocalCache(dynamicType, friendGroup, page, requestId, new ConfirmCallback() {
            @Override
            public void operate() {
                Logger2.getLogger().info("DynamicNote", "------observer------operate()-----page=" + page);
                // 第一页且非分享动态时加载推荐笔记
                if (page == 1 && StringUtils3.isEmpty(keyword) && batchEditor == null) {
                    if (dynamicType == 1 || dynamicType == 12) {
                        loadRecommendNotes();
                    }
                }
                loadData(page, requestId);
            }
        });
    }

    private void loadRecommendNotes() {
        // Each request gets its own tag, so only the latest response is used.
        accountTag = UUID.randomUUID().toString();
        // Asks for 100 items on recommendPage of recommendType; the other values are fixed request
        // parameters.
        PostRequests.fetchRecommend(activity, "", "",
                100, recommendPage, "", 320, recommendType + "", "", "", accountTag,
                new PostRequests.ResultCallback<TDynamicRecommendData<DynamicRecommend>>() {

                    @Override
                    public void onSuccess(@Nullable TDynamicRecommendData<DynamicRecommend> event, String returnAccountTag, int status) {
                        if (!StringUtils3.isEqual(accountTag, returnAccountTag)) {
                            return;
                        }
                        if (event == null || CommonUtils2.isActivityDestroyed(activity)) {
                            return;
                        }
                        hasMore = true;

                        if (event != null) {
                            if (event.getResult() == 1 && event.getData() != null) {
                                Gson gson = GsonProvider.getGson();
                                String json = gson instanceof Gson
                                        ? NBSGsonInstrumentation.toJson(gson, event)
                                        : gson.toJson(event);
                                // The JSON is cached per account only when the response has
                                // entries and LOADER_ID is not -1.
                                if (LOADER_ID != -1 && event.getData().getList() != null && !event.getData().getList().isEmpty()) {
                                    if (!StringUtils3.isEmpty(RECOMMEND_GROUP_ID_KEY) && !StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getPuid()) && !StringUtils3.isEmpty(json)) {
                                        DynamicListLoader.getInstance(activity).cacheDynamic(LOADER_ID, RECOMMEND_GROUP_ID_KEY, 1, AccountManager.getInstance().getCurrentAccount().getPuid(), json);
                                    }
                                }
                                // Kept for saveScrollOffset, which merges it once the feed page is
                                // also in.
                                recommendList = event.getData();
                                recommendPageCount = recommendList.getPageCount();
                                saveScrollOffset();
                                // Advances the recommendation page and wraps. Example: with
                                // pageCount 3 the pages go 1, 2, 3, 1.
                                recommendPage++;
                                if (recommendPage > recommendPageCount) {
                                    recommendPage = 1;
                                }

                            }
                            // Any non-null response with a matching tag turns the share entry off,
                            // even when result is not 1.
                            adapter.setShareVisible(false);
                        }
                    }

                    @Override
                    public void onFailure(String returnAccountTag) {
                        if (!StringUtils3.isEqual(accountTag, returnAccountTag)) {
                            return;
                        }
                        // Clears hasMore, so a block still pending is not merged.
                        hasMore = false;
                    }

                    @Override
                    public void onError(Throwable e, String returnAccountTag) {

                    }
                });
    }

    private void refreshEmptyState() {
        // An empty list shows the empty text built by applyNoteBookFilter for the selected group;
        // both branches re-check the footer.
        if (dataList.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            updateFooterState();
            applyNoteBookFilter("");
        } else {
            emptyText.setVisibility(View.GONE);
            updateFooterState();
        }


    }

    /**
     * Shows the footer only when there are more data rows than the visible span and the last
     * visible position is past 1. Example: 24 adapter items with 3 headers and 1 footer give 20
     * rows; positions 5 to 12 give a span of 7, 20 > 7, so it shows.
     */
    private void updateFooterState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition1 = layoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        int total = recyclerView.getAdapter().getItemCount() - headerCount - footerCount;
        int realShowItemCount = lastVisibleItemPosition - firstVisibleItemPosition1;
        if (total > realShowItemCount && lastVisibleItemPosition > 1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    public void resetList() {
        // With the group dropdown open, a pull only closes it and does not reload.
        if (titleBar.groupListView.getVisibility() != View.GONE) {
            titleBar.hideGroupList();
            adapter.notifyDataSetChanged();
            return;
        }
        // The rows stay until the new first page replaces them; recommendPage is not reset here.
        page = DEFAULT_PAGE;
        adapter.setShareVisible(true);
        indexUpdateTime = "";
        indexId = "";
        loadedCount = 0;
        loaderManager.destroyLoader(LOADER_ID_NOTES);

        recommendList = null;
        logDebug("--------refreshFragmentData-----------");
        loadFirstPage();
    }

    public void reloadFromStart() {
        // Unlike resetList, the rows go at once and the loading view shows while the first page
        // loads.
        dataList.clear();
        adapter.notifyDataSetChanged();
        loadMoreFooter.hideFootView();
        loadingView.setVisibility(View.VISIBLE);
        page = DEFAULT_PAGE;
        indexUpdateTime = "";
        indexId = "";
        loadedCount = 0;
        recommendPage = 1;
        adapter.setShareVisible(true);
        loaderManager.destroyLoader(LOADER_ID_NOTES);
        recommendList = null;
        logDebug("--------refreshList-----------");

        loadFirstPage();
    }

    public void restoreFriendGroup() {
        // Only the plain feed has a group to restore.
        if (batchEditor != null || isBatchEdit) return;
        titleBar.setType(0);
        titleBar.hideGroupList();
        int checkPos = 0;
        String friendGroup = null;
        String friendGroupName = null;
        // A group left in the preferences by another screen wins. It is moved into the per-account
        // store and removed, so it applies once.
        if (PreferenceUtils.contains(activity, CHECK_POS_KEY)) {
            checkPos = PreferenceUtils.getInt(activity, CHECK_POS_KEY, 0);
            friendGroup = PreferenceUtils.getString(activity, CHECK_FRIEND_GROUP_KEY, "");
            friendGroupName = PreferenceUtils.getString(activity, CHECK_FRIEND_GROUP_NAME_KEY, "");
            NoteGroup noteGroup = new NoteGroup();
            noteGroup.setId(checkPos);
            noteGroup.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            noteGroup.setGroupId(friendGroup);
            noteGroup.setName(friendGroupName);
            noticeList.saveNoteGroup(noteGroup);
            PreferenceUtils.remove(activity, CHECK_POS_KEY);
            PreferenceUtils.remove(activity, CHECK_FRIEND_GROUP_KEY);
            PreferenceUtils.remove(activity, CHECK_FRIEND_GROUP_NAME_KEY);
        } else {
            // Otherwise the group stored for the current account is used.
            NoteGroup noteGroup = noticeList.getNoteGroup(AccountManager.getInstance().getCurrentAccount().getPuid());
            if (noteGroup != null) {
                checkPos = noteGroup.getId();
                friendGroup = noteGroup.getGroupId();
                friendGroupName = noteGroup.getName();
            }
        }
        // 0 means nothing stored, and the default group 21 applies.
        if (checkPos == 0) {
            checkPos = defaultGroupId;
        }
        if (checkPos == 21) {
            NoteEventReporter.reportMine();
        } else if (checkPos == 3) {
            NoteEventReporter.reportSpecialFollow();
        }
        // Hands the chosen group to the title bar, which also shows it.
        titleBar.selectGroup(checkPos, friendGroup, friendGroupName);
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to the host activity, so fragments in the same activity share
        // it.
        viewModel = ViewModelProviders.of(getActivity()).get(DynamicNoteViewModel.class);
        Logger2.getLogger().i("DynamicNoteViewModel", viewModel.toString());
        listCount = getResources().getDisplayMetrics().heightPixels;
        // Account changes reset and reload the list through accountListener.
        AccountManager.getInstance().registerLifecycleCallback(this, accountListener);
        if (batchEditor != null) {
            titleBar.setVisibility(View.GONE);
        } else if (!isBatchEdit) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(ActivityResumeRegistry.getDrawableRes(activity, R.drawable.ic_new_topic), 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dynamic_notebook, 0, 0, 0);
            leftButton.setVisibility(View.GONE);
            titleText.setText("好友");
            titleText.setVisibility(View.GONE);
            titleBar.setNoteGroupListener(this);
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    DynamicNoteFragment.getTitleBar(DynamicNoteFragment.this).showGroupList();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The title opens the group list only when the app config reports 0 for its no-note
            // option.
            boolean isHideNote = ServiceAppConfig.getCurConfig().getNoNoteOptions() == 0;
            if (isHideNote) {
                titleText.setClickable(true);
            } else {
                titleText.setClickable(false);
            }
        }
        // Listeners are set before any data arrives, so the first rows are clickable.
        setItemListeners();

        // Runs while isFirstLoad is still true, so a selection callback it causes is skipped and
        // only loadFirstPage below loads.
        restoreFriendGroup();
        logDebug("-----onActivityCreated---------------------");
        if (batchEditor == null) {
            // The batch-edit copy shows the rows of the shared cache and applies the saved list
            // result instead of loading.
            if (isBatchEdit) {
                dataList.addAll(DynamicNoteViewModel.getCachedParcels());
                adapter.notifyDataSetChanged();
                handleListResult(DynamicNoteViewModel.getDynamicList());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Waits 500 ms for the rows to lay out, then scrolls to the saved position
                        // minus 1 with the saved offset.
                        DynamicNoteFragment.getLayoutManager(DynamicNoteFragment.this).scrollToPositionWithOffset(
                                DynamicNoteFragment.getScrollPosition(DynamicNoteFragment.this) - 1,
                                DynamicNoteFragment.getScrollOffset(DynamicNoteFragment.this));
                    }
                }, 500); // 延时500毫秒
            }
            // Cached pages arrive only outside a search host; network pages are observed in every
            // mode.
            viewModel.getOwnerResults().observe(this, cacheObserver);
        }
        viewModel.getTagResults().observe(this, this.dataObserver);
        // The batch-edit copy does not load; its rows are already in place.
        if (isBatchEdit) {
            isFirstLoad = false;
            return;
        }
        loadFirstPage();
        isFirstLoad = false;

        if (batchEditor == null) {
            // Only the plain feed syncs drafts and may offer the draft prompt.
            loadNoteGroupList();
        }
        LogDecryptor.init(activity.getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Attachment> attachmentList;
        // Friend check screen: the rows re-render. An OK result in feed 12 sets the hub mark when
        // it is unmarked.
        if (requestCode == 65059) {
            adapter.notifyDataSetChanged();
            if (resultCode == Activity.RESULT_OK) {
                if (dynamicType == 12) {
                    if (ManagerHub.getInstance().isUnmarked()) {
                        ManagerHub.getInstance().setMark(1);
                    }
                }
            }
        } else if (requestCode == 65320) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    attachmentList = data.getParcelableArrayListExtra("attachmentList");
                    // Without an attachment list no note is created.
                    if (attachmentList == null) return;
                    openCreateNote("live", attachmentList, null, null);
                }
            }
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                reloadFromStart();
            }
        } else if (requestCode == 1096) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                // Rows and paging come back from the batch-edit copy through the shared cache.
                int scrollPosition = data.getIntExtra("scrollPosition", 0);
                int offsetY = data.getIntExtra("offsetY", 0);
                Logger2.getLogger().i("offsetY", "------scrollPosition-----=" + scrollPosition + "------offsetY----=" + offsetY);
                dataList.clear();
                dataList.addAll(DynamicNoteViewModel.getCachedParcels());
                adapter.notifyDataSetChanged();
                handleListResult(DynamicNoteViewModel.getDynamicList());

                final int scrollPos = scrollPosition;
                final int offsetPos = offsetY;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Position and offset 0 stay as they are; otherwise the position moves up
                        // by one, reversing the minus one of the copy. Example: 4 with -30 in the
                        // copy scrolls the feed to 5 with -30.
                        if (scrollPos == 0 && offsetPos == 0) {
                            DynamicNoteFragment.getLayoutManager(DynamicNoteFragment.this).scrollToPositionWithOffset(scrollPos, offsetPos);
                        } else {
                            DynamicNoteFragment.getLayoutManager(DynamicNoteFragment.this).scrollToPositionWithOffset(scrollPos + 1, offsetPos);
                        }
                    }
                }, 500); // 延时500毫秒
            }
        } else if (requestCode == REQUEST_IMPORT_LOG) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                File file = (ImportFileInfo) data.getSerializableExtra("file");
                // Only an existing file ending in ".log" is decrypted; anything else gets a toast.
                if (file != null && file.exists() && file.getName().endsWith(".log")) {
                    LogDecryptor.decryptLogFile(activity.getApplicationContext(), file);
                } else {
                    ToastUtils.showToast(activity, "请选择日志文件！");
                }
            }
        } else if (requestCode == 62241) {
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                ArrayList<ForwardPictureInfo> forwardPictureInfoList = new ArrayList<>();
                if (result != null) {
                    int optMode = result.getOptMode();
                    // Images: each uri's scheme-specific part is used as the local path of a
                    // picture, and the OCR text goes along.
                    if (optMode == 1) {  //图片
                        List<Uri> uris = result.getImageUris();
                        if (uris == null || uris.isEmpty()) return;
                        String ocrRecognizeResult = result.getOcrResult();
                        for (Uri uri : uris) {
                            String uriStr = uri.getSchemeSpecificPart();
                            ForwardPictureInfo temp = new ForwardPictureInfo();
                            temp.setLocalPath(uriStr);
                            forwardPictureInfoList.add(temp);
                        }
                        String originUriStr = uris.get(uris.size() - 1).getSchemeSpecificPart();
                        File origin = new File(originUriStr);
                        openCreateNote("camera", null, forwardPictureInfoList, ocrRecognizeResult);
                    } else if (optMode == 2) { //视频
                        Uri videoUri = result.getVideoUri();
                        // A video attachment is built off the main thread and the note screen
                        // opens on the main thread through the handler, only when the attachment
                        // could be built.
                        BACKGROUND_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                Attachment attachment = VideoAttachments.createVideoAttachment(getContext(), videoUri);
                                DynamicNoteFragment.getHandler(DynamicNoteFragment.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (attachment != null) {
                                            ArrayList<Attachment> list = new ArrayList<>();
                                            list.add(attachment);
                                            openCreateNote("camera", list, null, null);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because many methods use this activity instead of getActivity().
        this.activity = activity;

        // Used for loaders 2, 5, 6, 18, 19 and 88.
        loaderManager = getLoaderManager();
        dynamicAdapter = LiveStatusManager.getInstance(activity);
        dynamicAdapter.onStart();
        dynamicAdapter.clearEntries();
        dataLoader = NoteBookDao.getInstance(this.activity);
        noteManager = NoteDao.getInstance(this.activity);
        noticeList = NoteGroupDao.getInstance(this.activity);
        shieldManager = ContactManager2.getInstance(this.activity);

        dynamicDataList = new ArrayList<>();
    }

    @Subscribe
    public void onBackTop(ScrollToTopEvent event) {
        int channel = event.getType();
        // Only scroll-to-top events of type 1 apply to this list.
        if (channel != 1) {
            return;
        }

        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            // Scrolls up, then starts a refresh as if the list were pulled, which reloads the
            // first page.
            refreshLayout.autoRefresh(0, 0, 0.75f);
            emptyImage.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view identity. The tracing hooks wrap the click.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            activity.finish();
        } else if (v == titleBar.titleView) {
        } else if (v == searchBar) {
            Intent intent = new Intent(activity, ShareDynamicSearchActivity.class);
            Bundle bundle = getArguments();
            // The search screen gets this fragment's arguments, or a bundle with the feed type and
            // group when there are none.
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putInt("shareDynamicType", dynamicType);
                bundle.putString(friendGroupKey, friendGroup);
            }
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v == rightButton) {
            // The title bar's right button opens an empty new note; the voice button below passes
            // "voice" as the action.
            sendShareText("");
        } else if (v == emptyView2) {
            logDebug("--------mViewReload-----------");
            loadFirstPage();
        } else if (v == cameraView) {
            openCameraCapture();
        } else if (v == voiceInputView) {
            sendShareText("voice");
        } else if (v == moveView) {
            openMoveFolder();
        } else if (v == deleteView) {
            // The batch-edit delete bar asks for confirmation before deleting the selected notes.
            new CustomerDialog(activity).setMessage(getString(R.string.note_deletenoteinfo))
                    .setCancelButton(getString(R.string.Timeline_code_Cancel), null)
                    .setOkButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DynamicNoteFragment.callDeleteSelectedNotes(DynamicNoteFragment.this);
                        }
                    }).show();
        } else if (v == anchorView) {
            // The share entry forwards the selected items as attachments.
            shareSelectedAttachments();
        } else if (v == moreView) {
            collectSelectedNotes();
        } else if (v.getId() == R.id.ivRec) {
            Intent intent = new Intent(activity, VoiceInput4LessonCourseActivity.class);
            startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracingInFragment(DynamicNoteFragment.class.getName());



        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateEnd(DynamicNoteFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DynamicNoteFragment.class.getName(),"com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew",container);
        super.onCreateView(inflater, container, savedInstanceState);

        // The search bar and the two header views are inflated before initView, which wires and
        // adds them as headers.
        searchBar = (SearchBar) inflater.inflate(R.layout.search_bar_normal, null);
        headerCommonView = LayoutInflater.from(activity).inflate(R.layout.header_common_use3, null);
        headerTextView2 = LayoutInflater.from(activity).inflate(R.layout.header_textview, null);

        searchBar.setMode(ActivityResumeRegistry.getSearchBarMode());
        View view = inflater.inflate(getLayoutId(), null);
        initView(view);

        NBSFragmentSession.fragmentOnCreateViewEnd(DynamicNoteFragment.class.getName(),"com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
        return view;
    }


    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        EventBus.getDefault().unregister(this);
        ActivityResumeRegistry.unregister(this);
        // The list of notes put on top lives only as long as this fragment.
        PreferenceUtils.remove(activity, LAST_INSERT_NOTE_KEY);
        AccountManager.getInstance().unregisterLifecycleCallback(this);
        super.onDestroy();
    }

    @Override
    public void onFinish() {
        activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveNote(NotesMovedEvent event) {
        ArrayList<Note> notes = event.getNotes();
        if (notes != null && !notes.isEmpty()) {
            for (Note note : notes) {
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable data = dataList.get(i);
                    if (data instanceof DynamicDataInfo) {
                        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) data;
                        if (dynamicDataInfo.getType() == 2) {
                            if (StringUtils3.equals(dynamicDataInfo.getNote().getCid(), note.getCid())) {
                                NoteInfo noteInfo = dynamicDataInfo.getNote();
                                noteInfo.setNotebookCid(note.getNotebookCid());
                                NoteBook noteBook = dataLoader.getNoteBook(note.getNotebookCid());
                                if (noteBook != null) {
                                    noteInfo.setNotebookName(noteBook.getName());
                                    noteInfo.setOpenedState(noteBook.getOpenedState());
                                } else {
                                    noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                                    noteInfo.setOpenedState(0);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onNewNote(NoteSavedEvent event) {
        NoteInfo noteInfo = event.getNoteInfo();
        boolean createNote = event.isCreate();
        boolean canInsert = true;
        if (dynamicType == 3) {
            NoteGroup noteGroup = titleBar.getSelNoteGroup();
            if (noteGroup == null) {
                canInsert = false;
            } else {
                // The group id must be numeric text for parseInt.
                if (ContactManager2.getInstance(activity)
                        .findMember(AccountManager.getInstance().getCurrentAccount().getPuid(),
                                Integer.parseInt(noteGroup.getGroupId())) == null) {
                    canInsert = false;
                }
            }
        }

        if (canInsert && dynamicType != 12 && batchEditor == null) {

            if (noteInfo == null) return;


            // An edited note updates the fields of its row. When no row shows it, it is put at the
            // top as a new row.
            if(!createNote) {
                boolean isChange = false;
                for (Parcelable parcelable : dataList) {
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) parcelable;
                        NoteInfo note = dynamicDataInfo.getNote();
                        if (note == null) {
                            continue;
                        }
                        if (StringUtils3.equals(noteInfo.getCid(), note.getCid())) {
                            note.setContent(noteInfo.getContent());
                            note.setImgs(noteInfo.getImgs());
                            note.setAttachment(noteInfo.getAttachment());
                            note.setTitle(noteInfo.getTitle());
                            note.setNotebookCid(noteInfo.getNotebookCid());
                            note.setNotebookName(noteInfo.getNotebookName());
                            note.setOpenedState(noteInfo.getOpenedState());
                            note.setEditStatus(noteInfo.getEditStatus());
                            dynamicDataInfo.setNote(note);
                            isChange = true;
                            break;
                        }
                    }
                }
                if (!isChange) {
                    DynamicDataInfo dynamicDataInfo = new DynamicDataInfo();
                    dynamicDataInfo.setType(2);
                    // A new row starts with a read count of 1.
                    noteInfo.setReadPersonCount(1);
                    dynamicDataInfo.setNote(noteInfo);
                    dataList.add(0, dynamicDataInfo);
                }
            } else {
                // A created note already shown is not added twice.
                if (isNoteInList(noteInfo)) return;

                String lastInsertNote = PreferenceUtils.getString(activity, LAST_INSERT_NOTE_KEY, "");
                String noteId = noteInfo.getCid();
                // The cid is put in front of the stored list unless the text already contains it.
                // Example: "B,C," plus new note A gives "A,B,C,".
                if (!StringUtils3.isEmpty(noteId) && !lastInsertNote.contains(noteId)) {
                    lastInsertNote = noteId + "," + lastInsertNote;
                    PreferenceUtils.putString(activity, LAST_INSERT_NOTE_KEY, lastInsertNote);
                }
                DynamicDataInfo dynamicDataInfo = new DynamicDataInfo();
                dynamicDataInfo.setType(2);
                noteInfo.setReadPersonCount(1);
                dynamicDataInfo.setNote(noteInfo);
                dataList.add(0, dynamicDataInfo);
            }
            dataList.isEmpty();
            adapter.notifyDataSetChanged();

            refreshEmptyState();
        } else {
            if (createNote && dynamicType == 12) {
                if (ManagerHub.getInstance().isMarked()) {
                    ManagerHub.getInstance().setMark(0);
                }
            }
        }
    }

    @Subscribe
    public void onNoteDel(NoteChangeEvent event) {
        // Events after the host is destroyed are ignored.
        if (CommonUtils2.isActivityDestroyed(activity)) return;
        Note note = event.getNote();
        if (this.dataList == null || dataList.isEmpty()) return;
        for (Parcelable parcelable : dataList) {
            if (parcelable instanceof DynamicDataInfo) {
                DynamicDataInfo dataInfo = (DynamicDataInfo) parcelable;
                if (dataInfo.getType() != 2) continue;
                NoteInfo noteInfo = dataInfo.getNote();
                // Only the first row with the deleted note's cid is removed.
                if (noteInfo != null && StringUtils3.equals(note.getCid(), noteInfo.getCid())) {
                    this.dataList.remove(dataInfo);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    public static ArrayList getDynamicItems(DynamicNoteFragment fragment) {
        return fragment.selectedItems;
    }

    @Subscribe
    public void onNoteOpend(NoteOpenedEvent event) {
        // A search host keeps its rows unchanged.
        if (batchEditor != null) {
            return;
        }
        NoteInfo n = event.getNoteInfo();
        boolean isUpdate = event.isUpdate();
        String cid = n.getCid();
        // An update is reloaded from the server (loader 18); otherwise the counts carried by the
        // event are copied into the matching rows.
        if (isUpdate) {
            loadNoteComments(n);
        } else {
            for (Parcelable p : dataList) {
                if (p instanceof DynamicDataInfo) {
                    DynamicDataInfo data = (DynamicDataInfo) p;
                    if (data.getType() == 2) {
                        NoteInfo note = data.getNote();
                        if (StringUtils3.isEqual(note.getCid(), cid)) {
                            note.setPraise_count(n.getPraise_count());
                            note.setReadPersonCount(n.getReadPersonCount());
                            note.setReply_count(n.getReply_count());
                            // With no replies left, the last-reply preview is cleared.
                            if (n.getReply_count() == 0) {
                                note.setLastReply(null);
                            }
                            if (!StringUtils3.isEmpty(n.getNotebookName())) {
                                note.setNotebookName(n.getNotebookName());
                            }
                            note.setIsPraise(n.getIsPraise());
                            data.setNote(note);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DynamicNoteFragment.class.getName(), this);
        super.onPause();
        // The live status manager is started on pause and stopped on resume.
        dynamicAdapter.onStart();
        // The audio float window is closed 500 ms after the pause.
        handler.postDelayed(() -> {
            AudioPlayerController.getInstance().dismissFloatWindow();
        }, 500L);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DynamicNoteFragment.class.getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
        super.onResume();
        dynamicAdapter.onStop();
        NBSFragmentSession.fragmentSessionResumeEnd(DynamicNoteFragment.class.getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DynamicNoteFragment.class.getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DynamicNoteFragment.class.getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe
    public void onTimeChange(TimeChangeEvent event) {
        int tempPageCount = event.getPageCount();
        // The same page count changes nothing; a new one is stored, and the list reloads only
        // while a keyword is set.
        if (tempPageCount == pageCount) {
            return;
        }
        pageCount = tempPageCount;
        if (!StringUtils3.isEmpty(keyword)) {
            refreshData();
        }
    }

    @Subscribe
    public void onTopicDel(GroupAuthHelper event) {
        Topic topic = event.getTopic();
        int sz = dataList.size() - 1;
        // Scans from the end and removes the first match, so only one row of the topic goes.
        for (int i = sz; i >= 0; i--) {
            Parcelable p = dataList.get(i);
            if (p instanceof DynamicDataInfo) {
                DynamicDataInfo data = (DynamicDataInfo) p;
                if (data.getType() == 1) {
                    Topic t = data.getTopic();
                    if (t != null && topic.getId() == t.getId()) {
                        dataList.remove(p);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    @Subscribe
    public void onTopicOpend(TopicOpenedEvent event) {
        // A search host keeps its rows unchanged.
        if (batchEditor != null) {
            return;
        }
        boolean isUpdate = event.isUpdate();
        Topic t = event.getTopic();
        if (isUpdate) {
            // An update reloads the topic from the server (loader 19); otherwise the counts are
            // copied into the matching rows.
            loadUrlData(t.getId() + "", t.getUuid() + "");
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable p = dataList.get(i);
                if (p instanceof DynamicDataInfo) {
                    DynamicDataInfo data = (DynamicDataInfo) p;
                    if (data.getType() == 1) {
                        Topic4Newest _t = data.getTopic();
                        if (_t.getId() == t.getId()) {
                            _t.setPraise_count(t.getPraise_count());
                            _t.setReadPersonCount(t.getReadPersonCount());
                            _t.setReply_count(t.getReply_count());
                            _t.setIsPraise(t.getIsPraise());
                            data.setTopic(_t);
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Subscribe
    public void refreshDynamicReadCount(ReadCountEvent event) {
        String cid = event.getId();
        int count = event.getCount();
        int type = event.getType();
        // An empty id or a count of 0 or less changes nothing.
        if (StringUtils3.isEmpty(cid) || count <= 0) return;
        for (Parcelable d : dataList) {
            if (!(d instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo data = (DynamicDataInfo) d;

            // The event type picks notes (2) or topics (1). Topics match by their id as text, and
            // only the first match is updated.
            if (type == 2) {
                if (data.getType() != 2) {
                    continue;
                }
                NoteInfo note = data.getNote();
                if (StringUtils3.isEqual(note.getCid(), cid)) {
                    note.setReadPersonCount(count);
                    break;
                }
            } else if (type == 1) {
                if (data.getType() != 1) {
                    continue;
                }
                Topic t = data.getTopic();
                if (StringUtils3.isEqual(t.getId() + "", cid)) {
                    t.setReadPersonCount(count);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void refreshFakeDynamic(NoteCidEvent event) {
        String cid = event.getCid();
        // Only notes stored locally can be patched; the first row with the cid gets the local
        // editor data and attachment.
        Note loadnote = NoteDao.getInstance(activity).getNote(cid);
        if (loadnote == null) {
            return;
        }
        for (Parcelable p : dataList) {
            if (!(p instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo data = (DynamicDataInfo) p;
            if (data.getType() != 2) {
                continue;
            }
            Note note = data.getNote();
            if (StringUtils3.isEqual(note.getCid(), cid)) {
                note.setEditorData(loadnote.getEditorData());
                note.setAttachment(loadnote.getAttachment());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void refreshNoteList(RefreshNoteListEvent event) {
        // Ignored for 7000 ms after a local deletion. Example: a deletion at t and an event at t+3
        // s does nothing; an event at t+8 s calls refreshData.
        if (System.currentTimeMillis() - lastRefreshTime > 7000L) {
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(NoteChangedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the empty text for the selected group. An empty text for any group other than 21 gets
     * the fixed friends message. Group 3 links the word for adding to the friend group editor.
     * Group 21 links the word for writing a note to the note editor.
     */
    private void applyNoteBookFilter(String emptyTextStr) {
        NoteGroup selNoteGroup = titleBar.getSelNoteGroup();
        if (StringUtils3.isEmpty(emptyTextStr) && selNoteGroup != null && 21 != selNoteGroup.getId()) {
            emptyText.setText("亲，小伙伴还没有共享笔记哦");
            return;
        }
        if (selNoteGroup != null && 3 == selNoteGroup.getId()) {
            int cursor = emptyTextStr.indexOf("添加");
            if (cursor >= 0) {
                SpannableString str = new SpannableString(emptyTextStr);
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {

                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (!StringUtils3.isEmpty(friendGroup)) {
                            PersonGroup g = ContactManager2.getInstance(activity).getGroupById(friendGroup);
                            if (g != null) {
                                openAddGroupMember(g);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xFF0099FF);
                    }
                };
                // The span covers two characters starting at the word.
                str.setSpan(span, cursor, cursor += 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyText.setText(str);
                // Lets the span receive clicks
                emptyText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyText.setText(emptyTextStr);
            }
        } else if (selNoteGroup != null && 21 == selNoteGroup.getId()) {
            if (StringUtils3.isEmpty(emptyTextStr)) {
                // Example: in this default text the link word starts at index 10, so the span
                // covers 10 to 13.
                emptyTextStr = "暂无动态，点击右上角写笔记";
            }
            int cursor = emptyTextStr.indexOf("写笔记");
            if (cursor >= 0) {
                SpannableString str = new SpannableString(emptyTextStr);
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {

                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        openCreateNote("", null,null,null);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xFF0099FF);
                    }
                };
                // The span covers the three characters of the word.
                str.setSpan(span, cursor, cursor += 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyText.setText(str);
                // Lets the span receive clicks
                emptyText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyText.setText(emptyTextStr);
            }
        } else {
            emptyText.setText(emptyTextStr);
        }
    }

    public static void showDeleteDialogFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        // Shows the delete confirmation for a topic or a note.
        fragment.setTopStatus(info);
    }

    public static void shareDynamicFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.shareDynamic(info);
    }

    public static void refreshListFor(DynamicNoteFragment fragment) {
        // Opens the "my notes" screen (openAddNote).
        fragment.openAddNote();
    }

    public static void forwardDynamicFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        // Opens the profile of the item's creator.
        fragment.openCreatorProfile(info);
    }

    public static void deleteTopicFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        // Sends the topic deletion request through loader 5.
        fragment.loadTopicComments(info);
    }

    public static void deleteNoteFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        // Deletes a note locally, as the batch delete does.
        fragment.deleteDynamic(info);
    }

    public static void loadCircleMembersFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        // Sends the request that hides the topic's group from the feed.
        fragment.hideDynamic(info);
    }

    public static void showShareDialogFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        // "Don't show": hides the group of a topic or the creator of a note.
        fragment.dispatchItemClick2(info);
    }

    public static void openDynamicItemFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        // A topic is shared to chat; a note has its praise toggled.
        fragment.openDynamicItem(info);
    }

    public static void loadNoteCommentsFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        // Opens the group of a topic or the notebook of a note.
        fragment.openSourceContainer(info);
    }

    /**
     * Asks before forwarding a note of someone else that is private (open state 0) or limited (2);
     * each state has its own message. Confirming forwards the note to chat.
     */
    private void removeNote(final NoteInfo n) {
        CustomerDialog dialog = new CustomerDialog(activity);
        if (n.getOpenedState() == 0) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (n.getOpenedState() == 2) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmShareNoteFor(DynamicNoteFragment.this, n);
            }
        });
        dialog.show();
    }

    /**
     * Asks before deleting. Topics are deleted through the server request, notes locally; other
     * types get no dialog.
     */
    private void setTopStatus(DynamicDataInfo data) {
        int type = data.getType();
        if (type == 1) {
            new CustomerDialog(activity).setMessage("话题删除后将无法恢复！\n确认删除？")
                    .setCancelButton(getString(R.string.Timeline_code_Cancel), null)
                    .setOkButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTopicFor(DynamicNoteFragment.this, data);
                        }
                    }).show();
        } else if (type == 2) {
            new CustomerDialog(activity).setMessage(getString(R.string.note_deletenoteinfo))
                    .setCancelButton(getString(R.string.Timeline_code_Cancel), null)
                    .setOkButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNoteFor(DynamicNoteFragment.this, data);
                        }
                    }).show();
        }
    }

    private void openDynamicItem(DynamicDataInfo data) {
        int type = data.getType();
        if (type == 1) {
            shareTopic(data.getTopic());
        } else if (type == 2) {
            togglePraise(data.getNote());
        }
    }

    /**
     * Reports the forward for feed lists 21 and 3. A topic gets its group from the circle fields,
     * and groups that check members (isCheck 1) ask before sharing. A note still syncing locally,
     * with edit status 5 or 3, is refused with a toast.
     */
    private void forwardDynamicToCircle(DynamicDataInfo data) {
        if (data == null) return;

        if (noteListType == 21) {
            NoteEventReporter.reportMineForward();
        } else if (noteListType == 3) {
            NoteEventReporter.reportSpecialFollowForward();
        }

        if (data.getType() == 1) {
            Topic4Newest topic = data.getTopic();
            Group4Newest _group = data.getCircle();
            Group group = new Group();
            group.setId(_group.getId());
            group.setLogo(_group.getLogo());
            group.setName(_group.getName());
            group.setIsCheck(_group.getIsCheck());
            topic.setGroup(group);
            if (_group.getIsCheck() == 1) {
                confirmShareTopic(topic);
            } else {
                shareTopic((Topic) topic);
            }
        } else {
            NoteInfo n = data.getNote();
            Note localNote = noteManager.getNote(n.getCid());
            // Notes still being synced cannot be forwarded
            if (localNote != null && (localNote.getEditStatus() == 5 || localNote.getEditStatus() == 3)) {
                ToastUtils2.show(activity, getString(R.string.forward_note_sync_message));
                return;
            }

            forwardNote(n);
        }
    }


    /**
     * While a batch action runs, the covers show and the delete and move bars do not take taps.
     */
    private void setLoadingState(boolean state) {
        if (state) {
            deleteCoverView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            deleteView.setClickable(false);
            moveView.setClickable(false);
        } else {
            deleteCoverView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            deleteView.setClickable(true);
            moveView.setClickable(true);
        }
    }

    /**
     * Estimates the scrolled distance as the index times the height of the child at that index, or
     * -1 when there is no such child. Example: index 6 with a 300 px child gives 1800.
     */
    private int computeChildOffset(int index) {
        View child = recyclerView.getChildAt(index);
        if (child == null) return -1;
        int offset = index * child.getHeight();
        return offset;
    }

    public void sendShareText(String text) {
        // A user without a completed user name is stopped before the editor opens.
        if (!UsernameCompletionHelper.ensureUserNameCompleted(getContext(),false)) {
            return;
        }
        openCreateNote(text, null,null,null);
    }

    @Override
    public void onRefreshRequested() {
        applyThemeColors();
        adapter.notifyDataSetChanged();
    }

    public void refreshOnShow(boolean isShow) {
        if (isShow) {
            reloadFromStart();
        }
    }

    public void setSelectionMode(boolean flag) {
        // Setting the same mode again changes nothing.
        if (flag == this.batchMode) {
            return;
        }
        // Leaving selection mode drops the current selection
        if (!flag) {
            selectedItems.clear();
            updateInsertView();
        }
        this.batchMode = flag;
        if (adapter != null) {
            adapter.setEditable(flag);
            adapter.notifyDataSetChanged();
        }
    }

    public static void showPopupFor(DynamicNoteFragment fragment, DynamicDataInfo info, View view) {
        fragment.showMorePopup(info, view);
    }

    public static void openNoteEditorFor(DynamicNoteFragment fragment, NoteInfo info) {
        fragment.openNoteEditor(info);
    }

    public static int computeChildOffsetFor(DynamicNoteFragment fragment, int index) {
        // Offset estimate used by the scroll listener.
        return fragment.computeChildOffset(index);
    }

    public static int getPageNumber(DynamicNoteFragment fragment, int total) {
        // Stores the total as recommendPageCount and returns it.
        fragment.recommendPageCount = total;
        return total;
    }

    public static void setPageNumber(DynamicNoteFragment fragment, int size) {
        // Stores the applied page number in pageCount.
        fragment.loadInsertedNotes(size);
    }

    /**
     * Reloads a note row from the server. Loader 18 is destroyed first so the request is sent
     * again; NoteRefreshLoader replaces the row's note.
     */
    private void loadNoteComments(NoteInfo noteInfo) {
        if (noteInfo == null)
            return;
        loaderManager.destroyLoader(18);
        String baseUrl = ApiUrls.getNoteCommentsUrl(activity, noteInfo.getCid(), 1, 200);
        Bundle args = new Bundle();
        args.putString("url", baseUrl);
        loaderManager.initLoader(18, args, new NoteRefreshLoader());
    }

    private void shareDynamic(DynamicDataInfo data) {
        if (data == null) return;

        // Reports the comment for feed lists 21 and 3, then opens the item scrolled to its replies
        // (click type 2).
        if (noteListType == 21) {
            NoteEventReporter.reportMineComment();
        } else if (noteListType == 3) {
            NoteEventReporter.reportSpecialFollowComment();
        }

        handleItemAction(data, 2);
    }

    /**
     * The popup's btn2 entry: the note becomes an attachment serialized to JSON and is sent
     * through ChatMessageSender with type 1.
     */
    private void openNoteEditor(NoteInfo n) {
        if (n == null) {
            return;
        }
        Attachment att = AttachmentConverter.toAttachment(activity, n);
        String attStr = NBSGsonInstrumentation.toJson(new Gson(), att);
        ChatMessageSender.send(activity, 1, attStr);
    }

    /**
     * Despite the name, this sends the topic deletion request; TopicDeleteLoader removes the row
     * on success. Exceptions, such as a missing topic, are only printed.
     */
    private void loadTopicComments(DynamicDataInfo data) {
        try {
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.VISIBLE);
            Topic4Newest topic = data.getTopic();
            String baseUrl = ApiUrls.getDeleteTopicUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), String.valueOf(topic.getCircleId()), topic.getBbsid(), topic.getUuid(), String.valueOf(topic.getId()));
            Bundle args = new Bundle();
            args.putString("url", baseUrl);
            loaderManager.initLoader(5, args, new TopicDeleteLoader(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shares a topic with chat partners: the forward screen lets the user pick the chat.
     */
    private void shareTopic(Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentConverter.topicToAttachment(topic));
        AttachmentConverter.forwardSource(this, sourceData);
    }

    /**
     * A topic of a group that checks its members is shared only after the user confirms.
     */
    private void confirmShareTopic(final Topic4Newest topic) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(R.string.forward_topic_share_message);
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareTopic(topic);
            }
        });
        dialog.show();
    }

    /**
     * The user confirmed sharing a note that is private or limited: it goes to chat.
     */
    public static void confirmShareNoteFor(DynamicNoteFragment fragment, NoteInfo note) {
        fragment.forwardNoteToChat(note);
    }

    private void forwardNote(NoteInfo n) {
        // Own notes and notes that are neither private nor limited go to chat at once; the rest
        // ask first.
        if (n == null) return;
        if (StringUtils3.isEqual(n.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())
                || !(n.getOpenedState() == 0 || n.getOpenedState() == 2)) {
            forwardNoteToChat(n);
        } else {
            removeNote(n);
        }
    }

    private void forwardNoteToChat(NoteInfo n) {
        SourceData data = new SourceData();
        // Source type 2, with the feed list type passed along.
        data.setSourceType(2);
        Attachment att = AttachmentConverter.toAttachment(activity, n);
        data.setChatAttachment(att);
        AttachmentConverter.forwardToChat(activity, data, noteListType);
    }

    public static void showItemMenuFor(DynamicNoteFragment fragment, DynamicDataInfo info, View view, int position) {
        fragment.showItemMenu(info, view, position);
    }

    public static int setPageIndex(DynamicNoteFragment fragment, int pageIndex) {
        // Stores the recommendation page and returns it.
        fragment.recommendPage = pageIndex;
        return pageIndex;
    }

    public static void loadTopicCommentsFor(DynamicNoteFragment fragment, NoteInfo data) {
        fragment.togglePraise(data);
    }

    public static boolean setLoadingFlag(DynamicNoteFragment fragment, boolean hasLoaded) {
        // Stores hasLoaded and returns the value.
        fragment.hasLoaded = hasLoaded;
        return hasLoaded;
    }

    /**
     * Asks the server to hide the topic's group from the feed (loader 6, flag 0); CircleHideLoader
     * then removes every topic of that group. Exceptions, such as a missing topic, are only
     * printed.
     */
    private void hideDynamic(DynamicDataInfo data) {
        try {
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            String baseUrl = ApiUrls.getShowActivityUrl(String.valueOf(data.getTopic().getCircleId()), AccountManager.getInstance().getCurrentAccount().getUid(), 0);
            Bundle args = new Bundle();
            args.putString("url", baseUrl);
            loaderManager.initLoader(6, args, new CircleHideLoader(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLoadingStateFor(DynamicNoteFragment fragment, boolean isShow) {
        fragment.setLoadingState(isShow);
    }

    public static boolean setRefreshing(DynamicNoteFragment fragment, boolean isRefresh) {
        // Writes isLocalCacheShown, the gate of saveScrollOffset.
        fragment.isLocalCacheShown = isRefresh;
        return isRefresh;
    }

    public static boolean setHasMore(DynamicNoteFragment fragment, boolean hasMore) {
        fragment.hasMore = hasMore;
        return hasMore;
    }

    /**
     * Wires views in a fixed order. Header views and the footer come before the adapter is set,
     * and the arguments are read before the mode-specific headers are added. batchEditor must be
     * set before this runs, as setCallback does, because it decides the headers.
     */
    private void initView(View rootView) {
        // The container inside the search bar, shown as bottomView once a page has rows.
        bottomView = searchBar.findViewById(com.elnoren.ocr.R.id.container);
        titleBar = rootView.findViewById(com.elnoren.mobile.R.id.viewTitleBar);
        // A tap on the title bar scrolls to the top and refreshes.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scrollToTopStatic(DynamicNoteFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView textView = headerCommonView.findViewById(com.elnoren.mobile.R.id.tv_content);
        textView.setText(activity.getString(com.elnoren.mobile.R.string.dynamic_my_note));
        CircleImageView icon = headerCommonView.findViewById(com.elnoren.mobile.R.id.iv_icon);
        icon.setImageResource(com.elnoren.mobile.R.drawable.icon_dynamic_notebook);
        headerCommonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                refreshListFor(DynamicNoteFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        errorView = headerTextView2.findViewById(com.elnoren.mobile.R.id.ll_tv);
        headerTextView = headerTextView2.findViewById(com.elnoren.mobile.R.id.tv_header);

        cameraView = headerCommonView.findViewById(com.elnoren.mobile.R.id.ivCamera);
        cameraView.setOnClickListener(this);
        voiceInputView = headerCommonView.findViewById(com.elnoren.mobile.R.id.ivVoice);
        // The voice button is hidden; the camera button stays.
        voiceInputView.setVisibility(View.GONE);
        voiceInputView.setOnClickListener(this);

        editContainer = rootView.findViewById(com.gartetor.R.id.edit_container);
        // Hides the "my notes" header while the selection is empty.
        updateInsertView();

        deleteView = rootView.findViewById(com.elnoren.mobile.R.id.rl_delete);
        moveView = rootView.findViewById(com.elnoren.mobile.R.id.rl_move);
        anchorView = rootView.findViewById(com.elnoren.mobile.R.id.rl_Share);
        moreView = rootView.findViewById(com.elnoren.mobile.R.id.rl_subject);
        deleteCoverView = rootView.findViewById(com.elnoren.mobile.R.id.deleteCover);
        emptyView = rootView.findViewById(com.elnoren.mobile.R.id.moveCover);
        blankView = rootView.findViewById(com.elnoren.mobile.R.id.shareCover);
        subCoverView = rootView.findViewById(com.elnoren.mobile.R.id.subCover);
        rootView.findViewById(com.elnoren.mobile.R.id.ivRec).setVisibility(View.GONE);
        rootView.findViewById(com.elnoren.mobile.R.id.ivRec).setOnClickListener(this);
        moveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        anchorView.setOnClickListener(this);
        moreView.setOnClickListener(this);

        refreshLayout = rootView.findViewById(com.elnoren.mobile.R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView = rootView.findViewById(com.elnoren.mobile.R.id.listView);
        layoutManager = new OffsetLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPreLoadCount(5);
        // All animations last 0 ms and change animations are off, so the frequent
        // notifyDataSetChanged calls do not flash the rows.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The footer must exist before any page arrives.
        restoreScrollState();
        dataList = new ArrayList<>();
        // The adapter is built over dataList; a later replacement of the list is passed on through
        // setNewData.
        adapter = new DynamicRecyclerAdapter(dataList);
        adapter.setHasStableIds(true);
        loadingView = rootView.findViewById(com.elnoren.mobile.R.id.viewLoading);
        emptyView2 = rootView.findViewById(com.elnoren.mobile.R.id.viewReload);
        reloadView2 = rootView.findViewById(com.elnoren.mobile.R.id.viewReload2);
        // 取消重新加载数据的响应
        reloadView2.setClickable(false);
        emptyText = rootView.findViewById(com.elnoren.mobile.R.id.tvNoDataTip);
        emptyText.setText("亲，小伙伴还没有共享笔记哦");
        emptyView2.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int scrollposition = layoutManager.findFirstVisibleItemPosition();
                int i = layoutManager.findLastVisibleItemPosition();
                int count = layoutManager.getItemCount();
                // The back-to-top button shows when the first and last visible positions add up to
                // more than 20. Example: 8 and 14 give 22, so it shows.
                if (i + scrollposition > getBackTopThreshold(DynamicNoteFragment.this) && count > 0
                        && getBackTopThreshold(DynamicNoteFragment.this) > 0) {
                    getEmptyImage(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getEmptyImage(DynamicNoteFragment.this).setVisibility(View.GONE);
                }

                int offset = computeChildOffsetFor(DynamicNoteFragment.this, scrollposition);
                if (offset == -1) return;
                // Past three screen heights of estimated scroll, with this activity on top, the
                // hub is set to mode 0 and refreshed. Example: with a 2000 px screen the limit is
                // 6000 px.
                if (offset > getTotal(DynamicNoteFragment.this) * 3
                        && ManagerHub.getInstance().isTopActivity(getActivity37(DynamicNoteFragment.this))) {
                    ManagerHub.getInstance().setMode(0);
                    ManagerHub.getInstance().refresh();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                refreshEmptyStateCheck(DynamicNoteFragment.this);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Dragging switches the audio player window.
                    AudioPlayerController.getInstance().switchWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                // A search host hides the keyboard while the list scrolls.
                if (null != getBatchEditor(DynamicNoteFragment.this)) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE)
                        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            isBatchEdit = bundle.getBoolean("isBatchEdit", false);
        }
        // The batch-edit copy starts in selection mode and restores the paging and scroll state
        // sent by openBatchEditActivity.
        if (isBatchEdit) {
            batchMode = true;
            titleBar.enterEditMode();
            adapter.setEditable(true);
            adapter.setDynamicData(selectedItems);
            page = bundle.getInt("page");
            dynamicType = bundle.getInt("shareDynamicType");
            friendGroup = bundle.getString(friendGroupKey);
            indexId = bundle.getString("index_Id");
            indexUpdateTime = bundle.getString("index_updateTime");

            recommendType = bundle.getInt("recommendType");
            recommendPage = bundle.getInt("recommendPage");
            recommendPageCount = bundle.getInt("recommendPageCount");
            scrollPosition = bundle.getInt("scrollPosition");
            lastScrollY = bundle.getInt("offsetY");

            Logger2.getLogger().info("offsetY", "------scrollPosition-----=" + scrollPosition + "------offsetY----=" + lastScrollY);
        } else if (batchEditor == null) {
            // The plain feed puts the search bar first among the headers and shows bottomView
            // after pages.
            adapter.addHeaderView(searchBar);
            isLoadingMore = true;
            adapter.setCommentVisible(false);
        } else {
            adapter.setCommentVisible(true);

            adapter.setDynamicData(selectedItems);
        }
        titleBar.setOnSelectAllListener(this);

        // Header order in the plain feed is search bar, "my notes" row, text header, so data rows
        // start at position 3.
        if (batchEditor == null && !isBatchEdit) {
            adapter.addHeaderView(headerCommonView);
            adapter.addHeaderView(headerTextView2);
        }
        errorView.setVisibility(View.GONE);
        adapter.setFriendCallback(friendCallback);
        adapter.setRecommendListener(this);
        recyclerView.setPreLoadCount(5);
        adapter.setShareListener(this);
        adapter.setShareVisible(true);
        recyclerView.setAdapter(adapter);
        searchBar.setOnClickListener(this);

        leftButton = rootView.findViewById(com.elnoren.mobile.R.id.btnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setText("");
        leftButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.navigation_img_back, 0, 0, 0);
        rightButton = rootView.findViewById(com.elnoren.mobile.R.id.btnRight);
        rightButton.setOnClickListener(this);
        thirdButton = rootView.findViewById(com.elnoren.mobile.R.id.btnRight2);
        thirdButton.setOnClickListener(this);
        titleText = rootView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        emptyImage = rootView.findViewById(com.elnoren.mobile.R.id.ivBackTop);
        // Names a view inside the given root, so the field rootView differs from the method
        // argument.
        this.rootView = rootView.findViewById(com.elnoren.ocr.R.id.container);
        // 设置回顶部按钮点击事件
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scrollToTopStatic(DynamicNoteFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Registers for theme changes; onDestroy unregisters.
        ActivityResumeRegistry.register(this);
        applyThemeColors();
    }

    /**
     * True when a row of the list already shows the note with this cid.
     */
    private boolean isNoteInList(NoteInfo noteInfo) {
        if (noteInfo == null || dataList == null) {
            return false;
        }
        for (Parcelable p : dataList) {
            if (p instanceof DynamicDataInfo) {
                NoteInfo note = ((DynamicDataInfo) p).getNote();
                if (note != null && StringUtils3.isEqual(note.getCid(), noteInfo.getCid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the group a topic of the feed was posted in.
     */
    private void openGroupHome(DynamicDataInfo data, boolean fromFeed) {
        Topic4Newest topic = data.getTopic();
        // A topic without a positive circle id opens nothing.
        if (topic == null || topic.getCircleId() <= 0) {
            return;
        }
        GroupUtils.openGroup(getActivity(), topic.getCircleId() + "", null, topic.getCircleName());
    }

    /**
     * Opens the profile of the user with this puid.
     */
    private void openUserHome(String puid, boolean fromFeed) {
        if (StringUtils3.isEmpty(puid)) {
            return;
        }
        startActivity(ProfileIntents.createProfileIntent(getContext(), puid));
    }

    /**
     * Opens the friend group for editing, where members are added to it.
     */
    private void openAddGroupMember(PersonGroup group) {
        Intent intent = new Intent(activity, com.elnoren.study.contacts.ui.ModifyPersonGroupActivity.class);
        intent.putExtra("personGroup", group);
        startActivity(intent);
    }

    /**
     * A topic opens its group; a note opens the profile of its creator.
     */
    public void dispatchItemClick(DynamicDataInfo data) {
        if (data.getType() == 1) {
            openGroupHome(data, true);
        } else if (data.getType() == 2) {
            openUserHome(data.getCreateId(), true);
        }
    }

    @Override
    public void joinGroup(DynamicGroup group) {
        final Group dd = new Group();
        dd.setId("" + group.getId());
        dd.setName(group.getName());
        // Runs the join request through loader 99.
        GroupJoinHelper dialogLifeCycle = GroupJoinHelper.create(activity, dd, loaderManager, 99);
        dialogLifeCycle.setCallback(new GroupJoinHelper.GroupJoinCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDataLoaded(TData<String> result) {

            }

            @Override
            public void onTextAction(String error) {
                if (!StringUtils3.isEmpty(error)) {
                    ToastUtils2.show(getActivity37(DynamicNoteFragment.this), error);
                }
                // "Already joined" is shown as an error but still marks the group joined, so the
                // row stops offering the join.
                if ("已加入过该小组".equals(error) && !group.isJoin()) {
                    /* 刷新item里datasource */

                    group.setJoin(true);
                    getNoteManager(DynamicNoteFragment.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess() {
                /* 刷新item里datasource  */
                group.setJoin(true);
                getNoteManager(DynamicNoteFragment.this).notifyDataSetChanged();
                GroupManager.getInstance(getActivity()).loadGroups(getActivity(), GroupManager.LoadMode.REFRESH);
            }
        });
        dialogLifeCycle.start();
    }

    /**
     * Full-screen popup at the bottom with a "don't show" entry worded for a group or a person.
     * Cancel or a tap on the background closes it.
     */
    private void showMorePopup(final DynamicDataInfo info, View v) {
        View popUpView = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvAddAttention = popUpView.findViewById(com.elnoren.mobile.R.id.tvAddAttention);
        TextView tvShield = popUpView.findViewById(com.elnoren.mobile.R.id.tvShield);
        TextView tvReport = popUpView.findViewById(com.elnoren.mobile.R.id.tvReport);
        TextView tvCancel = popUpView.findViewById(com.elnoren.mobile.R.id.tvCancel);
        View llReport = popUpView.findViewById(com.elnoren.mobile.R.id.llReport);
        View rlpop = popUpView.findViewById(com.elnoren.mobile.R.id.rlpop);
        View llShield = popUpView.findViewById(com.elnoren.mobile.R.id.llShield);
        // The follow entry is hidden.
        tvAddAttention.setVisibility(View.GONE);
        if (info.getType() == 1) {
            tvShield.setText("不显示该小组动态");
        } else {
            tvShield.setText("不显示Ta的动态");
        }

        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                showShareDialogFor(DynamicNoteFragment.this, info);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().show(popupWindow);

    }

    @Override
    public void onPersonClick(DynamicPersonInfo data) {
        // The profile opens by puid.
        startActivity(ProfileIntents.createProfileIntent(getContext(), "" + data.getPuid()));
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    /**
     * Builds the page url for dynamicType: 21, 10, 1, 13 and 12 each have their own, and any other
     * type is the friend-group feed. Each url asks for 20 items with the cursor, except feed 12.
     * The argument named type is the page number, and indexflag is the request tag the result
     * carries back.
     */
    private void loadData(int type, String indexflag) {
        // Cleared until this page is applied, so a pending recommendation waits for it.
        hasMore = false;
        Logger2.getLogger().info("DynamicNote", "-----loadData---------loadType==" + dynamicType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
        logDebug("-----loadData---------loadType==" + dynamicType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
        String url;

        if (dynamicType == 21) {
            url = ApiUrls.buildDynamicUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (dynamicType == 10) {
            url = ApiUrls.getActivitysAllUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (dynamicType == 1) {
            url = ApiUrls.getActivitysAttentionUrl(activity, 20, keyword, 720, indexUpdateTime, indexId, 1);
        } else if (dynamicType == 13) {
            url = ApiUrls.getRecommendDynamicUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (dynamicType == 12) {
            // Feed 12 in the plain feed asks for a fixed recommendation url; a search host asks by
            // keyword and page.
            if (batchEditor == null) {
                url = ApiUrls.buildRecommendUrl(activity, "1,4,100000001,100000006", "0", "20", "", "1", 1, 720);
            } else {
                url = ApiUrls.buildRecommendPagedUrl(keyword, 20, page, "", 720, "1,4,100000001,100000006", "", "", "");
            }
        } else {
            url = ApiUrls.getActivitysFriendsGroupUrl(activity, friendGroup, 20, keyword, 720, indexUpdateTime, indexId);
        }
        Logger2.getLogger().info("DynamicNote", "------observer------url-----=" + url);
        // The flag tells the view model whether a search host made the request.
        viewModel.loadDynamicByTag(url, type, batchEditor != null, indexflag);

    }

    /**
     * Drops from the incoming list each item already shown with the same type and id: topic id,
     * note cid, or resource url for types 3 and 4. It then appends the rest. The caller's list is
     * changed. Example: rows [A] and incoming [A, B] append only B. Incoming items are not
     * compared with each other.
     */
    private void appendNewData(List<DynamicDataInfo> dynamicDataInfoList) {
        if (dynamicDataInfoList == null) return;
        // 去重
        for (int i = 0; i < dynamicDataInfoList.size(); i++) {
            DynamicDataInfo addItem = dynamicDataInfoList.get(i);
            int addTtem = addItem.getType();
            for (int j = 0; j < dataList.size(); j++) {
                Parcelable parcelable = dataList.get(j);
                if (parcelable instanceof DynamicDataInfo) {
                    DynamicDataInfo ddi = (DynamicDataInfo) parcelable;
                    if (addTtem == ddi.getType()) {
                        if (ddi.getType() == 1) {
                            if (addItem.getTopic().getId() == ddi.getTopic().getId()) {
                                dynamicDataInfoList.remove(addItem);
                                // Steps back so the item that moved into this slot is checked.
                                i--;
                                break;
                            }
                        } else if (ddi.getType() == 2) {
                            if (StringUtils3.isEqual(addItem.getNote().getCid(), ddi.getNote().getCid())) {
                                dynamicDataInfoList.remove(addItem);
                                i--;
                                break;
                            }
                        } else if (ddi.getType() == 3 || ddi.getType() == 4) {
                            if (StringUtils3.isEqual(addItem.getData().getResUrl(), ddi.getData().getResUrl())) {
                                dynamicDataInfoList.remove(addItem);
                                i--;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (dynamicDataInfoList != null && !dynamicDataInfoList.isEmpty()) {
            dataList.addAll(dynamicDataInfoList);
        }
    }

    private void showItemPopup(DynamicDataInfo dataInfo, final View root, final int type22) {
        if (dataInfo == null) {
            return;
        }
        // The batch-edit copy shows no popup.
        if (isBatchEdit) {
            return;
        }

        final View coverView = root.findViewById(R.id.cover);
        // The row's cover stays visible until the popup closes.
        coverView.setVisibility(View.VISIBLE);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_3_2, null);
        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });

        // 转发
        Button btn0_0 = contentView.findViewById(R.id.btn0_0);
        btn0_0.setVisibility(View.VISIBLE);
        View line0_0 = contentView.findViewById(R.id.line0_0);
        line0_0.setVisibility(View.VISIBLE);
        btn0_0.setText(getString(R.string.forward_copy));
        // Copy: a topic first gets its group from the circle fields, then the item is copied as an
        // attachment.
        btn0_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                if (type22 == 1) {
                    Topic topic = dataInfo.getTopic();
                    Group4Newest circle = dataInfo.getCircle();
                    Group group = new Group();
                    group.setId(circle.getId());
                    group.setLogo(circle.getLogo());
                    group.setName(circle.getName());
                    group.setIsCheck(circle.getIsCheck());
                    topic.setGroup(group);
                    Attachment copTopic = AttachmentConverter.fromTopic(topic);
                    AttachmentActions.copyAttachment(getHostActivity(DynamicNoteFragment.this), copTopic);
                } else {
                    Attachment att = AttachmentConverter.fromNote(getHostActivity(DynamicNoteFragment.this), dataInfo.getNote());
                    AttachmentActions.copyAttachment(getHostActivity(DynamicNoteFragment.this), att);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 移动
        Button btn0 = contentView.findViewById(R.id.btn0);
        btn0.setText(getString(com.gartetor.R.string.common_move));
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                moveNote(dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line0 = contentView.findViewById(R.id.line0);

        // 删除
        View line1 = contentView.findViewById(com.gartetor.R.id.line1);
        Button btn1 = contentView.findViewById(R.id.btn1);
        btn1.setText(getString(R.string.common_delete));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                showDeleteDialogFor(DynamicNoteFragment.this, dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 待办
        Button btn2 = contentView.findViewById(R.id.btn2);
        btn2.setText(getString(R.string.pcenter_notice_daiban));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                openNoteEditorFor(DynamicNoteFragment.this, dataInfo.getNote());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line2 = contentView.findViewById(R.id.line2);
        // 批量编辑
        Button btn3 = contentView.findViewById(R.id.btn3);
        btn3.setText(getString(com.gartetor.R.string.common_batch_edit));
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                startBatchEditStatic(DynamicNoteFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Notes show move and delete. Batch edit appears only in the plain feed, and btn2 is
        // hidden.
        if (type22 == 2) {
            // 移动，删除
            btn0.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);
            // 不显示 “待办”、“批量编辑”
            btn2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

            if (batchEditor == null) {
                btn3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
            }


            NoteInfo noteInfo = dataInfo.getNote();
            if (noteInfo != null) {
                // A note whose creator matches neither the puid nor the uid of the account loses
                // move, delete and the copy line.
                if (!StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), noteInfo.getCreaterPuid()))
                    if (!StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), noteInfo.getCreaterId())) {
                        btn0.setVisibility(View.GONE);
                        btn1.setVisibility(View.GONE);
                        line0.setVisibility(View.GONE);
                        line1.setVisibility(View.GONE);
                        line0_0.setVisibility(View.GONE);
                    }
            }
        } else if (type22 == 1) {
            btn0.setVisibility(View.GONE);
            if (dynamicType != 21) {
                btn1.setVisibility(View.GONE);
                line0_0.setVisibility(View.GONE);
            } else {
                btn1.setVisibility(View.VISIBLE);
            }

            line0.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);

            btn3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }

        Note info = dataInfo.getNote();
        NoteBook book = null;
        if (info != null) {
            if (!StringUtils3.isEmpty(info.getNotebookCid())) {
                book = dataLoader.getNoteBook(info.getNotebookCid());
            }

            // A notebook marked not operable (0) removes move and delete.
            if (book != null && book.getOperable() == 0) {
                btn0.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);

                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        }

        // Measured unconstrained so its size is known before it is shown.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int popupWidth = contentView.getMeasuredWidth();    //  获取测量后的宽度
        final int popupHeight = contentView.getMeasuredHeight();    //获取测量后的高度

        window.setTouchInterceptor(new View.OnTouchListener() {
            private int x;
            private int y;
            private int width = popupWidth;
            private int height = popupHeight;

            public boolean onTouch(View view, MotionEvent event) {
                this.x = ((int) event.getX());
                this.y = ((int) event.getY());
                // A touch-down outside the measured size closes the popup, as does an outside
                // touch.
                if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((this.x < 0) || (this.x >= this.width) || (this.y < 0) || (this.y >= this.height))) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        Rect rect = new Rect();
        if (root.getVisibility() == View.VISIBLE) {
            root.getGlobalVisibleRect(rect);
        }
        // Places the popup above the row, but at least 30 dp from the top. Example: a row top at
        // 600 px and a 150 px popup give 450; a row top at 100 px gives -50, raised to 30 dp.
        int moveOffset = -popupHeight + rect.top;
        int minOffset = DensityUtil.dip2px(getContext(), 30f);
        if (moveOffset < minOffset) {
            moveOffset = minOffset;
        }

        window.showAtLocation(root, // 要在那个View显示
                Gravity.TOP, // 所在容器位置
                0,  // X轴的位置（正数靠右，负数靠左）
                moveOffset); // Y轴的位置（正数靠下，负数靠上）
        PopupManager.getInstance().register(window);
    }

    /**
     * enterMarkType 3 with the note cid to focus in the shared list.
     */
    private void openShareNoteList(String noteBookCid,String noteBookName,String noteId) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        intent.putExtra("enterMarkType", 3);
        intent.putExtra("noteCid", noteId);
        startActivity(intent);

    }

    /**
     * Opens a recommendation by its type: 1 topic, 4 note, 5 group, 100000001 and 100000006
     * subject page, 200000001 person. A type 1 topic is opened through the navigator and the topic
     * body screen both.
     */
    private void openRecommend(DynamicRecommend recommend) {
        int type22 = recommend.getType();
        if (type22 == 1) {
            DynamicTopic topic = recommend.getDynamicTopic();
            if (topic == null) {
                return;
            }
            Topic topic1 = new Topic();
            topic1.setId(topic.getId());
            Group group = new Group();
            group.setId("" + topic.getCircleId());
            group.setName(topic.getCircleName());
            TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic1, 5);
            topicArgsBean.setExtraFrom(ListRequestCodes.fromDynamic);
            TopicNavigator.getInstance().openTopic(getActivity(), topicArgsBean);
            Bundle args = new Bundle();
            args.putLong("topicId", topic.getId());
            args.putString("groupId", "" + topic.getCircleId());
            args.putString("groupName", topic.getCircleName());
            args.putInt("from", 5);
            args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.fromDynamic);
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            intent.putExtra("args", args);
            startActivityForResult(intent, 62228);
        } else if (type22 == 4) {
            DynamicNote dynamicNote = recommend.getDynamicNote();
            if (dynamicNote == null) {
                return;
            }
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("enterMarkType", 3);
            intent.putExtra("noteId", "" + dynamicNote.getCid());
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromDynamic);
            intent.putExtra("createrPuId", recommend.getPuid());
            intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
            if (TextUtils.isEmpty(dynamicNote.getNotebookName())) {
                // A note without a notebook name shows the root folder name.
                dynamicNote.setNotebookName(getString(R.string.comment_root_folder));
            }

            if (dynamicType == 3) {
                intent.putExtra("showNoteDetail", true);
            }
            intent.putExtra("notebookName", dynamicNote.getNotebookName());
            startActivity(intent);

        } else if (type22 == 5) {
            DynamicGroup dynamicGroup = recommend.getDynamicGroup();
            if (dynamicGroup == null) return;
            int bbsId = dynamicGroup.getId();
            // Groups without a positive id open nothing.
            if (bbsId <= 0) return;
            GroupUtils.openGroupTopicsById(getActivity(), "" + bbsId,
                    null, dynamicGroup.getName());
        } else if (type22 == 100000001) {
            DynamicSubject dynamicSubject = recommend.getDynamicSubject();
            if (dynamicSubject == null) return;
            openSubjectWebPage(dynamicSubject);
        } else if (type22 == 100000006) {
            DynamicSubject dynamicSubject = recommend.getDynamicSubject();
            if (dynamicSubject == null) return;
            openSubjectWebPage(dynamicSubject);
        } else if (type22 == 200000001) {
            DynamicPersonInfo personInfo = recommend.getDynamicPersonInfo();
            startActivity(ProfileIntents.createProfileIntent(getContext(), "" + personInfo.getPuid()));
        }
    }


    /**
     * Removes in place persons with no info or a relationship of 1 or more, by puid or uid, and
     * groups with no info or already joined; the groups kept are marked not joined. Each removal
     * steps the index back so no entry is skipped.
     */
    private void filterRecommendList(List<DynamicRecommend> list, int type22) {
        if (list == null || list.isEmpty()) return;
        if (type22 == 200000001) {
            for (int i = 0; i < list.size(); i++) {
                DynamicPersonInfo personInfo = list.get(i).getDynamicPersonInfo();
                if (personInfo == null) {
                    list.remove(i);
                    i--;
                    continue;
                }
                String acId = "" + personInfo.getPuid();
                if (!StringUtils3.isEmpty(acId)) {
                    int relationship = shieldManager.getRelationshipByPuid(acId);
                    if (relationship >= 1) {
                        list.remove(i);
                        i--;
                        continue;
                    }
                }

                acId = "" + personInfo.getUid();
                if (!StringUtils3.isEmpty(acId)) {
                    int relationship = shieldManager.getRelationshipByUid(acId);
                    if (relationship >= 1) {
                        list.remove(i);
                        i--;
                        continue;
                    }
                }

            }

        } else if (type22 == 5) {
            for (int i = 0; i < list.size(); i++) {
                DynamicGroup dynamicGroup = list.get(i).getDynamicGroup();
                if (dynamicGroup == null) {
                    list.remove(i);
                    i--;
                    continue;
                } else {
                    String bbsId = "" + dynamicGroup.getId();
                    boolean isJoin = GroupManager.getInstance(activity).isJoined(bbsId);
                    if (isJoin) {
                        list.remove(i);
                        i--;
                        continue;
                    } else {
                        dynamicGroup.setJoin(false);
                    }
                }

            }

        }
    }

    /**
     * The subject's url and title open in the common web viewer.
     */
    private void openSubjectWebPage(DynamicSubject dynamicSubject) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(dynamicSubject.getResUrl());
        params.setTitle(dynamicSubject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Click type 1 opens the item, 2 opens it at the replies, and 3 opens its last reply, doing
     * nothing when there is none. A recommended item (isRecom 1) is opened with code 22, any other
     * with 23. In feed 3, notes open with showNoteDetail and loadType 3.
     */
    private void openDetail(DynamicDataInfo dataInfo, int clickType) {
        int type = dataInfo.getType();// 1:话题、2:笔记
        if (clickType == 1) {
            if (type == 2) {// 点击发布的是笔记
                LogTimer.start("openNote", "点击笔记，开始初始化页面");
                NoteInfo noteInfo = dataInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    intent.putExtra(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                // Fills the row's own NoteInfo with the root folder name, so the row shows it too.
                if (TextUtils.isEmpty(noteInfo.getNotebookName())) {
                    noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                }
                if (dynamicType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                startActivity(intent);
            } else if (type == 1) {// 打开话题
                Topic4Newest topic = dataInfo.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean args = new TopicArgsBean(group, topic, 5);
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    args.setExtraFrom(ListRequestCodes.requestCode22);
                } else {
                    args.setExtraFrom(ListRequestCodes.requestCode23);
                }
                // Topics are opened through the navigator and also through the topic body screen,
                // with the topic cached under "topic".
                TopicNavigator.getInstance().openTopic(getActivity(), args);

                Bundle oldArgs = new Bundle();
                CacheManager.getInstance().put("topic", dataInfo.getTopic());
                oldArgs.putLong("topicId", dataInfo.getTopic().getId());
                oldArgs.putString("groupId", topic.getCircleId() + "");
                oldArgs.putString("groupName", topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    oldArgs.putString("groupBBSId", dataInfo.getCircle().getBbsid());
                }
                oldArgs.putInt("from", 5);
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    oldArgs.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    oldArgs.putInt(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", oldArgs);
                startActivityForResult(intent, REQUEST_SELECT_TOPIC);
            }
        } else if (clickType == 2) {
            if (type == 1) {// 话题
                Topic4Newest topic = dataInfo.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean args = new TopicArgsBean(group, topic, 9);
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    args.setExtraFrom(ListRequestCodes.requestCode22);
                } else {
                    args.setExtraFrom(ListRequestCodes.requestCode23);
                }
                TopicNavigator.getInstance().openTopic(getActivity(), args);

                Bundle oldArgs = new Bundle();
                CacheManager.getInstance().put("topic", dataInfo.getTopic());
                oldArgs.putLong("topicId", dataInfo.getTopic().getId());
                oldArgs.putString("groupId", topic.getCircleId() + "");
                oldArgs.putString("groupName", topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    oldArgs.putString("groupBBSId", dataInfo.getCircle().getBbsid());
                }
                oldArgs.putInt("from", 9);
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    oldArgs.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    oldArgs.putInt(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", oldArgs);
                activity.startActivity(intent);
            } else if (type == 2) {// 笔记
                NoteInfo noteInfo = dataInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    intent.putExtra(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }
                if (dynamicType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                intent.putExtra("isScrollToReply", true);
                activity.startActivity(intent);
            }
        } else if (clickType == 3) {// 点击最后评论
            if (type == 1) {// 话题
                Topic4Newest topic = dataInfo.getTopic();
                LastReply lastReply = topic.getLastReply();
                if (lastReply == null) return;
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean args = new TopicArgsBean(group, topic, 3);
                args.setReplyId(lastReply.getReplyId());
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    args.setExtraFrom(ListRequestCodes.requestCode22);
                } else {
                    args.setExtraFrom(ListRequestCodes.requestCode23);
                }
                TopicNavigator.getInstance().openTopic(getActivity(), args);

                // Read again after the navigator call; the second screen opens only if the last
                // reply is still there.
                topic = dataInfo.getTopic();
                lastReply = topic.getLastReply();

                if (lastReply == null) return;
                Bundle oldArgs = new Bundle();
                CacheManager.getInstance().put("topic", dataInfo.getTopic());
                oldArgs.putLong("topicId", topic.getId());
                oldArgs.putString("groupId", topic.getCircleId() + "");
                oldArgs.putString("groupName", topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    oldArgs.putString("groupBBSId", dataInfo.getCircle().getBbsid());
                }
                oldArgs.putInt("from", 3);
                oldArgs.putInt("replyId", lastReply.getReplyId());
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    oldArgs.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    oldArgs.putInt(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }

                Intent intent = new Intent(activity,
                        TopicBodyActivity.class);
                intent.putExtra("args", oldArgs);
                activity.startActivity(intent);
            } else if (type == 2) {// 笔记
                NoteInfo noteInfo = dataInfo.getNote();
                LastReply lastReply = noteInfo.getLastReply();
                if (lastReply == null) return;

                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("from", ListRequestCodes.requestCode29);
                intent.putExtra("replyId", lastReply.getReplyId());
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    intent.putExtra(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }
                if (dynamicType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Despite the name, this sends the "don't show" request for a creator (loader 2, type 2);
     * ShieldNoteLoader removes the creator's notes on success.
     */
    private void loadSearchResult(final DynamicDataInfo item, String noteId, int type) {
        loaderManager.destroyLoader(2);
        loadingView.setVisibility(View.VISIBLE);

        String url = ApiUrls.getShieldUrl(AccountManager.getInstance().getAccount().getPuid(), noteId, type);

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(2, args, new ShieldNoteLoader(item));
    }

    @Override
    public void setCallback(SearchCallback callback) {
        // Must come before onCreateView, because initView reads batchEditor to choose the headers.
        this.batchEditor = callback;
    }

    @Override
    public void openPersonPage(DynamicPersonInfo dynamicPersonInfo) {
        // The friend check screen returns with 65059, which re-renders the rows.
        ValidateFriendActivity.startByPuid(activity,
                65059, dynamicPersonInfo.getPuid() + "",
                false);
    }

    @Override
    public void openGroup(DynamicGroup dynamicGroup) {
        int groupId = dynamicGroup.getId();
        // Groups without a positive id open nothing.
        if (groupId <= 0) return;
        GroupUtils.openGroup(getActivity(), groupId + "", null, dynamicGroup.getName());
    }

    @Override
    public void onRecommendChangeClick() {
        // Reloads with the current paging state. page is not reset, so recommendations are fetched
        // again only while page is still 1.
        loadFirstPage();
    }

    @Override
    public void onNoteGroupSelected(NoteGroup group) {
        // The selection made while the saved group is restored is skipped once; later selections
        // reload.
        if (isFirstLoad) {
            isFirstLoad = false;// 初次加载数据后，将标记置为false
            return;
        }
        // 笔记列表发生变化时，需要重新加载数据
        hasLoaded = false;
        if ((dynamicType == 21
                || dynamicType == 1
                || dynamicType == 10
                || dynamicType == 3) && batchEditor == null) {
            if (dynamicType == 3) {
                // The previously selected group decides whether feed 3 records its notes.
                NoteGroup selectedGroup = titleBar.getLastNoteGroup();
                if (selectedGroup != null && ContactManager2.getInstance(activity)
                        .getGroup(AccountManager.getInstance().getAccount().getPuid(),
                                Integer.parseInt(selectedGroup.getGroupId())) != null) {
                    saveCheckedNotes();
                }
            } else {
                saveCheckedNotes();
            }
        }
        if (dynamicType == 21) {
            NoteEventReporter.reportMine();
        } else if (dynamicType == 3) {
            NoteEventReporter.reportSpecialFollow();
        }
        emptyText.setVisibility(View.GONE);
        reloadFromStart();
    }

    /**
     * Opens the friend check screen for the creator with !isFriend. Topics use the uid and fall
     * back to the puid; notes need a creator puid.
     */
    public void openOwnerProfile(DynamicDataInfo dataInfo, boolean isFriend) {
        if (dataInfo == null) return;
        int type = dataInfo.getType();
        if (type == 1) {// 话题
            Topic topic = dataInfo.getTopic();
            if (topic == null) return;
            String puid = topic.getCreate_puid();
            String uid = topic.getCreaterId() + "";

            if (!StringUtils3.isEmpty(uid)) {
                ValidateFriendActivity.startByUid(activity, 65059, uid, !isFriend);
            } else if (!StringUtils3.isEmpty(puid)) {
                ValidateFriendActivity.startByPuid(activity, 65059, puid, !isFriend);
            }
        } else if (type == 2) {// 笔记
            NoteInfo noteInfo = dataInfo.getNote();
            if (noteInfo == null) return;
            String createrPuid = noteInfo.getCreaterPuid();

            if (StringUtils3.isEmpty(createrPuid)) return;
            ValidateFriendActivity.startByPuid(activity, 65059, createrPuid, !isFriend);
        }
    }

    /**
     * Applies a list result without adding rows; the batch-edit copy and its return get the rows
     * from the shared cache. The cursor, tip, end of load-more, empty text and bottom view are
     * set, and page moves to the result page + 1.
     */
    private void handleListResult(TDataDynamicList<DynamicDataInfo> result) {
        if (result == null) {
            return;
        }

        if (result != null) {
            int page = result.getPage();
            int resultValue = result.getResult();
            if (resultValue == 1 && result.getData() != null) {
                if (page == DEFAULT_PAGE) {
                    if (dynamicType == 1
                            && result.getData().getJudgeAttention() == 1
                            && !StringUtils3.isEmpty(result.getData().getMsg())
                            && batchEditor == null) {
                        headerTextView.setText(result.getData().getMsg());
                        errorView.setVisibility(View.VISIBLE);
                        adapter.setRecommendVisible(true);
                    } else {
                        errorView.setVisibility(View.GONE);
                        adapter.setRecommendVisible(false);
                    }
                }
                loadingView.setVisibility(View.GONE);
                hasLoaded = true;
                indexUpdateTime = result.getData().getIndex_updateTime() + "";
                noteIdList = result.getData().getWordSegmentation();
                indexId = result.getData().getIndex_Id() + "";
                // Row count recorded at page 3, as the other paths do.
                if (page == 3) {
                    loadedCount = dataList.size();
                }
                if (callback != null) {
                    callback.onHasDataChanged(!dataList.isEmpty());
                }
                adapter.notifyDataSetChanged();

                if (dynamicType == 12) {
                    if (batchEditor == null) {
                        int allCount = result.getData().getAllCount();
                        if (dataList.size() >= allCount) {
                            recyclerView.loadMoreFinish(false, false);
                            loadMoreFooter.finishLoad(false, false);
                        } else {
                            recyclerView.loadMoreFinish(false, true);
                            loadMoreFooter.finishLoad(false, true);
                        }
                    } else {
                        if (result.getData().getPage() >= result.getData().getPageCount()) {
                            recyclerView.loadMoreFinish(false, false);
                            loadMoreFooter.finishLoad(false, false);
                        } else {
                            recyclerView.loadMoreFinish(false, true);
                            loadMoreFooter.finishLoad(false, true);
                        }
                    }
                } else {
                    // "-1" from the server ends load-more.
                    if (indexUpdateTime.equals("-1")) {
                        recyclerView.loadMoreFinish(false, false);
                        loadMoreFooter.finishLoad(false, false);
                    } else {
                        recyclerView.loadMoreFinish(false, true);
                        loadMoreFooter.finishLoad(false, true);
                    }
                }

                updateFooterState();

                if (dataList.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(result.getMsg())) {
                        emptyText.setText(R.string.has_no_data);
                    } else {
                        applyNoteBookFilter(result.getMsg());
                    }
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                if (!dataList.isEmpty() && isLoadingMore) {
                    bottomView.setVisibility(View.VISIBLE);
                } else {
                    bottomView.setVisibility(View.GONE);
                }
                this.page = page + 1;
            } else if (resultValue == -2) {
                updateFooterState();
                loadingView.setVisibility(View.GONE);
                if (dataList.size() == 0) {
                    emptyView2.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.GONE);
                }
            } else {
                updateFooterState();
                loadingView.setVisibility(View.GONE);
                if (dataList.size() == 0) {
                    emptyView2.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.GONE);
                }
            }
        } else {
            updateFooterState();
            loadingView.setVisibility(View.GONE);
            if (dataList.size() == 0) {
                emptyView2.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
            }
        }

    }

    // 后台缓存列表并补全本地图片路径，完成后刷新列表
    private void dealData(TDataDynamicList<DynamicDataInfo> result, int page) {
        Logger2.getLogger()
                .i("dynamicNote", "-----dealData-------------------");
        // Caches the page and fills local image paths off the main thread, then applies the rows
        // on the main thread.
        TaskExecutor.getInstance().execute(new BackgroundTask<List<DynamicDataInfo>>() {
            @Override
            public List<DynamicDataInfo> doInBackground() {

                String jsonString;
                Gson gson = GsonProvider.create();
                jsonString = !(gson instanceof Gson) ? gson.toJson(result) : NBSGsonInstrumentation.toJson(gson, result);
                // Pages below 25 of the plain feed with entries are cached per type, group, page
                // and account, so loadLocalCache can show them on the next start.
                if (page != -1 && dynamicType != -1
                        && result.getData().getList() != null
                        && !result.getData().getList().isEmpty()) {
                    if (page < 25 && getBatchEditor(DynamicNoteFragment.this) == null) {
                        //第一页和 第25页以内的都缓存（List<DynamicDataInfo>）
                        if (!StringUtils3.isEmpty(jsonString)) {
                            DynamicListLoader.getInstance(getActivity37(DynamicNoteFragment.this))
                                    .cacheDynamic(dynamicType, friendGroup, page,
                                            AccountManager.getInstance().getAccount().getPuid(), jsonString);
                        }
                    }
                }
                List<DynamicDataInfo> list = result.getData().getList();
                if (getBatchEditor(DynamicNoteFragment.this) == null && list != null && !list.isEmpty()) {
                    for (DynamicDataInfo dataInfo : list) {
                        if (dataInfo.getType() == 2) {// 笔记
                            NoteInfo noteInfo = dataInfo.getNote();
                            // For own notes, images without a local path get it from the local
                            // image store by their code.
                            if (noteInfo != null && StringUtils3.isEqual(noteInfo.getCreaterPuid(),
                                    AccountManager.getInstance().getAccount().getPuid())) {
                                ArrayList<NoteImage> imgList = noteInfo.getImgs();
                                if (imgList != null && !imgList.isEmpty()) {
                                    for (NoteImage noteImages : imgList) {
                                        if (StringUtils3.isEmpty(noteImages.getLocalPath())) {
                                            NoteImageDao dao = NoteImageDao.getInstance(getActivity37(DynamicNoteFragment.this));
                                            TopicImage img = dao.getById(noteImages.getCode());
                                            if (img != null) {
                                                noteImages.setLocalPath(img.getLocalPath());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return list;
            }
        }).subscribe(this, new TaskCallback<List<DynamicDataInfo>>() {
            @Override
            public void onComplete(List<DynamicDataInfo> mNoteList) {
                // A destroyed host ignores the result.
                if (CommonUtils2.isDestroyed(getActivity37(DynamicNoteFragment.this))) {
                    return;
                }
                // Page 1 clears the rows and decides the attention tip, as the cache path does.
                if (page == DEFAULT_PAGE) {
                    Logger2.getLogger()
                            .i("dynamicNote",
                                    "-----dealData----------------mNoteList.clear2();--------------");
                    logDebug("-----dealData----------------mNoteList.clear2();--------------");
                    dataList.clear();
                    if (dynamicType == 1
                            && result.getData().getJudgeAttention() == 1
                            && !StringUtils3.isEmpty(result.getData().getMsg())
                            && getBatchEditor(DynamicNoteFragment.this) == null) {
                        getSubtitleText(DynamicNoteFragment.this).setText(result.getData().getMsg());
                        getTipView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                        getNoteManager(DynamicNoteFragment.this).setRecommendVisible(true);
                    } else {
                        getTipView(DynamicNoteFragment.this).setVisibility(View.GONE);
                        getNoteManager(DynamicNoteFragment.this).setRecommendVisible(false);
                    }
                }
                loadingView.setVisibility(View.GONE);
                setLoadingFlag(DynamicNoteFragment.this, true);
                indexUpdateTime = result.getData().getIndex_updateTime() + "";

                setPendingCids(DynamicNoteFragment.this, result.getData().getWordSegmentation());
                indexId = result.getData().getIndex_Id() + "";
                if (getBatchEditor(DynamicNoteFragment.this) == null) {
                    // The plain feed applies rows through saveNotes with dedup; a search host
                    // appends them as they are.
                    saveNotes(DynamicNoteFragment.this, mNoteList);
                    setPageNumber(DynamicNoteFragment.this, page);
                } else if (mNoteList != null && !mNoteList.isEmpty()) {
                    dataList.addAll(mNoteList);
                }
                setHasMore(DynamicNoteFragment.this, true);
                if (page == 3) {
                    // Row count recorded at page 3, in offset.
                    setOffset(DynamicNoteFragment.this, dataList.size());
                }
                Logger2.getLogger()
                        .i("dynamicNote", "-----------dealData--------====" + dataList.size());
                if (getCallback(DynamicNoteFragment.this) != null) {
                    getCallback(DynamicNoteFragment.this).onHasDataChanged(!dataList.isEmpty());
                }
                getNoteManager(DynamicNoteFragment.this).notifyDataSetChanged();

                if (dynamicType == 12) {
                    if (getBatchEditor(DynamicNoteFragment.this) == null) {
                        int allCount = result.getData().getAllCount();
                        if (dataList.size() >= allCount) {
                            getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, false);
                            getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, false);
                        } else {
                            getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, true);
                            getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, true);
                        }
                    } else {
                        if (result.getData().getPage() >= result.getData().getPageCount()) {
                            getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, false);
                            getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, false);
                        } else {
                            getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, true);
                            getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, true);
                        }
                    }
                } else {
                    if (indexUpdateTime.equals("-1")) {
                        getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, false);
                        getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, false);
                    } else {
                        getRecyclerView(DynamicNoteFragment.this).loadMoreFinish(false, true);
                        getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, true);
                    }
                }
                refreshEmptyStateCheck(DynamicNoteFragment.this);
                if (dataList.isEmpty()) {
                    getEmptyText(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(result.getMsg())) {
                        getEmptyText(DynamicNoteFragment.this).setText(R.string.has_no_data);
                    } else {
                        applyNoteBookFilterStatic(DynamicNoteFragment.this, result.getMsg());
                    }
                } else {
                    getEmptyText(DynamicNoteFragment.this).setVisibility(View.GONE);
                }
                if (!dataList.isEmpty() && isLoadingMore(DynamicNoteFragment.this)) {
                    getBottomView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getBottomView(DynamicNoteFragment.this).setVisibility(View.GONE);
                }

                if (getBatchEditor(DynamicNoteFragment.this) == null) {
                    // The plain feed rebuilds its load-more footer after each page.
                    refreshAfterScroll(DynamicNoteFragment.this);
                }
                // The next request asks for the page after this one.
                DynamicNoteFragment.this.page = page + 1;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Builds a ParameterizedType from a raw type and its type arguments, with no owner type, for
     * generic parsing.
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * Reads a cached page unless the list has loaded from the network while online, the page is
     * past 25, or a search host asked; in those cases the callback is confirmed at once. The
     * second argument is the friend group and the fourth the request tag, as loadFirstPage passes
     * them.
     */
    private void loadLocalCache(int nid, String puid, final int pageIndex, final String createDate, final ConfirmCallback callback) {
        Logger2.getInstance().i("DynamicNote", "--------loadLocalCache-------");
        if (hasLoaded && StringUtils2.isNetworkConnected(activity)) {
            if (callback != null) {
                callback.onConfirm();
            }
            return;
        }
        if (pageIndex > 25) {
            if (callback != null) {
                callback.onConfirm();
            }
            return;
        }
        if (batchEditor != null) {
            if (callback != null) {
                callback.onConfirm();
            }
            return;
        }

        viewModel.loadDynamicList(this, nid, puid,
                AccountManager.getInstance().getCurrentAccount().getPuid(), pageIndex, createDate, callback);
    }

    /**
     * Merges a recommendation block into the rows. Its type comes from the first entry, and
     * entries are filtered by filterRecommendList. When the field page is not 1, the new entries
     * are added to the first block already listed. When it is 1, a new block goes in as the 10th
     * row, or last with fewer than 10 rows, and activity items go to the top.
     */
    private void mergeRecommendList(TDynamicRecommendList<DynamicRecommend> recommendList) {
        List<DynamicDataInfo> listTag = recommendList.getListTag();
        List<DynamicRecommend> list = recommendList.getList();
        int type = 0;
        if (list != null && !list.isEmpty()) {
            DynamicRecommend arr = list.get(0);
            type = arr.getType();
        }

        if (type != 0) {
            filterRecommendList(list, type);

            if (page != 1) {
                int recommendListIndex = 0;
                DynamicRecommendList recommendList2 = null;
                for (int index = 0; index < dataList.size(); index++) {
                    Parcelable parcelable = dataList.get(index);
                    if (parcelable instanceof DynamicRecommendList) {
                        recommendList2 = (DynamicRecommendList) parcelable;
                        recommendListIndex = index;
                        break;
                    }
                }
                if (recommendList2 != null) {
                    List<DynamicRecommend> recommends = recommendList2.getList();
                    if (!recommends.isEmpty() && !list.isEmpty()) {
                        recommends.addAll(list);//合并集合
                        recommendList2.setList(recommends);//更新集合
                        dataList.remove(recommendListIndex);//移除旧的对象
                        dataList.add(recommendListIndex, recommendList2);//添加新的对象
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {       //第一页数据进来的时候，才要进行重新赋值
                if (!list.isEmpty() && !dataList.isEmpty()) {//过滤之后，如果集合为空就不添加进去了
                    DynamicRecommendList recommendList2 = new DynamicRecommendList();
                    recommendList2.setType(type);
                    recommendList2.setList(list);
                    // Example: with 20 rows the block takes index 9 and the rows from there move
                    // down one.
                    if (dataList.size() >= 10) {
                        dataList.add(9, recommendList2);
                    } else {
                        dataList.add(recommendList2);
                    }
                }

                // 合并活动动态集合
                if (listTag != null && !listTag.isEmpty() && !dataList.isEmpty()) {
                    // Activity items are marked (isActivity 1) before they are put at the top.
                    for (DynamicDataInfo dynamicDataInfo : listTag) {
                        dynamicDataInfo.setIsActivity(1);
                    }
                    dataList.addAll(0, listTag);
                }
            }
        }
    }

    /**
     * Unlike appendNewData, a listed row that matches an incoming item by type and id is removed,
     * and all incoming items are appended, so fresh copies replace old ones at the end.
     */
    private void mergeDynamicInfos(List<DynamicDataInfo> loadList) {
        if (loadList == null) {
            return;
        }
        for (int index = 0; index < loadList.size(); index++) {
            DynamicDataInfo loadInfo = loadList.get(index);
            int loadType = loadInfo.getType();
            for (int localIndex = 0; localIndex < dataList.size(); localIndex++) {
                Parcelable parcelable = dataList.get(localIndex);
                if (parcelable instanceof DynamicDataInfo) {
                    DynamicDataInfo dataInfo = (DynamicDataInfo) parcelable;
                    int dataType = dataInfo.getType();
                    if (loadType == dataType) {
                        if (loadType == 1) {
                            Topic loadContent = loadInfo.getTopic();
                            Topic cacheContent = dataInfo.getTopic();
                            if (loadContent.getId() == cacheContent.getId()) {
                                dataList.remove(dataInfo);
                                break;
                            }
                        } else if (loadType == 2) {
                            Note loadContent = loadInfo.getNote();
                            Note cacheContent = dataInfo.getNote();
                            if (StringUtils3.isEqual(loadContent.getCid(), cacheContent.getCid())) {
                                dataList.remove(dataInfo);
                                break;
                            }
                        } else if (loadType == 3
                                || loadType == 4) {
                            if (StringUtils3.isEqual(loadInfo.getData().getResUrl(), dataInfo.getData().getResUrl())) {
                                dataList.remove(dataInfo);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (loadList != null && !loadList.isEmpty()) {
            dataList.addAll(loadList);
        }
    }


    /**
     * Praises a note of the feed, or takes the praise back, as togglePraise does for topics: the
     * row changes at once and the request follows; while it runs the note is marked praising.
     */
    private void togglePraise(final NoteInfo note) {
        // A note with a praise request in flight ignores further taps.
        if (note == null || note.isPraiseing()) {
            return;
        }
        if (dynamicType == 21) {
            NoteEventReporter.reportMineLike();
        } else if (dynamicType == 3) {
            NoteEventReporter.reportSpecialFollowLike();
        }
        String url;
        // The row changes before the request; the count never goes below 0.
        if (note.getIsPraise() == 0) {
            url = ApiUrls.addNotePraiseUrl(activity, note.getCid());
            note.setIsPraise(1);
            note.setPraise_count(note.getPraise_count() + 1);
        } else {
            url = ApiUrls.cancelNotePraiseUrl(activity, note.getCid());
            note.setIsPraise(0);
            note.setPraise_count(Math.max(0, note.getPraise_count() - 1));
        }
        note.setPraiseing(true);
        adapter.notifyDataSetChanged();
        new PraiseRequest(activity).request(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                // The in-flight mark is cleared on success and on error; only a result of 1 posts
                // a NoteChangeEvent.
                note.setPraiseing(false);
                if (result != null && result.getResult() == 1) {
                    EventBus.getDefault().post(new NoteChangeEvent(note));
                }
            }

            @Override
            public void onError(Throwable e) {
                note.setPraiseing(false);
            }
        });
    }

    /**
     * Same as the note overload but without an in-flight check. isSelectAll carries the in-flight
     * state: true before the request and false on completion, each time passed to
     * notifyPraiseState. A result of 1 clears the topic cache and reports the change.
     */
    private void togglePraise(final Topic4Newest topic) {
        if (dynamicType == 21) {
            NoteEventReporter.reportMineLike();
        } else if (dynamicType == 3) {
            NoteEventReporter.reportSpecialFollowLike();
        }
        String url;
        if (topic.getIsPraise() == 0) {
            url = ApiUrls.praiseTopicUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        } else {
            url = ApiUrls.cancelPraiseTopicUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        }
        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);
        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        PraiseRequest praiseRequest = new PraiseRequest(activity);
        isSelectAll = true;
        DynamicEventBus.getInstance().notifyPraiseState(isSelectAll.booleanValue(), NotifyFrom.TOPICBODY, topic);

        TaskCallback<TData<PraiseResult>> callback = new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                if (result.getResult() == 1) {
                    TopicCacheManager.getInstance().clearCache();
                    DynamicEventBus.getInstance().notifyTopicChanged(topic, NotifyFrom.TOPICBODY);
                }
                isSelectAll = false;
                DynamicEventBus.getInstance().notifyPraiseState(isSelectAll.booleanValue(), NotifyFrom.TOPICBODY, topic);
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        praiseRequest.request(this, url, callback
        );
    }

    /**
     * Opens the note editor in the default notebook. An id of "-1" gets a placeholder notebook
     * with cid "-1"; another id is looked up; with no id, the notebook with the fixed personal
     * name is used. Feed 3 starts from the activity; the others start for a result.
     */
    public void openCreateNote(String revealAction, ArrayList<Attachment> attachmentList,
                               ArrayList<ForwardPictureInfo> forwardPictureInfoslist, String ocrText) {
        Intent editIntent = new Intent(activity, CreateNoteActivity.class);
        NoteBook noteBook = null;
        String defaultNoteBookId = DefaultNoteBookProvider.getDefaultNoteBookId(activity, 1);
        if (!TextUtils.isEmpty(defaultNoteBookId)) {
            if ("-1".equals(defaultNoteBookId)) {
                noteBook = new NoteBook();
                noteBook.setCid("-1");
            } else {
                noteBook = NoteBookDao.getInstance(activity).findById(defaultNoteBookId);
            }
        } else {
            noteBook = dataLoader.findByName(null, "个人笔记");
        }
        editIntent.putExtra("noteBook", noteBook);
        editIntent.putExtra("action", revealAction);
        // OCR text is passed only when it is not blank.
        if (!StringUtils3.isBlank(ocrText)) {
            editIntent.putExtra("ocr_text", ocrText);
        }
        editIntent.putExtra("useNewEditor", true);
        // 是否需要保存草稿箱
        editIntent.putExtra("isSaveDraft", true);
        if (attachmentList != null) {
            editIntent.putExtra("listAttachment", attachmentList);
        }
        if (forwardPictureInfoslist != null) {
            editIntent.putExtra("pictureList", forwardPictureInfoslist);
        }
        editIntent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);

        if (dynamicType == 3) {
            editIntent.putExtra("showNoteDetail", true);
            activity.startActivity(editIntent);
        } else {
            startActivityForResult(editIntent, 62226);
        }

    }

    /**
     * Adds or removes a contact from the special-follow (top) list. Loading states are skipped,
     * and a null response is read as an empty message. On success the contacts update; feeds 6 and
     * 7 reload from page 1 with a new list given to the adapter, other feeds only re-render.
     */
    public void setSpecialFocus(final String cid, boolean special) {
        loadingView.setVisibility(View.VISIBLE);
        final int newSpecial = special ? 1 : 0;
        viewModel.fetchNoteResultWithParams(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid(),
                "", cid, newSpecial).observe(this, new Observer<Resource2<TMsg<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<String>> response) {
                if (response.isLoading()) {
                    return;
                }
                TMsg<String> result = response.data;
                if (result == null) {
                    result = new TMsg<>();
                }
                loadingView.setVisibility(View.GONE);
                if (result.getResult() == 1) {
                    if (newSpecial == 1) {
                        getNoteModel(DynamicNoteFragment.this).addToTop(cid);
                    } else {
                        getNoteModel(DynamicNoteFragment.this).cancelTop(cid);
                    }
                    if (dynamicType != 6 &&
                            dynamicType != 7) {
                        adapter.notifyDataSetChanged();
                    } else {
                        dataList = new ArrayList<>();
                        adapter.setNewData(dataList);
                        page = 1;
                        adapter.setShareVisible(true);
                        offset = 0;
                        indexUpdateTime = "";
                        indexId = "";
                        logDebug("--------SetSpecialFocusCallBack-----------");
                        loadNoteListStatic(DynamicNoteFragment.this);
                    }
                } else {
                    String error = result.getErrorMsg();
                    error = StringUtils3.isEmpty(error) ? "加载失败了，稍候再试吧" : error;
                    ToastUtils2.showToast(activity, error);
                }
            }
        });
    }

    public void setListener(Callback2 callback2) {
        // Host listener for data changes and batch-edit resets.
        this.callback = callback2;
    }

    @Override
    public void showSearchHistory() {

    }

    /**
     * A new search: the keyword is kept and the list loads again from its first page.
     */
    @Override
    public void filterSuggestions(String key) {
        keyword = key;
        resetList();
    }

    public void logDebug(String msg) {

    }

    public void onDynamicInfoSelected(DynamicDataInfo dataInfo) {

    }

    public int getLayoutId() {
        return com.elnoren.mobile.R.layout.fragment_share_dynamic_list2;
    }

    @Override
    public void onResult(boolean result) {

    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so the back press is not consumed here.
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DynamicNoteFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Handles the topic deletion response (loader 5). The loader is destroyed first so the next
     * deletion sends a new request. On success the topic cache is cleared, the server message is
     * shown and the row goes.
     */
    public class TopicDeleteLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DynamicDataInfo dataInfo;

        public TopicDeleteLoader(DynamicDataInfo dataInfo) {
            this.dataInfo = dataInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int arg0, Bundle arg1) {
            if (arg0 == 5) {
                return new DepDataLoader<>(activity, arg1, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                TopicCacheManager.getInstance().clearCache();
                ToastUtils2.showToast(activity, result.getMsg());
                dataList.remove(dataInfo);
                adapter.notifyDataSetChanged();
                refreshEmptyStateStatic(DynamicNoteFragment.this);
            } else {
                String error = result.getErrorMsg();
                // A fixed failure text replaces an empty server error.
                error = StringUtils3.isEmpty(error) ? "抱歉，话题删除失败~~(>_<)~~，请稍后再试"
                        : error;
                ToastUtils2.showToast(activity, error);
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    /**
     * Handles the "don't show group" response (loader 6). On success every topic of that group is
     * removed. An empty list then reloads from page 1 with a new list object and a reset cursor.
     */
    public class CircleHideLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DynamicDataInfo dataInfo;

        public CircleHideLoader(DynamicDataInfo dataInfo) {
            this.dataInfo = dataInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int arg0, Bundle arg1) {
            if (arg0 == 6) {
                return new DepDataLoader<>(activity, arg1, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                ToastUtils2.showToast(activity, result.getMsg());
                for (int index = 0; index < dataList.size(); index++) {
                    Parcelable parcelable = dataList.get(index);
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) parcelable;
                        if (info.getType() == 1) {
                            // Topics match by circle id; the index steps back after each removal
                            // so no row is skipped.
                            if (StringUtils3.isEqual(info.getCircle().getId(), dataInfo.getCircle().getId())) {
                                dataList.remove(info);
                                index--;
                            }
                        }
                    }
                }
                if (dataList.isEmpty()) {
                    dataList = new ArrayList<>();
                    adapter.setNewData(dataList);
                    page = 1;
                    offset = 0;
                    setPageIndex(DynamicNoteFragment.this, 1);
                    adapter.setShareVisible(true);
                    indexId = "";
                    indexUpdateTime = "";
                    logDebug("--------CancelGroupVisibleCallback-----------");
                    loadNoteListStatic(DynamicNoteFragment.this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String error = result.getErrorMsg();
                error = StringUtils3.isEmpty(error) ? "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试"
                        : error;
                ToastUtils2.showToast(activity, error);
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    /**
     * Handles the "don't show creator" response (loader 2). On success every note by that
     * creator's puid is removed, and an empty list reloads from page 1.
     */
    public class ShieldNoteLoader implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        public DynamicDataInfo dataInfo;

        public ShieldNoteLoader(DynamicDataInfo dataInfo) {
            this.dataInfo = dataInfo;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> result) {
            loaderManager.destroyLoader(2);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                ToastUtils2.showToast(activity, result.getMsg());
                for (int index = 0; index < dataList.size(); index++) {
                    Parcelable parcelable = dataList.get(index);
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) parcelable;
                        int type = info.getType();
                        if (type == 2) {
                            if (StringUtils3.isEqual(info.getNote().getCreaterPuid(), dataInfo.getNote().getCreaterPuid())) {
                                dataList.remove(info);
                                index--;
                            }
                        }
                    }
                }
                if (dataList.isEmpty()) {
                    dataList = new ArrayList<>();
                    adapter.setNewData(dataList);
                    page = 1;
                    setPageIndex(DynamicNoteFragment.this, 1);
                    adapter.setShareVisible(true);
                    offset = 0;
                    indexId = "";
                    indexUpdateTime = "";
                    logDebug("--------ShieldHisNoteCallBack-----------");
                    loadNoteListStatic(DynamicNoteFragment.this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String error = result.getErrorMsg();
                error = StringUtils3.isEmpty(error) ? "关闭失败了,请重试" : error;
                ToastUtils2.showToast(activity, error);
            }
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int arg0, Bundle arg1) {
            if (arg0 == 2) {
                return new MsgLoader<>(activity, arg1, String.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> arg0) {

        }
    }

    /**
     * Handles the reloaded topic (loader 19) and puts it in place of the row with the same id. A
     * response without topic or circle changes nothing.
     */
    public final class TopicRefreshLoader implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public String topicId;

        public TopicRefreshLoader(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> result) {
            loaderManager.destroyLoader(19);
            if (result.getResult() == 1) {
                DynamicDataInfo dataInfo = result.getMsg();
                if (dataInfo == null) {
                    return;
                }
                if (dataInfo.getTopic() == null || dataInfo.getCircle() == null) {
                    return;
                }
                int type = dataInfo.getType();
                for (int index = 0; index < dataList.size(); index++) {
                    Parcelable parcelable = dataList.get(index);
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) parcelable;
                        if (type == 1) {
                            if (info.getType() == 1) {
                                Topic topic = info.getTopic();
                                if (topic == null) {
                                    continue;
                                }
                                if (!StringUtils3.isEqual(topicId, "" + topic.getId())) {
                                    continue;
                                }
                                // Replaced at the same index, so the row keeps its position.
                                dataList.remove(parcelable);
                                dataList.add(index, dataInfo);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }

        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int arg0, Bundle arg1) {
            if (arg0 == 19) {
                return new MsgLoader<>(activity, arg1, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> arg0) {

        }

    }

    /**
     * Handles the reloaded note (loader 18). The first row with the same cid gets the new note,
     * keeping the row's flower data and open state.
     */
    public final class NoteRefreshLoader implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public NoteRefreshLoader() {
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> result) {
            loaderManager.destroyLoader(18);
            if (result == null) {
                return;
            }
            if (result.getResult() == 1) {
                DynamicDataInfo dataInfo = result.getMsg();
                if (dataInfo == null) {
                    return;
                }
                int type = dataInfo.getType();
                for (Parcelable parcelable : dataList) {
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo dataInfo2 = (DynamicDataInfo) parcelable;
                        if (type == 2) {
                            if (dataInfo2.getType() == 2) {
                                Note note = dataInfo2.getNote();
                                if (note == null) {
                                    continue;
                                }
                                NoteInfo newNote = dataInfo.getNote();
                                if (newNote == null) {
                                    continue;
                                }
                                if (!StringUtils3.isEqual(note.getCid(), newNote.getCid())) {
                                    continue;
                                }
                                newNote.setFlowerData(dataInfo2.getNote().getFlowerData());
                                newNote.setOpenedState(dataInfo2.getNote().getOpenedState());
                                dataInfo2.setNote(newNote);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 18) {
                return new MsgLoader<>(activity, args, DynamicDataInfo.class);
            }
            return null;
        }
    }
}
