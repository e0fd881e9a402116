package note.detail;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.ShareDynamicSearchActivity;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.cache.store.Logger2;
import account.AccountCallback;
import account.AccountStateListener;
import app.contacts.ContactManager2;
import app.study.mobile.home.ActivityResumeRegistry;
import app.study.mobile.home.ManagerHub;
import app.study.mobile.home.event.ScrollToTopEvent;
import app.attachment.videoupload.LiveStatusManager;
import app.attachment.menu.NoteLoadCallback;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.study.mobile.note.dao.NoteGroupDao;
import app.study.mobile.note.event.NoteChangeEvent;
import app.study.mobile.note.event.NoteSavedEvent;
import app.study.mobile.note.event.NotesMovedEvent;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.course.track.NoteEventReporter;
import app.datalist.ThreadPools;
import app.image3.PreferenceUtils;
import app.image3.VideoAttachments;
import app.study.ui.tip.ToastUtils;
import app.util2.CommonUtils2;
import app.util2.LogDecryptor;
import app.util2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class DynamicNoteFragment extends BaseFragment implements View.OnClickListener,
        NoteListTitleBar.NoteGroupListener,
        ActivityResumeRegistry.DynamicEventListener,
        SearchBaseView,
        ShareDynamicRecommendItemView.RecommendListener, DynamicItemHelper.ItemActionListener, SwipeRecyclerView.LoadMoreListener, NoteLoadCallback {
    public static final int REQUEST_ADD_NOTE = 662;
    public static final int REQUEST_PICK_ATTACHMENT = 62227;
    public static final int REQUEST_IMPORT_LOG = 62247;  //导入日志

    public static final int LOADER_ID_NOTES = 88;
    public static final int MAX_PAGE_SIZE = 99;
    public static final int MAX_DISPLAY_COUNT = 5;

    public static Executor BACKGROUND_EXECUTOR = ThreadPools.getExecutor();

    public DynamicSwipeRecyclerView recyclerView;

    public DynamicListTitleBar titleBar;
    public DynamicRecyclerAdapter adapter;
    public OffsetLinearLayoutManager layoutManager;

    public Button leftButton;
    public Button rightButton;
    public View loadingView;
    public TextView titleText;
    public View anchorView;
    public View moreView;
    public SearchBar searchBar;

    public View blankView;
    public View emptyView2;
    public SmartRefreshLayout refreshLayout;

    public LoadMoreFooter loadMoreFooter;

    public Activity activity;

    public CustomerDialog loadingDialog;

    public NoteGroupDao noticeList;

    public View illEdit;
    public View moveView;
    //删除
    public View deleteView;
    public View cameraView;
    //语音输入
    public View voiceInputView;
    public boolean isBatchEdit;
    public static String CHECK_POS_KEY = "dynamic_note_check_pos";
    public static String CHECK_FRIEND_GROUP_KEY = "sp_dynamic_check_friend_group";
    public static String CHECK_FRIEND_GROUP_NAME_KEY = "sp_dynamic_check_friend_group_name";
    public static String LAST_INSERT_NOTE_KEY = "dynamic_lastest_insert_note";
    public static final int DEFAULT_PAGE = 1;
    public int page = DEFAULT_PAGE;
    public int listCount;
    public int loadedCount = 0;

    public Handler handler = new Handler();

    public View rootView;
    public String friendGroupKey = "shareDynamicFriendGroup";
    public String friendGroup;

    public View headerCommonView;
    public View headerTextView2;

    public int defaultGroupId = 21;
    public int dynamicType = 1;
    public String indexUpdateTime = "";
    public String indexId = "";

    public boolean batchMode;

    public ImageView emptyImage;

    public NoteBookDao dataLoader;
    public NoteDao noteManager;
    //屏蔽管理
    public ContactManager2 shieldManager;

    public String lastKeyword = "";
    public String keyword;

    public DynamicCallback callback;

    public boolean isFirstLoad = true;
    public SearchCallback batchEditor;

    public LiveStatusManager dynamicAdapter;
    public LoaderManager loaderManager;
    public List<Parcelable> dataList;
    public ArrayList<DynamicDataInfo> dynamicDataList;

    public TDynamicRecommendList<DynamicRecommend> recommendList = null;
    public int recommendPage = 1;
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onLoginSuccess() {
            restoreFriendGroup();
            reloadFromStart();
        }

        @Override
        public void onAccountChanged() {
            restoreFriendGroup();
            reloadFromStart();
        }

        @Override
        public void onLogout() {
        }
    };
    public DynamicNoteViewModel viewModel;

    /**
     * Resets paging and reloads, but keeps the rows already shown until the new first page
     * replaces them. If the group picker is open, this call only closes it and makes no request.
     */
    public void resetList() {
        // Closing an open group list takes priority over a refresh, so a pull or tap while the
        // picker is visible never starts a reload.
        if (titleBar.groupListView.getVisibility() != View.GONE) {
            titleBar.hideGroupList();
            adapter.notifyDataSetChanged();
            return;
        }
        page = DEFAULT_PAGE;
        adapter.setShareVisible(true);
        indexUpdateTime = "";
        indexId = "";
        loadedCount = 0;
        // The notes loader is destroyed so that loadFirstPage starts a fresh load instead of
        // returning the previous loader's cached result.
        loaderManager.destroyLoader(LOADER_ID_NOTES);

        recommendList = null;
        logDebug("--------refreshFragmentData-----------");
        loadFirstPage();
    }

    /**
     * Full reload: clears the visible rows and shows the loading view, then resets every paging
     * cursor, including recommendPage, which resetList leaves alone.
     */
    public void reloadFromStart() {
        // Clearing before notifying keeps the adapter from binding rows that belong to the
        // previous account or group.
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

    /**
     * Restores the selected friend group for the current account. Does nothing while batch
     * editing, because that screen keeps the selection it was opened with.
     */
    public void restoreFriendGroup() {
        if (batchEditor != null || isBatchEdit) return;
        titleBar.setType(0);
        titleBar.hideGroupList();
        int checkPos = 0;
        String friendGroup = null;
        String friendGroupName = null;
        // Older selections stored in preferences are moved once into the NoteGroupDao row for this
        // puid. The keys are then removed, so later calls read from the DAO branch.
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
            // The keys are removed only after saveNoteGroup, so the selection is lost only if the
            // save itself has failed.
            PreferenceUtils.remove(activity, CHECK_POS_KEY);
            PreferenceUtils.remove(activity, CHECK_FRIEND_GROUP_KEY);
            PreferenceUtils.remove(activity, CHECK_FRIEND_GROUP_NAME_KEY);
        } else {
            NoteGroup noteGroup = noticeList.getNoteGroup(AccountManager.getInstance().getCurrentAccount().getPuid());
            if (noteGroup != null) {
                checkPos = noteGroup.getId();
                friendGroup = noteGroup.getGroupId();
                friendGroupName = noteGroup.getName();
            }
        }
        // An id of 0 means nothing was stored; for example, a first launch falls back to
        // defaultGroupId, which is 21.
        if (checkPos == 0) {
            checkPos = defaultGroupId;
        }
        // Only groups 21 and 3 are reported. Any other id is selected without an event.
        if (checkPos == 21) {
            NoteEventReporter.reportMine();
        } else if (checkPos == 3) {
            NoteEventReporter.reportSpecialFollow();
        }
        titleBar.selectGroup(checkPos, friendGroup, friendGroupName);
    }

    /**
     * batchMode is a separate flag from isBatchEdit and batchEditor, and this getter reads only
     * that flag.
     */
    public boolean isBatchMode() {
        return batchMode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to the activity, so the cached parcels and list survive between
        // this fragment and the batch-edit fragment in the same activity.
        viewModel = ViewModelProviders.of(getActivity()).get(DynamicNoteViewModel.class);
        Logger2.getLogger().i("DynamicNoteViewModel", viewModel.toString());
        // listCount holds the screen height in pixels, not a number of items.
        listCount = getResources().getDisplayMetrics().heightPixels;
        AccountManager.getInstance().registerAccountListener(this, accountListener);
        // With a batchEditor attached, the title bar is hidden and none of the header buttons
        // below are set up.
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
            // Tapping the title opens the group list only when the config value is 0. Otherwise
            // the title stays but ignores taps.
            boolean isHideNote = ServiceAppConfig.getCurConfig().getNoNoteOptions() == 0;
            if (isHideNote) {
                titleText.setClickable(true);
            } else {
                titleText.setClickable(false);
            }
        }
        setItemListeners();

        // The group must be restored before the first load so that loadFirstPage queries the
        // selected group.
        restoreFriendGroup();
        logDebug("-----onActivityCreated---------------------");
        if (batchEditor == null) {
            // Batch-edit mode reuses the list already loaded into the ViewModel instead of making
            // a request.
            if (isBatchEdit) {
                dataList.addAll(DynamicNoteViewModel.getCachedParcels());
                adapter.notifyDataSetChanged();
                handleListResult(DynamicNoteViewModel.getDynamicList());
                // The 500 ms delay lets the adapter lay out the restored rows before scrolling.
                // Scrolling earlier can be dropped while the item count is still 0.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The stored position is reduced by one before scrolling. This mirrors the
                        // +1 applied when the result returns under request 1096.
                        DynamicNoteFragment.getLayoutManager(DynamicNoteFragment.this).scrollToPositionWithOffset(
                                DynamicNoteFragment.getScrollPosition(DynamicNoteFragment.this) - 1,
                                DynamicNoteFragment.getScrollOffset(DynamicNoteFragment.this));
                    }
                }, 500); // 延时500毫秒
            }
            viewModel.getOwnerResultsLive().observe(this, ownerObserver);
        }
        viewModel.getTagResults().observe(this, this.dataObserver);
        // Batch edit ends here, so it never triggers a network load or group list fetch.
        // isFirstLoad is still cleared on both paths.
        if (isBatchEdit) {
            isFirstLoad = false;
            return;
        }
        // isFirstLoad stays true during this call, so code running within it can tell that this is
        // the initial load.
        loadFirstPage();
        isFirstLoad = false;

        if (batchEditor == null) {
            loadNoteGroupList();
        }
        LogDecryptor.init(activity.getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Attachment> attachmentList;
        // After request 65059 the list is always redrawn. The mark is set only for dynamicType 12
        // and only when it is currently unmarked.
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
                    // A missing attachment list is ignored, so no empty "live" note is opened.
                    if (attachmentList == null) return;
                    openCreateNote("live", attachmentList, null, null);
                }
            }
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful result from request 1004 discards the current rows and reloads from
                // page 1.
                reloadFromStart();
            }
        } else if (requestCode == 1096) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                // Both extras default to 0. With no extras, the list scrolls to the top with no
                // offset.
                int scrollPosition = data.getIntExtra("scrollPosition", 0);
                int offsetY = data.getIntExtra("offsetY", 0);
                Logger2.getLogger().i("offsetY", "------scrollPosition-----=" + scrollPosition + "------offsetY----=" + offsetY);
                // The rows are replaced from the ViewModel cache so this list matches the edits
                // made in the launched screen.
                dataList.clear();
                dataList.addAll(DynamicNoteViewModel.getCachedParcels());
                adapter.notifyDataSetChanged();
                handleListResult(DynamicNoteViewModel.getDynamicList());

                final int scrollPos = scrollPosition;
                final int offsetPos = offsetY;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact top (0, 0) is used unchanged. Any other position is
                        // shifted by one; for example, position 4 with offset 30 scrolls to 5 with
                        // offset 30.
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
                // Only an existing file whose name ends in ".log" is passed on. Anything else
                // shows a toast and nothing is decrypted.
                if (file != null && file.exists() && file.getName().endsWith(".log")) {
                    LogDecryptor.decryptLogFile(activity.getApplicationContext(), file);
                } else {
                    ToastUtils.showToast(activity, "请选择日志文件！");
                }
            }
        } else if (requestCode == 62241) {
            // -1 is Activity.RESULT_OK.
            if (resultCode == -1) {
                JCameraResult result = data.getParcelableExtra("data");
                ArrayList<ForwardPictureInfo> forwardPictureInfoList = new ArrayList<>();
                if (result != null) {
                    int optMode = result.getOptMode();
                    if (optMode == 1) {  //图片
                        List<Uri> uris = result.getImageUris();
                        // An image result with no URIs is ignored rather than opening an empty
                        // note.
                        if (uris == null || uris.isEmpty()) return;
                        String ocrRecognizeResult = result.getOcrResult();
                        for (Uri uri : uris) {
                            // The scheme-specific part of each URI is stored as the local path.
                            String uriStr = uri.getSchemeSpecificPart();
                            ForwardPictureInfo temp = new ForwardPictureInfo();
                            temp.setLocalPath(uriStr);
                            forwardPictureInfoList.add(temp);
                        }
                        String originUriStr = uris.get(uris.size() - 1).getSchemeSpecificPart();
                        File origin = new File(originUriStr);
                        // The OCR text from the capture, which may be null, goes with the
                        // pictures.
                        openCreateNote("camera", null, forwardPictureInfoList, ocrRecognizeResult);
                    } else if (optMode == 2) { //视频
                        Uri videoUri = result.getVideoUri();
                        // The video attachment is built off the main thread. Opening the note is
                        // posted back through the handler because it touches UI. A null attachment
                        // opens nothing.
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
        this.activity = activity;

        // The singletons are bound to the activity here, before any view or loader is created,
        // because later lifecycle steps use them.
        loaderManager = getLoaderManager();
        dynamicAdapter = LiveStatusManager.getInstance(activity);
        dynamicAdapter.onStart();
        // Live-status entries left over from an earlier screen are cleared each time this fragment
        // attaches.
        dynamicAdapter.clearEntries();
        dataLoader = NoteBookDao.getInstance(this.activity);
        noteManager = NoteDao.getInstance(this.activity);
        noticeList = NoteGroupDao.getInstance(this.activity);
        shieldManager = ContactManager2.getInstance(this.activity);

        dynamicDataList = new ArrayList<>();
    }

    @Subscribe
    public void onBackTop(ScrollToTopEvent event) {
        int channel = event.getTab();
        // Only tab 1 scrolls this list to the top; events for other tabs are ignored.
        if (channel != 1) {
            return;
        }

        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            // The list is scrolled to position 0 first, then the refresh layout is triggered.
            refreshLayout.autoRefresh(0, 0, 0.75f);
            emptyImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            activity.finish();
        } else if (v == titleBar.titleView) {
        } else if (v == searchBar) {
            Intent intent = new Intent(activity, ShareDynamicSearchActivity.class);
            Bundle bundle = getArguments();
            // The fragment's own arguments are passed to the search screen unchanged when present.
            // Type and friend group are added only when no arguments were given.
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putInt("shareDynamicType", dynamicType);
                bundle.putString(friendGroupKey, friendGroup);
            }
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v == rightButton) {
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
            new CustomerDialog(activity).setMessage(getString(R.string.note_deletenoteinfo))
                    .setCancelButton(getString(R.string.Timeline_code_Cancel), null)
                    .setOkButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs only after the dialog is confirmed; Cancel does
                            // nothing.
                            DynamicNoteFragment.callDeleteSelectedNotes(DynamicNoteFragment.this);
                        }
                    }).show();
        } else if (v == anchorView) {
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

        // This registration is paired with the unregister call in onDestroy, so events are
        // delivered for the whole fragment lifetime, including while the view is recreated.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateEnd(DynamicNoteFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DynamicNoteFragment.class.getName(),"com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew",container);
        super.onCreateView(inflater, container, savedInstanceState);

        searchBar = (SearchBar) inflater.inflate(R.layout.search_bar_normal, null);
        headerCommonView = LayoutInflater.from(activity).inflate(R.layout.header_common_use3, null);
        headerTextView2 = LayoutInflater.from(activity).inflate(R.layout.header_textview, null);

        searchBar.setMode(ActivityResumeRegistry.getSearchBarMode());
        View view = inflater.inflate(getLayoutId(), null);
        initViews(view);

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
        // The list of inserted note ids lives only as long as this fragment. It is removed here so
        // a new instance starts with an empty list.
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
                                // Only the inner loop stops, so each moved note updates at most
                                // one row and the remaining notes are still processed.
                                break;
                            }
                        }
                    }
                }
            }
            // Redrawn once after all moves, and only when the event carried notes.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onNewNote(NoteSavedEvent event) {
        NoteInfo noteInfo = event.getNoteInfo();
        boolean createNote = event.isCreate();
        boolean canInsert = true;
        // For dynamicType 3, the note is shown only if a group is selected and the current account
        // is a member of it. parseInt requires the group id to be numeric.
        if (dynamicType == 3) {
            NoteGroup noteGroup = titleBar.getSelNoteGroup();
            if (noteGroup == null) {
                canInsert = false;
            } else {
                if (ContactManager2.getInstance(activity)
                        .findMember(AccountManager.getInstance().getCurrentAccount().getPuid(),
                                Integer.parseInt(noteGroup.getGroupId())) == null) {
                    canInsert = false;
                }
            }
        }

        // dynamicType 12 and batch-editor lists never receive inserted rows. For type 12, only the
        // mark is updated in the else branch.
        if (canInsert && dynamicType != 12 && batchEditor == null) {

            if (noteInfo == null) return;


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
                            // Stops at the first matching cid, so duplicate rows with that cid
                            // beyond the first keep their old content.
                            break;
                        }
                    }
                }
                if (!isChange) {
                    DynamicDataInfo dynamicDataInfo = new DynamicDataInfo();
                    dynamicDataInfo.setType(2);
                    noteInfo.setReadPersonCount(1);
                    dynamicDataInfo.setNote(noteInfo);
                    dataList.add(0, dynamicDataInfo);
                }
            } else {
                // Skips duplicates when the same creation event arrives twice.
                if (isNoteInList(noteInfo)) return;

                String lastInsertNote = PreferenceUtils.getString(activity, LAST_INSERT_NOTE_KEY, "");
                String noteId = noteInfo.getCid();
                // Ids are kept newest-first in one comma-separated string; for example, "b,"
                // becomes "c,b,". The contains check is a substring test, so an id contained
                // inside a longer stored id is treated as already present.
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

            // Called after the insert, so the empty view reflects the new row count.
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
        // Events that arrive after the activity is destroyed are ignored.
        if (CommonUtils2.isActivityDestroyed(activity)) return;
        Note note = event.getNote();
        if (this.dataList == null || dataList.isEmpty()) return;
        for (Parcelable parcelable : dataList) {
            if (parcelable instanceof DynamicDataInfo) {
                DynamicDataInfo dataInfo = (DynamicDataInfo) parcelable;
                // Only note rows (type 2) can match. Other rows are skipped.
                if (dataInfo.getType() != 2) continue;
                NoteInfo noteInfo = dataInfo.getNote();
                if (noteInfo != null && StringUtils3.equals(note.getCid(), noteInfo.getCid())) {
                    this.dataList.remove(dataInfo);
                    // Break right after the removal. Continuing to iterate the same list after
                    // remove would throw ConcurrentModificationException, and at most one row per
                    // cid is removed.
                    break;
                }
            }
        }
        // The list is redrawn and the empty state refreshed even when no row matched.
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }
}
