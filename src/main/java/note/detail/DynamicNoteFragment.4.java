package note.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroup;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api.ApiUrls;
import app.account.UsernameCompletionHelper;
import app.attachment.menu.NoteLoadCallback;
import app.attachment.videoupload.LiveStatusManager;
import app.base.BaseFragment;
import account.AccountCallback;
import account.AccountStateListener;
import app.course.track.NoteEventReporter;
import app.lifecycle.ActivityResumeRegistry;
import app.note.draft.NoteDao;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.startup.api.AttachmentConverter;
import app.todo.sync.ChatMessageSender;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import group.topic.detail.TopicOpenedEvent;
import note.event.GroupAuthHelper;
import note.event.NoteCidEvent;
import note.event.NoteChangedEvent;
import note.event.NoteOpenedEvent;
import note.event.ReadCountEvent;
import note.event.RefreshNoteListEvent;
import note.event.TimeChangeEvent;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class DynamicNoteFragment extends BaseFragment implements  View.OnClickListener, NoteListTitleBar.TitleBarListener,
        ActivityResumeRegistry.DynamicEventListener, SearchBaseView, ShareDynamicRecommendItemView.RecommendItemListener,
        DynamicItemHelper.ItemActionListener, SwipeRecyclerView.LoadMoreListener, NoteLoadCallback {

    public static final int REQUEST_SEARCH = 1004;
    public static final int REQUEST_CODE = 62241;
    public static final int MAX_PAGE_SIZE = 99;

    public int page = 1;
    public int loadedCount = 0;
    public int pageCount;

    public String keyword;

    public View loadingView, deleteCoverView, emptyView;
    public TextView emptyText;
    public ImageView emptyImage;

    public View emptyView2;

    public Handler handler = new Handler();
    public boolean batchMode;
    public Activity activity;
    public String friendGroupKey = "shareDynamicFriendGroup";

    public Button leftButton, rightButton, thirdButton;

    public TextView titleText;
    public SearchCallback batchEditor;

    public String friendGroup;
    public DynamicNoteViewModel viewModel;

    /**
     * Returns the live selection list of the fragment, not a copy, so callers can change it.
     */
    public static ArrayList getDynamicItems(DynamicNoteFragment fragment) {
        return fragment.selectedItems;
    }

    /**
     * 上次刷新的时间，单位ms
     */
    public long lastRefreshTime = 0L;
    public boolean hasLoaded = false;
    public String pageTag = "";
    public OffsetLinearLayoutManager layoutManager;
    public LoaderManager loaderManager;
    public NoteDao noteManager;
    public LiveStatusManager dynamicAdapter;
    public DynamicListTitleBar titleBar;
    public int noteListType = 1;
    public boolean isLocalCacheShown = false;
    public boolean hasMore = false;
    public NBSTraceUnit traceUnit;

    public DynamicSwipeRecyclerView recyclerView;
    public DynamicRecyclerAdapter adapter;
    public List<Parcelable> dataList;
    public View blankView;

    public View deleteView, moveView;

    public int recommendPage = 1;

    public int recommendPageCount = 1;

    /**
     * 选择模式下选中的条目
     */
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();

    /**
     * Skipped while a batch editor is attached. An update event reloads the comments. Any other
     * event copies the counters onto every listed note with the same cid.
     */
    @Subscribe
    public void onNoteOpend(NoteOpenedEvent event) {
        if (batchEditor != null) {
            return;
        }
        NoteInfo n = event.getNoteInfo();
        boolean isUpdate = event.isUpdate();
        String cid = n.getCid();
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
                            // When the reply count has dropped to zero, the stale last-reply
                            // preview is cleared so it is not shown.
                            if (n.getReply_count() == 0) {
                                note.setLastReply(null);
                            }
                            // An empty notebook name in the event keeps the one already stored on
                            // the item.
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
        // dynamicAdapter.onStart() is called on pause and onStop() on resume, as the code stands.
        dynamicAdapter.onStart();
        // The audio player call runs 500 ms after the pause through the fragment's handler.
        handler.postDelayed(() -> {
            AudioPlayerController.v().t();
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

    /**
     * Nothing happens when the page count has not changed. When it has, the data is reloaded only
     * if a search keyword is set.
     */
    @Subscribe
    public void onTimeChange(TimeChangeEvent event) {
        int tempPageCount = event.getPageCount();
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
        // Walks the list from the end so that removing an entry does not shift the indices still
        // to be visited; the loop stops after the first topic whose id matches.
        int sz = dataList.size() - 1;
        for (int i = sz; i >= 0; i--) {
            Parcelable p = dataList.get(i);
            if (p instanceof DynamicDataInfo) {
                DynamicDataInfo data = (DynamicDataInfo) p;
                if (data.getType() == 1) {
                    Topic t = data.getTopic();
                    // Entries of type 1 with a null topic are skipped here, while the other
                    // handlers call the topic getters without a null check.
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

    /**
     * Skipped while a batch editor is attached. An update event reloads the topic by id and uuid.
     * Any other event copies the praise, read and reply counters onto each matching listed topic.
     */
    @Subscribe
    public void onTopicOpend(TopicOpenedEvent event) {
        if (batchEditor != null) {
            return;
        }
        boolean isUpdate = event.isUpdate();
        Topic t = event.getTopic();
        if (isUpdate) {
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
        // Events with no id or with a count of zero or less are ignored, so a read count is never
        // reset to zero here.
        if (StringUtils3.isEmpty(cid) || count <= 0) return;
        for (Parcelable d : dataList) {
            if (!(d instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo data = (DynamicDataInfo) d;

            // The event type has to match the item type: 2 matches notes by cid, and 1 matches
            // topics by their numeric id compared as a string. The loop stops at the first match.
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

    /**
     * Copies the editor data and attachment of the locally stored note onto the listed note with
     * the same cid. Nothing happens if the note is not in local storage.
     */
    @Subscribe
    public void refreshFakeDynamic(NoteCidEvent event) {
        String cid = event.getCid();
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
        // Refresh requests are throttled: a refresh runs only when more than 7000 ms have passed
        // since lastRefreshTime. For example, a request 5000 ms after the last refresh is dropped.
        if (System.currentTimeMillis() - lastRefreshTime > 7000L) {
            refreshData();
        }
    }

    /**
     * Runs on the main thread because it touches the adapter. The check against null covers events
     * that arrive before the adapter has been created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(NoteChangedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both account callbacks clear the list before refreshing, so entries from the previous
     * account are not mixed with the new data.
     */
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onStart3() {
            clearList();
            refreshData();
        }

        @Override
        public void onFinish2() {
        }

        @Override
        public void onSuccess2() {
            clearList();
            refreshData();
        }
    };

    private void applyNoteBookFilter(String emptyTextStr) {
        NoteGroup selNoteGroup = titleBar.getSelNoteGroup();
        // When no text is given and the selected group is not 21, a fixed message is shown and
        // nothing else is done. Group 21 supplies its own default text below.
        if (StringUtils3.isEmpty(emptyTextStr) && selNoteGroup != null && 21 != selNoteGroup.getId()) {
            emptyText.setText("亲，小伙伴还没有共享笔记哦");
            return;
        }
        // In this branch emptyTextStr may be empty but not null, because a null value would fail
        // at indexOf. That holds if StringUtils3.isEmpty treats null as empty.
        if (selNoteGroup != null && 3 == selNoteGroup.getId()) {
            int cursor = emptyTextStr.indexOf("添加");
            if (cursor >= 0) {
                SpannableString str = new SpannableString(emptyTextStr);
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {

                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (!StringUtils3.isEmpty(friendGroup)) {
                            PersonGroup g = getNoteModel(DynamicNoteFragment.this).findGroup(friendGroup);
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
                // The span covers the two characters of "添加" starting at cursor, so it runs from
                // cursor to cursor + 2. The post-increment of cursor has no effect after this
                // call.
                str.setSpan(span, cursor, cursor += 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyText.setText(str);
                // Lets the span receive clicks
                emptyText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyText.setText(emptyTextStr);
            }
        } else if (selNoteGroup != null && 21 == selNoteGroup.getId()) {
            if (StringUtils3.isEmpty(emptyTextStr)) {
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
                // The span covers the three characters of "写笔记", from cursor to cursor + 3.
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
        fragment.setTopStatus(info);
    }

    public static void shareDynamicFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.shareDynamic(info);
    }

    public static void refreshListFor(DynamicNoteFragment fragment) {
        fragment.openAddNote();
    }

    public static void forwardDynamicFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.openCreatorProfile(info);
    }

    public static void deleteTopicFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.loadTopicComments(info);
    }

    public static void deleteNoteFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.deleteDynamic(info);
    }

    public static void loadCircleMembersFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.hideDynamic(info);
    }

    public static void showShareDialogFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.dispatchItemClick2(info);
    }

    public static void openDynamicItemFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.openDynamicItem(info);
    }

    public static void loadNoteCommentsFor(DynamicNoteFragment fragment, DynamicDataInfo info) {
        fragment.openSourceContainer(info);
    }

    private void removeNote(final NoteInfo n) {
        CustomerDialog dialog = new CustomerDialog(activity);
        // Only opened states 0 and 2 set a message. Any other state shows the dialog with no
        // message.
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
     * Type 1 asks for confirmation and then deletes a topic, and type 2 asks for confirmation and
     * then deletes a note. Any other type does nothing.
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

    /**
     * Type 1 routes to shareTopic and type 2 routes to togglePraise. Any other type is ignored.
     */
    private void openDynamicItem(DynamicDataInfo data) {
        int type = data.getType();
        if (type == 1) {
            shareTopic(data.getTopic());
        } else if (type == 2) {
            togglePraise(data.getNote());
        }
    }

    private void forwardDynamicToCircle(DynamicDataInfo data) {
        if (data == null) return;

        if (noteListType == 21) {
            NoteEventReporter.reportMineForward();
        } else if (noteListType == 3) {
            NoteEventReporter.reportSpecialFollowForward();
        }

        // Any type other than 1 is handled as a note.
        if (data.getType() == 1) {
            Topic4Newest topic = data.getTopic();
            Group4Newest _group = data.getCircle();
            Group group = new Group();
            group.setId(_group.getId());
            group.setLogo(_group.getLogo());
            group.setName(_group.getName());
            group.setIsCheck(_group.getIsCheck());
            topic.setGroup(group);
            // A group with isCheck == 1 goes through a confirmation first. Any other group
            // forwards the topic directly.
            if (_group.getIsCheck() == 1) {
                confirmShareTopic(topic);
            } else {
                shareTopic((Topic) topic);
            }
        } else {
            NoteInfo n = data.getNote();
            // Only the locally stored copy is checked for edit status. A note that is not stored
            // locally is forwarded without this check.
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
     * While loading, the cover and empty views are shown and the delete and move views stop taking
     * clicks, so no second action can start before the first one ends.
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

    private int computeChildOffset(int index) {
        View child = recyclerView.getChildAt(index);
        if (child == null) return -1;
        // Assumes all rows have the same height, taking the child at that index as the sample. For
        // example, index 3 with a height of 120 px gives 360. The method returns -1 if no child is
        // attached at that index.
        int offset = index * child.getHeight();
        return offset;
    }

    public void sendShareText(String text) {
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
            onDataReset();
            loadData();
        }
    }

    public void setSelectionMode(boolean flag) {
        // Does nothing when the mode is unchanged, so the selection is not cleared twice and the
        // adapter is not redrawn without need.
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
        return fragment.computeChildOffset(index);
    }

    /**
     * Stores total as recommendPageCount and returns the same value.
     */
    public static int getPageNumber(DynamicNoteFragment fragment, int total) {
        fragment.recommendPageCount = total;
        return total;
    }

    public static void setPageNumber(DynamicNoteFragment fragment, int size) {
        fragment.loadInsertedNotes(size);
    }

    private void loadNoteComments(NoteInfo noteInfo) {
        if (noteInfo == null)
            return;
        // Destroys loader 18 first so that initLoader starts a new request with the new URL,
        // rather than reusing the earlier loader and its result.
        loaderManager.destroyLoader(18);
        // Asks for page 1 with a page size of 200.
        String baseUrl = ApiUrls.getNoteCommentsUrl(activity, noteInfo.getCid(), 1, 200);
        Bundle args = new Bundle();
        args.putString("url", baseUrl);
        loaderManager.initLoader(18, args, new NoteCommentLoaderCallbacks(null));
    }

    /**
     * Reports a comment event for list types 21 and 3 before handling the item with action code 2.
     */
    private void shareDynamic(DynamicDataInfo data) {
        if (data == null) return;

        if (noteListType == 21) {
            NoteEventReporter.reportMineComment();
        } else if (noteListType == 3) {
            NoteEventReporter.reportSpecialFollowComment();
        }

        handleItemAction(data, 2);
    }

    private void openNoteEditor(NoteInfo n) {
        if (n == null) {
            return;
        }
        Attachment att = AttachmentConverter.toAttachment(activity, n);
        String attStr = NBSGsonInstrumentation.toJson(new Gson(), att);
        ChatMessageSender.send(activity, 1, attStr);
    }

    private void loadTopicComments(DynamicDataInfo data) {
        try {
            // Loader id 5 is dedicated to deleting topics. It is destroyed first so that every
            // delete request runs afresh.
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


    private void forwardNote(NoteInfo n) {
        if (n == null) return;
        // The note is forwarded straight away when the current user created it, or when its opened
        // state is neither 0 nor 2. Otherwise a confirmation dialog is shown first.
        if (StringUtils3.isEqual(n.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())
                || !(n.getOpenedState() == 0 || n.getOpenedState() == 2)) {
            forwardNoteToChat(n);
        } else {
            removeNote(n);
        }
    }

    private void forwardNoteToChat(NoteInfo n) {
        SourceData data = new SourceData();
        data.setSourceType(2);
        Attachment att = AttachmentConverter.toAttachment(activity, n);
        data.setChatAttachment(att);
        AttachmentConverter.forwardToChat(activity, data, noteListType);
    }

    public static void showItemMenuFor(DynamicNoteFragment fragment, DynamicDataInfo info, View view, int position) {
        fragment.showItemMenu(info, view, position);
    }

    /**
     * Stores pageIndex as recommendPage and returns it.
     */
    public static int setPageIndex(DynamicNoteFragment fragment, int pageIndex) {
        fragment.recommendPage = pageIndex;
        return pageIndex;
    }

    public static void loadTopicCommentsFor(DynamicNoteFragment fragment, NoteInfo data) {
        fragment.togglePraise(data);
    }

    /**
     * Stores the flag in hasLoaded and returns it unchanged.
     */
    public static boolean setLoadingFlag(DynamicNoteFragment fragment, boolean hasLoaded) {
        fragment.hasLoaded = hasLoaded;
        return hasLoaded;
    }

    private void hideDynamic(DynamicDataInfo data) {
        try {
            // Loader id 6 is dedicated to hiding circles. It is recreated for each request so that
            // the new URL is used.
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            String baseUrl = ApiUrls.getCircleHideUrl(data.getTopic().getCircleId(), AccountManager.getInstance().getCurrentAccount().getUid(), 0);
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

    /**
     * Stores the flag in isLocalCacheShown and returns it unchanged.
     */
    public static boolean setRefreshing(DynamicNoteFragment fragment, boolean isRefresh) {
        fragment.isLocalCacheShown = isRefresh;
        return isRefresh;
    }

    /**
     * Stores the flag in hasMore and returns it unchanged.
     */
    public static boolean setHasMore(DynamicNoteFragment fragment, boolean hasMore) {
        fragment.hasMore = hasMore;
        return hasMore;
    }

}
