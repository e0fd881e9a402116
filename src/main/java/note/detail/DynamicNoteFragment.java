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

import app.recycler.adapter.base.core.DialogHost;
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
import app.note.draft.NoteBookDao;
import app.study.mobile.note.dao.NoteCacheDao;
import app.note.draft.NoteDao;
import app.image3.PreferenceUtils;
import app.study.mobile.registry.ActivityResumeRegistry;
import app.study.mobile.search.BatchEditHelper;
import app.search.history.SearchBaseView;
import app.study.mobile.topic.reply.DynamicHelper;
import app.base.lifecycle.ActivityLauncher;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class DynamicNoteFragment extends BaseFragment implements View.OnClickListener,
                                                                            NoteListTitleBar.TitleBarListener,
                                                                            ActivityResumeRegistry.DynamicEventListener,
                                                                            SearchBaseView,
                                                                            ShareDynamicRecommendItemView.ShareRecommendListener,
                                                                            DynamicItemHelper.ItemActionListener,
                                                                            SwipeRecyclerView.LoadMoreListener,
                                                                            NoteLoadCallback {

    public interface Callback2 {
        void onHasDataChanged(boolean z);

        void onDataReset();
    }

    public static final int REQUEST_SEARCH = 1004;
    public static final int REQUEST_LOAD_MORE = 1096;
    public static final int REQUEST_PICK_NOTE = 65320;
    public static final int REQUEST_CODE = 62241;
    public static final int REQUEST_ADD_NOTE = 662;
    public static final int REQUEST_IMPORT_LOG = 62247;
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int LOAD_STATE_FLAG = 0x42;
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
    public static String CHECK_POS_KEY = "dynamic_note_check_pos";
    public static String CHECK_FRIEND_GROUP_KEY = "sp_dynamic_check_friend_group";
    public static String CHECK_FRIEND_GROUP_NAME_KEY = "sp_dynamic_check_friend_group_name";
    public static final String NEW_BOOK_KEY = "sp_new_dynamic_note_book";
    public static String LAST_INSERT_NOTE_KEY = "dynamic_lastest_insert_note";
    public static String RECOMMEND_GROUP_ID_KEY = "recommend_groupid";
    public static int LOADER_ID = 88;
    public static final int REQUEST_UNUSED_3 = 3;
    public static final int REQUEST_UNUSED_1 = 1;
    public static final int REQUEST_PICK_ATTACHMENT = 62227;
    public static final int REQUEST_SELECT_TOPIC = 62228;
    public static final int REQUEST_ADD_NOTE2 = 1085;

    public static Executor BACKGROUND_EXECUTOR = ThreadPools.getBackgroundExecutor();

    public DynamicHelper dynamicHelper;
    public String logTag;
    public View rootView;
    public View headerView;
    public View emptyView;
    public ArrayList<DynamicDataInfo> dynamicItems;
    public int listCount;
    public ContactManager2 contactManager;
    public int pageCount;
    public List<String> noteIdList;
    public CustomerDialog loadingDialog;
    public SmartRefreshLayout refreshLayout;
    public View deleteView;
    public String requestTag;
    public String accountTag;
    public Activity activity;
    public View subCoverView;
    public BatchEditHelper batchEditor;
    public View deleteCoverView;
    public NoteCacheDao noteCacheDao;
    public LoadMoreFooter loadMoreFooter;
    public View headerCommonView;
    public View cameraView;
    public View voiceInputView;
    public View editBarView;
    public View shareView;
    public View moveView;
    public List<Parcelable> dataList;
    public View deleteButtonView;
    public DynamicSwipeRecyclerView recyclerView;
    public View loadingView;
    public View selectAllView;
    public View contentView;
    public View cancelView;
    public Button leftButton;
    public TextView noteCountTextView;
    public Button rightButton;
    public boolean batchMode;
    public Button thirdButton;
    public boolean isBatchEdit;
    public TextView titleText;
    public Callback2 callback;
    public ImageView iconView;
    public DynamicNoteViewModel viewModel;
    public LoaderManager loaderManager;
    public OffsetLinearLayoutManager layoutManager;
    public DynamicNoteAdapter adapter;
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
    public int page = 1;
    public int loadedCount = 0;
    public Handler handler = new Handler();
    public String shareGroupTag = "shareDynamicFriendGroup";
    public int defaultType = 21;
    public int dynamicType = 1;
    public long lastRefreshTime = 0L;
    public String indexUpdateTime = "";
    public String indexId = "";
    public boolean hasLoaded = false;
    public boolean isLoadingMore = false;
    public boolean isRefreshing = false;
    public String friendGroup = "";
    public boolean isFirstLoad = true;
    public TDynamicRecommendList<DynamicRecommend> recommendList = null;
    public boolean hasMore = false;
    public boolean isLocalCacheShown = false;
    public int recommendType = 200000001;
    public int recommendPage = 1;
    public int recommendPageCount = 1;
    // 用来存储已勾选的动态对象
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();

    /**
     * Both the start and the success callbacks clear account data and reload, so notes are
     * refreshed whenever the account state changes.
     */
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onStart3() {
            clearAccountData();
            reloadNotesOnAccount();
        }

        @Override
        public void onSuccess2() {
            clearAccountData();
            reloadNotesOnAccount();
        }

        @Override
        public void onFinish2() {
        }
    };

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
            // An empty notebook cid opens the default notebook. A cid known to the local dao opens
            // locally; any other cid is fetched remotely.
            String notebookCid = info.getNote().getNotebookCid();
            if (StringUtils3.isEmpty(notebookCid)) {
                openDefaultNoteBook(DynamicNoteFragment.this);
            } else if (NoteBookDao.getInstance(getHostActivity(DynamicNoteFragment.this)).getNoteBook(notebookCid) != null) {
                // 本地已有该笔记本时直接打开
                NoteListFragment.openNoteBook(getHostActivity(DynamicNoteFragment.this), notebookCid);
            } else {
                openRemoteNoteBook(DynamicNoteFragment.this, info);
            }
        }

        @Override
        public void onSelectChanged(DynamicDataInfo info) {
            // 已勾选则取消勾选，否则加入勾选列表
            int index = -1;
            // Entries match only when they share a type. Type 1 entries compare topic ids and type
            // 2 entries compare note cids; other types never match, so they are always added.
            for (int i = 0; i < getSelectedList(DynamicNoteFragment.this).size(); i++) {
                DynamicDataInfo selected = (DynamicDataInfo) getSelectedList(DynamicNoteFragment.this).get(i);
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
            // A found match is removed, otherwise the item is added, so a second tap on the same
            // item undoes the first.
            if (index >= 0) {
                getSelectedList(DynamicNoteFragment.this).remove(index);
            } else {
                getSelectedList(DynamicNoteFragment.this).add(info);
            }
            // The select-all state is recomputed after each toggle so it stays in step with the
            // list.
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
            // Taps within 500 ms of the previous one, or after the activity is destroyed, are
            // ignored.
            if (!CommonUtils.isFastClick(500L) && !CommonUtils2.isActivityDestroyed(getHostActivity(DynamicNoteFragment.this))) {
                int type = info.getType();
                // Only topics and notes get a popup; other types do nothing.
                if (type == 1 || type == 2) { // 1 为话题， 2 为笔记
                    showPopupWithPosition(DynamicNoteFragment.this, info, view, type);
                }
            }
        }
    };

    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout layout) {
            onPullRefresh(DynamicNoteFragment.this);
        }
    };

    public Observer<TDataDynamicList<DynamicDataInfo>> dataObserver = new Observer<TDataDynamicList<DynamicDataInfo>>() {
        @Override
        public void onChanged(@Nullable TDataDynamicList<DynamicDataInfo> list) {
            Logger2.getInstance().info("offsetY", "------onChanged-----=");
            Logger2.getInstance().info("DynamicNote", "------observer------onChanged-----=");
            // The refresh indicator, header, empty view and loading flag are reset before the
            // result is inspected, so every branch below begins from a hidden state.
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
                    handleDataResult(DynamicNoteFragment.this, list, resultPage);
                } else if (result == -2) {
                    Logger2.getInstance().info("DynamicNote", "------observer------onChanged-----=result == -2");
                    finishLoading(DynamicNoteFragment.this);
                    loadingView.setVisibility(View.GONE);
                    // The empty view replaces the top bar only when nothing is shown, so a failed
                    // load keeps existing items visible.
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
                        errorMsg = "\u52a0\u8f7d\u5931\u8d25";
                    }
                    // Failure and null results only toast when the user pulled to refresh or
                    // nothing is on screen, so a silent background reload that fails keeps the old
                    // list without interrupting the user.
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

    public Observer<TDataDynamicList<DynamicDataInfo>> cacheObserver = new Observer<TDataDynamicList<DynamicDataInfo>>() {
        @Override
        public void onChanged(@Nullable TDataDynamicList<DynamicDataInfo> list) {
            // Cache results can arrive after the host activity is gone, so the observer returns
            // before touching any view.
            if (CommonUtils2.isActivityDestroyed(getHostActivity(DynamicNoteFragment.this))) {
                return;
            }
            // Cached results are filtered by request tag like network results; a null list passes
            // this check but then does nothing, because the body below requires a result of 1.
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
                // Only the first cached page clears the list and decides the attention tip; later
                // pages append to what page one left in place.
                if (cachePage == 1) {
                    dataList.clear();
                    // The attention tip shows only for dynamic type 1, when the server flags it
                    // with judgeAttention 1, supplies a message, and this fragment has no host
                    // fragment.
                    if (dynamicType == 1 && list.getData().getJudgeAttention() == 1 && !StringUtils3.isEmpty(list.getData().getMsg())
                            && getHostFragment(DynamicNoteFragment.this) == null) {
                        getTipTextView(DynamicNoteFragment.this).setText(list.getData().getMsg());
                        getTipView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                        getAdapter(DynamicNoteFragment.this).setShowAttentionTip(true);
                    } else {
                        getTipView(DynamicNoteFragment.this).setVisibility(View.GONE);
                        getAdapter(DynamicNoteFragment.this).setShowAttentionTip(false);
                    }
                }
                List<DynamicDataInfo> tempList = list.getData().getList();
                setCurrentPage(DynamicNoteFragment.this, cachePage);
                appendItems(DynamicNoteFragment.this, tempList);
                logDebug(new StringBuilder().append("-----loadLocalCache---------tempList==")
                        .append(tempList == null ? 0 : tempList.size()).toString());
                // The count is recorded only when the third cached page arrives, so it holds the
                // list size after three pages, for example 60 items when each page holds 20.
                if (cachePage == 3) {
                    setCachedCount(DynamicNoteFragment.this, dataList.size());
                }
                TDynamicRecommendData<DynamicRecommend> recommendData = list.gettDynamicRecommendData();
                if (recommendData != null && dynamicType == 1 && cachePage == 1 && recommendData.getData() != null) {
                    setRecommendData(DynamicNoteFragment.this, recommendData.getData());
                }
                getAdapter(DynamicNoteFragment.this).notifyDataSetChanged();
                // Index time and id are kept as strings through concatenation and sent with the
                // next page request; the value "-1" is checked below.
                indexUpdateTime = "" + list.getData().getIndex_updateTime();
                indexId = "" + list.getData().getIndex_Id();
                logDebug("-----loadLocalCache---------loadType==" + dynamicType + "----index_updateTime---" + indexUpdateTime
                        + "-------index_Id----" + indexId);
                // Type 12 decides whether more can load from counts; other types rely on the index
                // update time instead.
                if (dynamicType == 12) {
                    // Without a host fragment, loading stops once the list holds at least allCount
                    // items; with one, it stops when the page reaches pageCount. For example, 40
                    // items against an allCount of 40 stops loading.
                    if (getHostFragment(DynamicNoteFragment.this) == null) {
                        int allCount = list.getData().getAllCount();
                        if (dataList.size() >= allCount) {
                            getRecyclerView(DynamicNoteFragment.this).a(false, false);
                            getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, false);
                        } else {
                            getRecyclerView(DynamicNoteFragment.this).a(false, true);
                            getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, true);
                        }
                    } else if (list.getData().getPage() >= list.getData().getPageCount()) {
                        getRecyclerView(DynamicNoteFragment.this).a(false, false);
                        getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, false);
                    } else {
                        getRecyclerView(DynamicNoteFragment.this).a(false, true);
                        getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, true);
                    }
                } else if (indexUpdateTime.equals("-1")) {
                    // "-1" 表示没有更多数据
                    getRecyclerView(DynamicNoteFragment.this).a(false, false);
                    getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, false);
                } else {
                    getRecyclerView(DynamicNoteFragment.this).a(false, true);
                    getLoadMoreFooter(DynamicNoteFragment.this).finishLoad(false, true);
                }
                if (!dataList.isEmpty() && shouldShowTopBar(DynamicNoteFragment.this)) {
                    getTopBarView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getTopBarView(DynamicNoteFragment.this).setVisibility(View.GONE);
                }
                finishLoading(DynamicNoteFragment.this);
                // The next request continues after the last cached page, so after cached page 2
                // the next load asks for page 3.
                page = cachePage + 1;
            }
        }
    };

    public static OffsetLinearLayoutManager getLayoutManager(DynamicNoteFragment fragment) {
        return fragment.layoutManager;
    }

    private void openAddNote() {
        ActivityLauncher.startForResult(this, NoteListFragment.class, new Bundle(), REQUEST_ADD_NOTE2);
    }

    public static String getRequestTag(DynamicNoteFragment fragment) {
        return fragment.requestTag;
    }

    /**
     * 刷新动态列表
     */
    private void refreshData() {
        // Checked notes are saved before the reset only for these four types and only outside
        // batch edit. Type 3 saves them only when the selected group is known locally for the
        // current account.
        if (dynamicType == 21
                || dynamicType == 1
                || dynamicType == 10
                || dynamicType == 3) {
            if (batchEditor == null) {
                if (dynamicType == 3) {
                    NoteGroup noteGroup = titleBar.getSelNoteGroup();
                    if (noteGroup != null) {
                        ContactManager2 shieldManager = ContactManager2.getInstance(activity);
                        // The group id is parsed as an int, so a non-numeric id throws
                        // NumberFormatException here.
                        if (shieldManager.getGroup(AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(noteGroup.getGroupId())) != null) {
                            saveCheckedNotes();
                        }
                    }
                } else {
                    saveCheckedNotes();
                }
            }

        }
        // Paging state and the index cursor are reset so the reload starts again from page 1.
        page = 1;
        loadedCount = 0;
        indexUpdateTime = "";
        indexId = "";
        recommendPage = 1;
        adapter.setRefreshState(true);

        // 每次刷新在两种推荐类型之间切换
        if (recommendType == 200000001) {
            recommendType = 5;
        } else {
            recommendType = 200000001;
        }
        // The dynamic loader is destroyed first so loadFirstPage starts a new load instead of
        // reusing the previous result.
        loaderManager.destroyLoader(LOADER_ID_DYNAMIC);
        // The recommend list is cleared so the new recommend type fills it from scratch.
        recommendList = null;
        logDebug("--------refreshData-----------");
        loadFirstPage();
    }

    public static String getAccountTag(DynamicNoteFragment fragment) {
        return fragment.accountTag;
    }

    /**
     * Only the first 20 list entries are scanned. Note entries qualify when their note exists
     * locally with version 0 and an edit status other than 2 or 5.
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
                                // Ids are joined with a trailing comma, for example "a,b,".
                                // Nothing is written when no note qualifies, so the earlier stored
                                // value stays.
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

    private void updateInsertView() {
        // The insert header is visible exactly while at least one item is selected.
        if (selectedItems.isEmpty()) {
            headerCommonView.setVisibility(View.GONE);
        } else {
            headerCommonView.setVisibility(View.VISIBLE);
        }
    }

    public static int getRecommendPageCount(DynamicNoteFragment fragment) {
        return fragment.recommendPageCount;
    }

    private void setItemListeners() {
        adapter.setOnItemClickListener(new DialogHost.OnItemClickListener() {
            @Override
            public void onItemClick(DialogHost dialogHost, View view, int position) {
                if (!CommonUtils.isFastClick(500L) && !CommonUtils2.isActivityDestroyed(getHostActivity(DynamicNoteFragment.this))) {
                    // Null items are ignored. Recommend-list rows return early and skip the event
                    // and host notification below.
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
                    // A chat refresh event is posted only while a search keyword is set.
                    if (!StringUtils3.isEmpty(keyword)) {
                        EventBus.getDefault().post(new ChatRefreshEvent(getHostActivity(DynamicNoteFragment.this)));
                    }
                    if (getHostFragment(DynamicNoteFragment.this) != null) {
                        getHostFragment(DynamicNoteFragment.this).notifyItemOpened();
                    }
                }
            }
        });

        adapter.setOnItemLongClickListener(new DialogHost.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(DialogHost dialogHost, View view, int position) {
                if (CommonUtils.isFastClick(500L) || CommonUtils2.isActivityDestroyed(getHostActivity(DynamicNoteFragment.this))) {
                    return false;
                }
                // Only topic and note entries open the long-press popup.
                Parcelable data = (Parcelable) dialogHost.getItem(position);
                if (data != null && data instanceof DynamicDataInfo) {
                    DynamicDataInfo bean = (DynamicDataInfo) data;

                    int type = bean.getType();

                    if (type == 1 || type == 2) { // 1 为话题， 2 为笔记
                        showPopupWithPosition(DynamicNoteFragment.this, bean, view, type);
                    }
                }
                // The long press is reported as handled for any item, even when no popup is shown.
                return true;
            }
        });

    }

    public static void doRefreshListState(DynamicNoteFragment fragment) {
        fragment.refreshListState();
    }

    private void shareSelectedAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        // Notes and topics are turned into attachments; a null conversion or another type is
        // skipped, so the forwarded list can be shorter than the selection.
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

    public static SmartRefreshLayout getRefreshLayout(DynamicNoteFragment fragment) {
        return fragment.refreshLayout;
    }
}
