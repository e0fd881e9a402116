package note.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.ShareDynamicBatchEditActivity;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.cache.store.Logger2;
import account.AccountStateAdapter;
import account.AccountStateListener;
import account.ConfirmCallback;
import app.contacts.ContactManager2;
import app.api.ApiUrls;
import app.window.controller.ServiceHub;
import app.course.create.SubjectLauncher;
import app.datalist.ListRequestCodes;
import app.datalist.json.GsonProvider;
import note.detail.DynamicItemHelper;
import app.attachment.menu.NoteLoadCallback;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.note.draft.NoteDraftDao;
import app.note.draft.NoteGroupDao;
import app.note.event.NoteChangeEvent;
import app.note.event.UserAttentionEvent;
import app.note.launch.NoteLaunchManager;
import app.note.launch.PostRequests;
import d.g.w.n1.sync.DraftSyncManager;
import d.g.w.n1.sync.DynamicListLoader;
import d.g.w.n1.sync.NoteManager;
import app.image3.PreferenceUtils;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.skin.ActivityResumeRegistry;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.base2.task.TaskCallback;
import util.ui.KeyboardUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class DynamicNoteFragment extends BaseFragment
        implements View.OnClickListener, NoteListTitleBar.TitleBarListener, ActivityResumeRegistry.DynamicEventListener, SearchBaseView,
        ShareDynamicRecommendItemView.RecommendItemListener, DynamicNoteHelper.OnOperateListener, SwipeRecyclerView.LoadMoreListener, NoteLoadCallback {
    public static final int REQUEST_LOAD_MORE = 1096;
    public static final int REQUEST_CODE = 62241;

    public static final int DEFAULT_PAGE = 1;
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int MAX_PAGE_SIZE = 99;
    public static final int LOAD_STATE_FLAG = 0x42;
    public static final int MAX_DISPLAY_COUNT = 5;

    public static final int LOADER_ID_NOTES = 0x58;
    public static int LOADER_ID = LOADER_ID_NOTES;

    public static final int REQUEST_PICK_NOTE = 0xFE23;
    public static final int REQUEST_PICK_ATTACHMENT = 0xF313;
    public static final int REQUEST_SELECT_TOPIC = 0xF314;
    public static final int REQUEST_ADD_NOTE2 = 0x43D;
    public static String CHECK_POS_KEY = "dynamic_note_check_pos";
    public static String CHECK_FRIEND_GROUP_KEY = "sp_dynamic_check_friend_group";
    public static String RECOMMEND_GROUP_ID_KEY = "recommend_groupid";


    public Activity activity;
    public View rootView;
    public TextView titleText;
    public DynamicSwipeRecyclerView recyclerView;
    public int listCount;
    public NoteDao noteManager;
    public ContactManager2 shieldManager;
    public Boolean isSelectAll = false;
    public LoadMoreFooter loadMoreFooter;
    public OffsetLinearLayoutManager layoutManager;
    public DynamicRecyclerAdapter adapter;
    public LoaderManager loaderManager;
    public View emptyView;
    public View bottomView;
    public TextView emptyText;
    public View emptyView2;
    public TextView footerText;
    public View loadingView;
    public ImageView backTopImage;
    public View topView;
    public View middleView;
    public View tipView;
    public View contentView;
    public Button leftButton;
    public Button rightButton;
    public Button extraButton;
    public boolean hasInitialized;
    public boolean isBatchEdit;

    public SmartRefreshLayout refreshLayout;
    public DynamicListTitleBar titleBar;
    public NoteGroupDao dynamicTitleHelper;
    public SearchBar searchBar;
    public SearchCallback batchEditor;
    public Callback2 callback;
    public DynamicItemHelper dynamicItemHelper;

    public int scrollPosition;
    public int lastScrollY;

    public int page = DEFAULT_PAGE;

    public int loadedCount = 0;
    public String friendGroup;
    public String friendGroupKey = "shareDynamicFriendGroup";
    public int defaultGroupId = 21;
    public int dynamicType = 1;


    public View headerView;

    public List<Parcelable> dataList;

    public String keyword;

    public Handler handler = new Handler();
    public View headerCommonView;
    public NoteBookDao dataLoader;
    public NBSTraceUnit _nbs_trace;
    public String requestId;
    public List<String> noteIdList;
    public CustomerDialog loadingDialog;
    // 当前选中的动态条目
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();

    // 账号状态变化时重置并重新加载列表
    public AccountStateListener accountStateListener = new AccountStateAdapter() {
        // Login and logout both clear the list state and reload, so items from the previous
        // account are not kept. A cancelled login changes nothing.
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

    public interface Callback2 {
        void onHasDataChanged(boolean hasData);

        void onDataReset();
    }

    private void scrollToTop() {
        // Only recyclerView is null-checked. refreshLayout and backTopImage are assumed to exist
        // whenever it does.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh(0, 0, 0.75F);
            backTopImage.setVisibility(View.GONE);
        }
    }

    private void checkActivityAlive() {
        if (isAdded() && CommonUtils2.isActivityDestroyed(activity)) {
        }
    }

    private void startNoteLaunch() {
        // The note launch runs only when no batch editor is attached.
        if (batchEditor == null) {
            NoteLaunchManager.getInstance().start(activity);
        }
    }

    private void openCameraCapture() {
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());

        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        // The capture allows at most 9 images and compresses videos. During a voice call, a status
        // and a message are added to the capture config.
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
            return;
        }
        for (DynamicDataInfo item : selectedItems) {
            if (item.getType() == 2 && item.getNote() != null) {
                // Each owned note gets its edit status saved, is removed from the list, and has a
                // NoteChangeEvent posted. Type 1 entries stay in the list.
                noteManager.saveEditStatus(item.getNote());
                dataList.remove(item);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new NoteChangeEvent(item.getNote()));
            }
        }
        // lastRefreshTime is moved forward after a local delete, before the sync is requested.
        lastRefreshTime = System.currentTimeMillis();
        refreshEmptyState();
        NoteManager.getInstance(activity).syncIfLoggedIn();
    }

    private void openMoveFolder() {
        // 校验选择的笔记中是否存在非自己创建笔记
        // 快速失败验证
        if (hasNonOwnedSelection()) {
            return;
        }
        ArrayList<Note> noteList = new ArrayList<>();
        for (DynamicDataInfo item : selectedItems) {
            if (item.getType() == 2 && item.getNote() != null) {
                // Only the cid and notebook cid are copied into the notes sent to the folder
                // picker.
                Note note = new Note();
                note.setCid(item.getNote().getCid());
                note.setNotebookCid(item.getNote().getNotebookCid());
                noteList.add(note);
            }
        }
        Bundle bd = new Bundle();
        // The key "selNoteList" and the bundle key "args" must match what MoveFolderActivity
        // reads. The result comes back under request code 662.
        bd.putParcelableArrayList("selNoteList", noteList);
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("args", bd);
        startActivityForResult(intent, 662);
    }

    private void openBatchEditActivity() {
        // Inside a batch editor no new editor is opened. The host is told to reset its data
        // instead.
        if (batchEditor != null) {
            if (callback != null) {
                callback.onDataReset();
            }
            return;
        }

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

        // The first visible position and its top offset let the batch edit screen open at the same
        // scroll spot. A position with no laid-out view gives an offset of 0.
        int scrollPosition = layoutManager.findFirstVisibleItemPosition();
        View itemView = layoutManager.findViewByPosition(scrollPosition);
        int offsetY = 0;
        if (itemView != null) {
            offsetY = itemView.getTop();
        }
        Logger2.getLogger().info("offsetY", "offsetY====" + offsetY + "-----vSearch.getHeight()===" + searchBar.getHeight() + "-----vItemMyNote.getHeight()====" + headerCommonView.getHeight());

        // The cached parcel list is shared through DynamicNoteViewModel. It is cleared before the
        // current items are copied in, so it always mirrors this list rather than piling up.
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

        startActivityForResult(intent, 65320);
    }

    /**
     * This builds the same scroll bundle and parcel cache as openBatchEditActivity, without
     * starting any activity.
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
        String uid = userAttentionEvent.getUid();
        String puid = userAttentionEvent.getPuid();
        // The loop walks backwards so that removing an entry does not shift the entries still to
        // be checked and skip one.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Object object = dataList.get(i);
            if (!(object instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo info = (DynamicDataInfo) object;
            if (info.getType() == 2 && info.getNote() != null) {
                NoteInfo note = info.getNote();
                // A note is hidden if either its creator id or its creator puid matches the event.
                // Only type 2 entries with a note are considered.
                if (StringUtils3.isEqual(note.getCreaterId(), uid) || StringUtils3.isEqual(note.getCreaterPuid(), puid)) {
                    dataList.remove(object);
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    public void initShareTarget() {
        // In batch edit mode, dynamicType and friendGroup keep whatever values they already hold.
        if (isBatchEdit) {
            return;
        }
        int dynamicType = -1;
        // Outside a batch editor, the type and friend group come from the title bar selection.
        // That group is stamped with the current puid and saved.
        if (batchEditor == null) {
            NoteGroup group = titleBar.getSelNoteGroup();
            dynamicType = group.getId();
            this.friendGroup = group.getGroupId();
            group.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            dynamicTitleHelper.saveGroup(group);
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                dynamicType = bundle.getInt("shareDynamicType", -1);
                this.friendGroup = bundle.getString(this.friendGroupKey, null);
            }
            // When the arguments carry no type, the last checked position and friend group are
            // read from preferences. The defaults are defaultGroupId and an empty string.
            if (dynamicType == -1) {
                dynamicType = PreferenceUtils.getInt(activity, CHECK_POS_KEY, defaultGroupId);
                this.friendGroup = PreferenceUtils.getString(activity, CHECK_FRIEND_GROUP_KEY, "");
            }
        }
        this.dynamicType = dynamicType;
    }

    private void restoreScrollState() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        // The footer must be added and registered as the load-more view before auto load-more is
        // enabled. It starts hidden until updateFooterState decides otherwise.
        recyclerView.a(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);

        loadMoreFooter.setListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.hideFootView();
    }

    private void saveScrollOffset() {
        // The pending recommend list is applied only after the local cache is shown and more data
        // is flagged. It is then cleared so that the same list is never merged twice.
        if (isLocalCacheShown && hasMore && recommendList != null) {
            handleListResult(recommendList);
            adapter.notifyDataSetChanged();
            recommendList = null;
        }
    }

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

    private void showDraftDialog() {
        // Any dialog still showing is dismissed before the field is reused, so only one prompt
        // exists at a time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        final List<Note> drafts = NoteDraftDao.getInstance(activity).listNormalSaved();
        // With no saved drafts, no dialog appears.
        if (drafts == null || drafts.isEmpty()) {
            return;
        }
        loadingDialog = new CustomerDialog(activity);
        loadingDialog.setMessage("你有一篇未完成的笔记已保存至草稿箱，是否继续编辑？");
        loadingDialog.setCancelButton("暂不编辑", null)
                .setOkButton("继续编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click may arrive after the fragment is detached, so it does nothing
                        // unless the fragment is still added.
                        if (!isAdded()) return;
                        Intent intent = new Intent(activity, CreateNoteActivity.class);
                        intent.putExtra("editMode", true);
                        intent.putExtra("editPos", -1);
                        // Only the first draft in the saved list is reopened, in edit mode with
                        // editPos -1.
                        intent.putExtra("noteId", drafts.get(0).getCid());
                        intent.putExtra("isSaveDraft", true);
                        intent.putExtra("isShowSaveDraftPmt", true);
                        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
                        // For type 3, the editor is started from the host activity and also asked
                        // to show the note detail.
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
        saveNotesLocally(drafts);
    }

    // 同步草稿后提示继续编辑
    private void loadNoteGroupList() {
        // The draft prompt is offered only after a successful draft sync. Errors are ignored
        // silently.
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

    public boolean hasLoaded = false;
    public boolean isLoadingMore = false;
    public boolean isRefreshing = false;
    public long lastRefreshTime = 0L;
    public String filterKeyword = "";
    public String indexUpdateTime = "";
    public String indexId = "";

    private void loadFirstPage() {
        // A new requestId is made for every first-page load, even when the method returns early
        // below. The callbacks carry it so that later stages can tell which load they belong to.
        requestId = UUID.randomUUID().toString();
        // With a batch editor attached and no keyword, nothing is loaded.
        if (StringUtils3.isEmpty(keyword) && batchEditor != null) {
            return;
        }
        initShareTarget();
        adapter.setUrl(dynamicType + "");
        // Guests stop here after the share target and adapter url are set, so no local cache or
        // network load runs for them.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // The loading view appears only when the list is empty. A refresh over existing items
        // keeps them on screen.
        if (dataList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        emptyView2.setVisibility(View.GONE);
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
                loadPage(page, requestId);
            }
        });
    }

    public boolean isLocalCacheShown = false;

    public boolean hasMore = false;

    public String accountTag;

    public TDynamicRecommendList<DynamicRecommend> recommendList = null;
    public int recommendType = 200000001;
    public int recommendPage = 1;
    public int recommendPageCount = 1;

    private void loadRecommendNotes() {
        accountTag = UUID.randomUUID().toString();
        PostRequests.fetchRecommend(activity, "", "",
                100, recommendPage, "", 320, recommendType + "", "", "", accountTag,
                new PostRequests.ResultCallback<TDynamicRecommendData<DynamicRecommend>>() {

                    @Override
                    public void onSuccess(@Nullable TDynamicRecommendData<DynamicRecommend> event, String returnAccountTag, int status) {
                        // Each call stores a fresh accountTag, so a reply carrying an older tag
                        // belongs to a superseded request and is dropped before it can overwrite
                        // newer state.
                        if (!StringUtils3.isEqual(accountTag, returnAccountTag)) {
                            return;
                        }
                        if (event == null || CommonUtils2.isActivityDestroyed(activity)) {
                            return;
                        }
                        // hasMore is set before the result code is checked, so any non-null reply
                        // marks more data as available, even when the result is not 1.
                        hasMore = true;

                        if (event != null) {
                            if (event.getResult() == 1 && event.getData() != null) {
                                Gson gson = GsonProvider.getGson();
                                String json = gson instanceof Gson
                                        ? NBSGsonInstrumentation.toJson(gson, event)
                                        : gson.toJson(event);
                                // The recommend payload is cached only when LOADER_ID is not -1
                                // and the returned list has entries. An empty page never replaces
                                // the cached one.
                                if (LOADER_ID != -1 && event.getData().getList() != null && !event.getData().getList().isEmpty()) {
                                    if (!StringUtils3.isEmpty(RECOMMEND_GROUP_ID_KEY) && !StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getPuid()) && !StringUtils3.isEmpty(json)) {
                                        DynamicListLoader.getInstance(activity).cacheDynamic(LOADER_ID, RECOMMEND_GROUP_ID_KEY, 1, AccountManager.getInstance().getCurrentAccount().getPuid(), json);
                                    }
                                }
                                recommendList = event.getData();
                                recommendPageCount = recommendList.getPageCount();
                                // saveScrollOffset merges this list into the adapter only if the
                                // local cache is already shown. Otherwise recommendList stays
                                // pending.
                                saveScrollOffset();
                                // The page counter wraps back to 1 once it passes the server's
                                // page count. With a page count of 3, the requests go 1, 2, 3, 1,
                                // and so on.
                                recommendPage++;
                                if (recommendPage > recommendPageCount) {
                                    recommendPage = 1;
                                }

                            }
                            adapter.setShareVisible(false);
                        }
                    }

                    @Override
                    public void onFailure(String returnAccountTag) {
                        if (!StringUtils3.isEqual(accountTag, returnAccountTag)) {
                            return;
                        }
                        // A failure that matches the current tag turns off hasMore. Failures for
                        // older tags are ignored, in the same way as successes.
                        hasMore = false;
                    }

                    @Override
                    public void onError(Throwable e, String returnAccountTag) {

                    }
                });
    }

    private void refreshEmptyState() {
        if (dataList.isEmpty()) {
            // When the list becomes empty, the empty text is shown and the notebook filter is
            // reset to an empty string. The footer is recomputed in both branches.
            emptyText.setVisibility(View.VISIBLE);
            updateFooterState();
            applyNoteBookFilter("");
        } else {
            emptyText.setVisibility(View.GONE);
            updateFooterState();
        }


    }

    private void updateFooterState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition1 = layoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        // Header and footer rows are left out of the count. Example: 23 adapter items with 2
        // headers and 1 footer give a total of 20. If positions 0 to 9 are visible, 10 is less
        // than 20 and 9 is greater than 1, so the footer is shown.
        int total = recyclerView.getAdapter().getItemCount() - headerCount - footerCount;
        int realShowItemCount = lastVisibleItemPosition - firstVisibleItemPosition1;
        // The footer stays hidden while the last visible position is 1 or less, or while every
        // item fits on screen.
        if (total > realShowItemCount && lastVisibleItemPosition > 1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

}
