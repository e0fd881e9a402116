/*
 * Runs a batch-edit screen over one mixed list of notice folders and notices, where the user
 * selects rows to delete or move and drags folders to reorder them. onAttach loads the shared
 * state (the row list from a cache, the query arguments, the DAO and store singletons,
 * sessionMode) before onActivityCreated builds the title bar, the list and the adapter. Each
 * delete, move or reorder first updates the local database. It then calls NoticeRepo, and
 * depending on the result it may save operation records through the two oper stores. Paging pulls
 * further notices in through the list footer. The caller learns whether anything changed through
 * the isRefreshed extra set in finishWithResult.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.ui.MoveNoticeFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeListAdapter;
import com.elnoren.mobile.notify.widget.NoticeBatchEditingHeader;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.BaseFragment;
import app.popup2.CacheManager;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.attachment.videoupload.MessageSpeciesManager;
import app.notice.api.NoticeSyncTask;
import notice.data.NoticeRepo;
import app.notice.db.FolderManager;
import app.notice.db.NoticeDao2;
import app.notice.db.NoticeFolderDao;
import app.notice.db.NoticeOperStore;
import app.notice.model.FolderHolder;
import app.notice.model.NoticeInfoWrapper;
import app.image3.PreferenceUtils;
import app.net.Resource2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.swipeback.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  通知文件批量编辑过程中的 fragment
 */
@NBSInstrumented
public class NoticeFolderBatchEditingFragment extends BaseFragment implements View.OnClickListener, DragSortListView.DropListener {
    /**
     * Request code used by moveSelected when it opens the folder picker; onActivityResult only
     * acts on a result carrying this code.
     */
    public static final int REQUEST_CODE_MOVE = 10;
    /**
     * Host activity stored in onAttach and used as the context for dialogs, toasts, the footer
     * view and every DAO lookup, so it must be set before onActivityCreated runs.
     */
    public Activity activity;

    /**
     * Rows in display order, mixing Folders and NoticeInfo; onAttach may replace it with the
     * cached list, which must happen before createAdapter hands it to the adapter. Every change
     * here is followed by notifyDataSetChanged.
     */
    public List<Parcelable> dataList = new ArrayList<>();
    /**
     * isShow and from come from the fragment arguments and, together with folderId, courseId and
     * sessionMode, pick which DAO paging query loadNoticeList runs.
     */
    public int isShow, from;
    /**
     * Zero and nonzero take different paths: a nonzero id pages notices by folder, skips inserting
     * newly created folders, and makes a move subtract counts from that folder.
     */
    public int folderId;

    /**
     * Rows currently ticked; both lists are handed to the adapter in createAdapter and matched
     * with contains/remove, so membership depends on the element types' equals.
     */
    public List<Folders> selectedFolders = new ArrayList<>();
    public List<NoticeInfo> selectedNotices = new ArrayList<>();
    /**
     * Receives folder operation records built by operInfoBuilder, with code 2 for a delete and
     * code 1 for an order change.
     */
    public NoticeFolderDao folderOperStore;
    /**
     * Receives notice operation records, with code 2 for a delete and code 1 for a move.
     */
    public NoticeOperStore noticeOperStore;
    /**
     * Turns a folder or notice plus an operation code into a record for the two stores above; a
     * null result is skipped by every caller.
     */
    public NoticeSyncTask operInfoBuilder;
    /**
     * Unread counters, lowered when folders or unread notices are deleted.
     */
    public MessageSpeciesManager unreadManager;
    public FolderManager folderDao;
    public NoticeDao2 noticeDao;
    /**
     * Set to true after any delete, move or order save, and returned to the caller as the
     * isRefreshed extra so it knows to reload.
     */
    public boolean isRefreshed;
    /**
     * Passed to the tag-based paging query used when courseId is not empty.
     */
    public String tag;
    public TitleBarView titleBar;
    public DragSortListView listView;
    public BaseAdapter adapter;
    public TextView deleteButton;
    public TextView moveButton;
    public View loadingView, reloadView;
    public NoDataTipView noDataTip;
    /**
     * Paging cursor: the id of the last notice loaded. Each query starts after it, and
     * loadNoticeList advances it after every page that adds rows.
     */
    public String lastGetId;
    public String courseId;
    /**
     * True while the displayed folder order differs from the stored order values, as judged by
     * hasOrderConflict; decides whether leaving asks to save.
     */
    public boolean hasOrderChanged;
    /**
     * Only its nullness is read, to pass "0" or "1" to the tag query.
     */
    public ArrayList<Clazz> clazzList = null;
    public NBSTraceUnit traceUnit;
    /**
     * Scratch list of notices sharing one foldId, reused by deleteSelected and
     * removeSelectedItems; removeSelectedItems resets it to null for ungrouped notices so one
     * notice's group is not reused for the next.
     */
    public List<NoticeInfo> subNotices;
    /**
     * Executor that runs the paging query in loadNoticeList.
     */
    public Executor executor = ThreadPools.getExecutor();
    /**
     * Read per account in onAttach, default 0; zero versus nonzero changes which DAO queries run
     * and whether grouped notices (foldId > 0) are expanded to their whole group on delete and
     * move.
     */
    public int sessionMode = 0;

    /**
     * Only wraps the superclass call with instrumentation session calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(NoticeFolderBatchEditingFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoticeFolderBatchEditingFragment.class.getName());
    }

    /**
     * List header created in onActivityCreated; rebuildSelection shows or hides its folder hint.
     */
    public NoticeBatchEditingHeader batchHeader;

    /**
     * Looks up every view this fragment uses; onCreateView calls it so the fields are ready before
     * onActivityCreated touches them.
     */
    public void bindViews(View v) {
        titleBar = (TitleBarView) ViewUtils.findView(v, R.id.viewTitleBar);
        listView = (DragSortListView) ViewUtils.findView(v, R.id.listView);
        loadingView = ViewUtils.findView(v, R.id.viewLoading);
        reloadView = ViewUtils.findView(v, R.id.viewReload);
        noDataTip = (NoDataTipView) ViewUtils.findView(v, R.id.vg_no_list_tip);
        editLayout = (LinearLayout) ViewUtils.findView(v, R.id.ll_edit);
        deleteButton = (TextView) ViewUtils.findView(v, R.id.tv_delete);
        moveButton = (TextView) ViewUtils.findView(v, R.id.tv_move);
    }


    /**
     * Load-more footer created in addFooter; its listener triggers loadNoticeList.
     */
    public ViewTopicListFooter footer;

    /**
     * Inflates the batch-edit layout and binds the view fields, between instrumentation begin/end
     * calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoticeFolderBatchEditingFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment", container);
        View v = inflater.inflate(R.layout.fragment_noticefolder_batchedit, container, false);
        bindViews(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoticeFolderBatchEditingFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment");
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked folder arrives as the "folder" extra; moveNoticesToFolder treats a null
        // folder as folder id 0.
        if (requestCode == REQUEST_CODE_MOVE && resultCode == Activity.RESULT_OK) {
            moveNoticesToFolder((Folders) data.getParcelableExtra("folder"));
        }
    }

    /**
     * Bottom bar holding the delete and move buttons; updateActionButtons hides it when nothing is
     * selected.
     */
    public LinearLayout editLayout;


    /**
     * Builds the screen once the views exist: title bar actions, button listeners, header and
     * footer, adapter, drag-and-drop and row taps. The header and footer are added before
     * setAdapter, which older ListView versions require.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.rightAction.setText(getResources().getString(R.string.ok));
        titleBar.rightAction.setTextColor(Color.parseColor("#0099ff"));
        titleBar.rightAction2.setText(getResources().getString(R.string.bookCollections_SelectAll));
        titleBar.rightAction2.setTextColor(Color.parseColor("#0099ff"));
        titleBar.centerAction.setText(getResources().getString(R.string.pcenter_notes_my_reorder));
        titleBar.centerAction.setCompoundDrawables(null, null, null, null);
        titleBar.leftAction.setVisibility(View.VISIBLE);
        titleBar.rightAction2.setVisibility(View.VISIBLE);
        titleBar.leftAction2.setVisibility(View.GONE);
        titleBar.leftActionIcon.setVisibility(View.GONE);
        titleBar.leftAction.setOnClickListener(this);
        titleBar.rightAction2.setOnClickListener(this);
        titleBar.rightAction.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Both action buttons start disabled; updateActionButtons enables them once a row is
        // selected.
        moveButton.setClickable(false);
        deleteButton.setClickable(false);

        batchHeader = new NoticeBatchEditingHeader(getContext());
        listView.addHeaderView(batchHeader);
        addFooter();
        listView.setOnScrollListener(scrollListener);
        // Runs before the adapter is attached and while the selection lists are still empty, so it
        // only decides the header's folder hint and leaves both lists empty.
        rebuildSelection();
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // Dragging is on for all rows; drop decides which moves are allowed.
        listView.setDragEnabled(true);
        listView.setDropListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view,position,this);
                // Header and footer rows were added without data, so getItemAtPosition returns
                // null for them and the tap is ignored.
                Object obj = parent.getItemAtPosition(position);
                if (obj == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (obj instanceof Folders) {
                    Folders folders = (Folders) obj;
                    toggleFolder(folders);
                } else if (obj instanceof NoticeInfo) {
                    NoticeInfo noticeInfo = (NoticeInfo) obj;
                    toggleNotice(noticeInfo);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Starts in the state where the button offers "select all" (see setSelectAllChecked for
        // the inverted flag).
        setSelectAllChecked(true);
    }

    /**
     * Manages the footer's no-more state and triggers paging when scrolling stops at the bottom.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Once paging is exhausted, the no-more text is shown only if the list is longer than
            // the screen; for example, 30 rows with 12 visible show it, and 8 rows with 8 visible
            // hide it.
            if (!footer.hasMore()) {
                if (totalItemCount > visibleItemCount) {
                    footer.setLoadMoreState(false, true);
                } else {
                    footer.setLoadMoreState(false, false);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // getCount includes the header and footer, so the last position is the footer row;
                // reaching it while the footer is idle (state 0) and has more starts loading the
                // next page.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (footer.getState() == 0 && footer.hasMore()) {
                        footer.loadMore();
                    }

                }
            }
        }
    };

    public ViewTopicListFooter.TopicListFooterListener footerListener = new ViewTopicListFooter.TopicListFooterListener() {
        @Override
        public void onLoadMore() {
            // The footer calls this from loadMore, so every next page goes through loadNoticeList.
            loadNoticeList();
        }

    };


    /**
     * Creates the footer with the no-more text and the paging listener. It starts in the has-more
     * state with its load-more row hidden, and is added to the list. It uses the activity field,
     * so it needs onAttach to have run.
     */
    private void addFooter() {
        footer = new ViewTopicListFooter(activity);
        footer.setNoMoreText(getString(R.string.public_list_no_more_hint));
        footer.setTopicListFooterListener(footerListener);
        footer.setLoadMoreState(true, false);
        footer.findViewById(R.id.rlLoadMore).setVisibility(View.GONE);
        listView.addFooterView(footer);
    }

    /**
     * 无序 true  有序 false
     */
    private boolean hasOrderConflict() {
        int lastTopStatus = 1;
        int last = -1;
        for (int i = 0; i < dataList.size(); i++) {
            Parcelable data = dataList.get(i);
            if (data instanceof Folders) {
                Folders folder = (Folders) data;
                if (lastTopStatus != folder.getTop()) {
                    lastTopStatus = folder.getTop();
                    last = folder.getOrder();
                } else {
                    // The first folder of a run with top value 1 arrives here with last still -1,
                    // because lastTopStatus starts at 1, so its order just seeds the comparison.
                    if (last == -1) {
                        last = folder.getOrder();
                    } else {
                        if (last >= folder.getOrder()) {
                            last = folder.getOrder();
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 加载下一页通知
     */
    private void loadNoticeList() {
        TaskExecutor
                .getInstance()
                .submit(new BackgroundTask<List<NoticeInfo>>() {

                    @Override
                    public List<NoticeInfo> doInBackground() {
                        List<NoticeInfo> noticeList = null;
                        if (folderId != 0) {
                            if (sessionMode == 0)
                                noticeList = noticeDao.listByTypeAndPage(lastGetId, folderId, isShow);
                            else
                                noticeList = noticeDao.listByTypePaged(lastGetId, folderId, isShow);
                        } else {
                            if (!StringUtils3.isEmpty(courseId)) {
                                // Course-scoped paging: the second argument is "1" when a class
                                // list was passed and "0" otherwise.
                                noticeList = noticeDao.listByTagPaged(lastGetId, clazzList == null ? "0" : "1", tag);
                            } else if (from == ListRequestCodes.requestCode32) {
                                if (isShow == 0) {
                                    return noticeDao.listNoFolderNotices(lastGetId);
                                }
                                if (isShow == 1) {
                                    return noticeDao.listDefaultSourceNotices(lastGetId);
                                }
                                if (isShow == 2) {
                                    return noticeDao.listBySourceType(lastGetId, 1000);
                                }
                                if (isShow == 3) {
                                    return noticeDao.listSpecialPaged(lastGetId);
                                }
                            } else {
                                // Branches cover isShow 0 to 4; any other value returns null,
                                // which the callback treats as the last page.
                                if (isShow == 0) {
                                    if (sessionMode == 0)
                                        return noticeDao.listFolderNotices(lastGetId);
                                    else
                                        return noticeDao.listFoldTagNotices(lastGetId);
                                }
                                if (isShow == 1) {
                                    return noticeDao.listDefaultNotices(lastGetId);
                                }
                                if (isShow == 2) {
                                    if (sessionMode == 0)
                                        return noticeDao.listByFolderAndSource(lastGetId, 1000);
                                    else
                                        return noticeDao.listFoldTagBySource(lastGetId, 1000);
                                }
                                if (isShow == 3) {
                                    return noticeDao.listSpecialNotices(lastGetId);
                                }
                                if (isShow == 4) {
                                    if (sessionMode == 0)
                                        return noticeDao.listReadNoticesByFolder(lastGetId, 0);
                                    else
                                        return noticeDao.listUnreadByFolderPaged(lastGetId, 0);
                                }
                            }
                        }
                        // Only set by the folder and course branches; stays null when no branch
                        // matched.
                        return noticeList;
                    }

                }, executor)
                .then(new TaskCallback<List<NoticeInfo>>() {
                    @Override
                    public void onComplete(List<NoticeInfo> result) {
                        footer.finishLoading();
                        // A full page of 20 or more rows means more may follow. For example, 20
                        // rows keep the footer in the has-more state, while 13 rows or a null
                        // result switch it to no-more.
                        if (result != null && result.size() >= 20) {
                            footer.setLoadMoreState(true, false);
                        } else {
                            footer.setLoadMoreState(false, true);
                        }
                        if (!StringUtils2.isEmpty(result)) {
                            dataList.addAll(result);
                            // Advances the cursor to the id of the page's last row, so the next
                            // query starts after it.
                            lastGetId = "" + result.get(result.size() - 1).getId();
                            adapter.notifyDataSetChanged();
                            // Newly appended rows are unselected, so the header button goes back
                            // to offering "select all".
                            setSelectAllChecked(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the footer's loading state ends; the cursor and rows
                        // stay unchanged, so the next scroll to the bottom can retry.
                        footer.finishLoading();
                    }
                });

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoticeFolderBatchEditingFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment");
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        showExitDialog();
                        return true;
                    }
                }
                return false;
            }
        });
        adapter.notifyDataSetChanged();
        NBSFragmentSession.fragmentSessionResumeEnd(NoticeFolderBatchEditingFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment");
    }

    /**
     * 退出提示
     */
    private void showExitDialog() {
        if (!hasOrderChanged) {
            finishWithResult();
            return;
        }
        new CustomerDialog(activity)
                .setMessage(getString(R.string.pcenter_folder_save))
                .setCancelButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithResult();
                            }
                        })
                .setOkButton(getString(R.string.course_edit_save),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveOrder(true);
                            }
                        })
                .show();
    }

    /**
     * Returns RESULT_OK with isRefreshed so the caller knows whether anything was deleted, moved
     * or reordered, then closes the host activity.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isRefreshed", isRefreshed);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        Parcelable drag = dataList.get(from);
        Parcelable drop = dataList.get(to);
        if (drag instanceof NoticeInfo) {
            ToastUtils2.showToast(activity, "通知不可手动排序哦");
            return;
        }
        if (drop instanceof NoticeInfo) {
            ToastUtils2.showToast(activity, "文件夹不可与通知混排哦");
            return;
        }

        if ((drag instanceof Folders) && (drop instanceof Folders)) {
            Folders dragFolder = (Folders) drag;
            Folders dropFolder = (Folders) drop;
            //普通文件夹不可和置顶文件夹混排
            if ((dragFolder.getTop() == 0) && (dragFolder.getTop() != dropFolder.getTop())) {
                ToastUtils2.showToast(activity, "置顶文件夹不可与未置顶文件夹混排哦");
                return;
            }
            // 置顶文件夹不可和普通文件夹混排
            if ((dragFolder.getTop() == 1) && (dragFolder.getTop() != dropFolder.getTop())) {
                ToastUtils2.showToast(activity, "置顶文件夹不可与未置顶文件夹混排哦");
                return;
            }
        }

        // Remove then insert at the target index shifts the rows between them; for example, moving
        // index 0 to 2 in [A,B,C] gives [B,C,A].
        dataList.remove(from);
        dataList.add(to, drag);
        // The save action is shown only while the new order differs from the stored one. For
        // example, folders with stored orders 3,2,1 dragged to 2,1,3 show it, and dragging back
        // hides it again.
        if (hasOrderConflict()) {
            hasOrderChanged = true;
            titleBar.rightAction.setVisibility(View.VISIBLE);
        } else {
            hasOrderChanged = false;
            titleBar.rightAction.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the select-all button's checked flag, which is true while it offers "select all". In
     * that case every row is selected and the button flips to "cancel"; otherwise both selections
     * are cleared. Buttons and rows are refreshed afterwards.
     */
    private void toggleSelectAll() {
        if (!titleBar.rightAction2.isChecked()) {//全选
            selectedFolders.clear();
            selectedNotices.clear();
            for (Object obj : dataList) {
                if (obj instanceof NoticeInfo) {
                    NoticeInfo noticeInfo = (NoticeInfo) obj;
                    selectedNotices.add(noticeInfo);
                } else if (obj instanceof Folders) {
                    Folders folders = (Folders) obj;
                    selectedFolders.add(folders);
                }

            }
            setSelectAllChecked(false);
        } else {
            selectedFolders.clear();
            selectedNotices.clear();
            setSelectAllChecked(true);
        }
        updateActionButtons();
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles one folder in the selection. When the selected count equals the row count the button
     * flips to "cancel select all"; for example, 3 rows with 2 selected plus this tap give 3 == 3.
     */
    private void toggleFolder(Folders folder) {

        if (selectedFolders.contains(folder)) {
            selectedFolders.remove(folder);
        } else {
            selectedFolders.add(folder);
        }
        updateActionButtons();
        if (selectedNotices.size() + selectedFolders.size() == dataList.size()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same toggle and count check as toggleFolder, applied to a notice row.
     */
    private void toggleNotice(NoticeInfo noticeInfo) {
        if (selectedNotices.contains(noticeInfo)) {
            selectedNotices.remove(noticeInfo);
        } else {
            selectedNotices.add(noticeInfo);
        }
        updateActionButtons();
        if (selectedNotices.size() + selectedFolders.size() == dataList.size()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The flag is inverted: true sets the button checked with the "select all" label, and false
     * unchecks it with the "cancel" label. toggleSelectAll relies on this checked state to know
     * which way to go.
     */
    private void setSelectAllChecked(boolean notChecked) {//全选
        if (notChecked) {
            titleBar.rightAction2.setChecked(true);
            titleBar.rightAction2.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            titleBar.rightAction2.setChecked(false);
            titleBar.rightAction2.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }

    /**
     * 保存文件夹顺序
     */
    private void saveOrder(final boolean isFinish) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            return;
        }
        if (!StringUtils2.isNetworkConnected(activity)) {
            persistFolderOrder(isFinish, true);
            return;
        }
        JSONArray topArray = new JSONArray();
        JSONArray normalArray = new JSONArray();
        JSONObject folderJson = new JSONObject();
        for (int i = 0; i < dataList.size(); i++) {
            Object obj = dataList.get(i);
            if (obj instanceof Folders) {
                Folders folders = (Folders) obj;
                // Order is the row count minus the index, so the first row gets the highest value
                // and notices also use up index slots. For example, with 5 rows a folder at index
                // 0 gets 5 and one at index 2 gets 3; persistFolderOrder later writes the same
                // values.
                folders.setOrder(dataList.size() - i);
                try {
                    // Folders with top 1 go to the "top" array; any other top value goes to
                    // "default".
                    if (folders.getTop() == 1) {
                        JSONObject object = new JSONObject();
                        object.put("uuid", folders.getUuid());
                        object.put("order", folders.getOrder());
                        topArray.put(object);
                    } else {
                        JSONObject object = new JSONObject();
                        object.put("uuid", folders.getUuid());
                        object.put("order", folders.getOrder());
                        normalArray.put(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            folderJson.put("top", topArray);
            folderJson.put("default", normalArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        submitFolderOrder(NBSJSONObjectInstrumentation.toString(folderJson), isFinish);
    }

    /**
     * Builds comma-separated folder uuids and notice ids from the selection, then deletes either
     * at once or after a confirmation dialog. With sessionMode 0 each selected notice contributes
     * its own id, and grouped notices also get their fold tag updated. Otherwise a grouped notice
     * contributes the ids of its whole group.
     */
    public void deleteSelected() {

        StringBuffer folderIds = new StringBuffer();
        if (selectedFolders.size() > 0) {
            for (int i = 0; i < selectedFolders.size(); i++) {
                folderIds.append(selectedFolders.get(i).getUuid()).append(",");
            }
            if (folderIds.length() > 0) {
                // Drops the trailing comma, so for example "a,b," becomes "a,b".
                folderIds.deleteCharAt(folderIds.length() - 1);
            }
        }

        StringBuffer noticeIds = new StringBuffer();
        if (selectedNotices.size() > 0) {
            for (int i = 0; i < selectedNotices.size(); i++) {
                if (sessionMode == 0) {
                    noticeIds.append(selectedNotices.get(i).getId()).append(",");
                    if (selectedNotices.get(i).getFoldId() > 0) {
                        noticeDao.updateFoldTag(selectedNotices.get(i).getFolderId(), selectedNotices.get(i).getFoldId());
                    }
                } else {
                    if (selectedNotices.get(i).getFoldId() > 0) {
                        if (selectedNotices.get(i).getFolderId() != 0) {
                            subNotices = noticeDao.listByFoldIdNoSend(selectedNotices.get(i).getFoldId(), selectedNotices.get(i).getFolderId());
                        } else {
                            subNotices = noticeDao.listReceivedByFoldId(selectedNotices.get(i).getFoldId());
                        }
                        // Group ids are appended only when the group query returned a list the
                        // isEmpty check lets through; each member's id is appended.
                        if (!StringUtils2.isEmpty(subNotices)) {
                            if (subNotices.size() > 0) {
                                for (NoticeInfo info : subNotices) {
                                    noticeIds.append(info.getId()).append(",");
                                }
                            } else {
                                noticeIds.append(selectedNotices.get(i).getId()).append(",");
                            }
                        }
                    } else {
                        noticeIds.append(selectedNotices.get(i).getId()).append(",");
                    }
                }
            }
            if (noticeIds.length() > 0) {
                noticeIds.deleteCharAt(noticeIds.length() - 1);
            }
        }
        // Deleting a single folder that holds no notices, with no notices selected, skips the
        // confirmation.
        if (selectedNotices.size() == 0 && selectedFolders.size() == 1 && selectedFolders.get(0).getNoticeCount() == 0) {
            deleteOnServer(folderIds.toString(), noticeIds.toString());
        } else {
            new CustomerDialog(activity)
                    .setMessage(getString(selectedFolders.size() == 0 ? R.string.history_file_delete_dialog : R.string.pcenter_folder_delete))
                    .setOkButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteOnServer(folderIds.toString(), noticeIds.toString());
                        }

                    }).setCancelButton(getString(R.string.comment_cancle), null).show();
        }
    }

    /**
     * Guests are sent to the login handling. Offline, rows are removed locally with operation
     * records saved. Online, the server result decides: success or any error without result 1
     * removes rows and saves records, while an error whose result is 1 removes rows without saving
     * records.
     */
    private void deleteOnServer(String folderIds, String noticeIds) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            return;
        }

        if (!StringUtils2.isNetworkConnected(activity)) {
            removeSelectedItems(true);
            return;
        }
        NoticeRepo
                .getInstance()
                .observeFolder(
                        this,
                        folderIds,
                        noticeIds,
                        new Observer<Resource2<TData<Folders>>>() {

                            @Override
                            public void onChanged(@Nullable Resource2<TData<Folders>> resource) {
                                if (resource.isSuccess()) {
                                    removeSelectedItems(true);
                                } else if (resource.isError()) {
                                    TData<Folders> result = resource.data;
                                    if (result != null && result.getResult() == 1) {
                                        removeSelectedItems(false);
                                    } else {
                                        removeSelectedItems(true);
                                    }
                                }
                            }
                        });
    }

    /**
     * Deletes the selected folders and notices from the list and the local database, matching rows
     * by id; the break stops at the first match, so each selection removes at most one row. When
     * isSave is true, a delete record (code 2) is stored for each folder and each affected notice.
     * Afterwards it adjusts unread counts, clears the selection, refreshes the UI and posts the
     * refresh event.
     */
    private void removeSelectedItems(boolean isSave) {
        for (Folders folder : selectedFolders) {
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable data = dataList.get(i);
                if (data instanceof Folders) {
                    Folders f = (Folders) data;
                    if (folder.getId() == f.getId()) {
                        dataList.remove(i);
                        // Removes the folder and every notice stored under it, and lowers the
                        // unread counter of kind 3 by the folder's unread count.
                        folderDao.delete("" + folder.getId());
                        noticeDao.deleteByFolder("" + folder.getId());
                        unreadManager.decrementUnreadByAmount(3, folder.getNoReadCount());
                        if (isSave) {
                            NoticeFolderOperInfo operInfo = operInfoBuilder.toFolderOperInfo(folder, 2);
                            if (operInfo != null) {
                                folderOperStore.saveFolder(operInfo);
                            }
                        }
                        break;
                    }
                }
            }

        }
        // One unread is counted per selected notice row with isread 0 or readStatus 1. For
        // example, 3 selected rows of which 2 match call adjustDefaultUnread(2, false).
        int unreadCount = 0;
        for (NoticeInfo notice : selectedNotices) {
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable data = dataList.get(i);
                if (data instanceof NoticeInfo) {
                    NoticeInfo n = (NoticeInfo) data;
                    if (notice.getId() == n.getId()) {
                        dataList.remove(i);
                        // A grouped notice (foldId > 0 with foldTag 0) deletes every notice in its
                        // group, and the group is looked up differently depending on whether it
                        // belongs to a folder. Any other notice deletes only itself.
                        if (notice.getFoldId() > 0 && notice.getFoldTag() == 0) {
                            if (notice.getFolderId() != 0) {
                                subNotices = noticeDao.listByFoldIdNoSend(notice.getFoldId(), notice.getFolderId());
                            } else {
                                subNotices = noticeDao.listReceivedByFoldId(notice.getFoldId());
                            }
                            if (!StringUtils2.isEmpty(subNotices)) {
                                for (NoticeInfo info : subNotices) {
                                    noticeDao.deleteNotice(info);
                                }
                            }
                        } else {
                            subNotices = null;
                            noticeDao.deleteNotice(notice);
                        }
                        if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                            unreadCount++;
                        }
                        if (isSave) {
                            // With no group list, a single record is saved for the notice itself;
                            // otherwise one record is saved per group member.
                            if (StringUtils2.isEmpty(subNotices)) {
                                NoticeOperInfo operInfo = operInfoBuilder.toNoticeOperInfo(notice, 2);
                                if (operInfo != null) {
                                    noticeOperStore.saveOper(operInfo);
                                }
                            } else {
                                for (NoticeInfo noticeInfo : subNotices) {
                                    NoticeOperInfo operInfo = operInfoBuilder.toNoticeOperInfo(noticeInfo, 2);
                                    if (operInfo != null) {
                                        noticeOperStore.saveOper(operInfo);
                                    }
                                }
                            }

                        }
                        break;
                    }
                }
            }
        }
        if (unreadCount > 0) {
            unreadManager.adjustDefaultUnread(unreadCount, false);
        }
        selectedFolders.clear();
        selectedNotices.clear();
        // With no rows left there is nothing to select, so the select-all button is hidden.
        if (dataList.size() == 0) {
            titleBar.rightAction2.setVisibility(View.GONE);
        }
        updateActionButtons();
        adapter.notifyDataSetChanged();

        isRefreshed = true;
        // Flags the change for the caller and posts a NoticeInfoWrapper with code 4 to EventBus
        // subscribers.
        EventBus.getDefault().post(new NoticeInfoWrapper(4));

    }

    /**
     * With nothing selected both buttons are disabled and the bar is hidden. If any folder is
     * selected, only delete works and move gets a different background colour. With only notices
     * selected, both buttons work.
     */
    private void updateActionButtons() {
        if (selectedFolders.isEmpty() && selectedNotices.isEmpty()) {
            moveButton.setClickable(false);
            deleteButton.setClickable(false);
            editLayout.setVisibility(View.GONE);

        } else if (!selectedFolders.isEmpty()) {
            moveButton.setClickable(false);
            deleteButton.setClickable(true);
            editLayout.setVisibility(View.VISIBLE);
            moveButton.setBackgroundColor(Color.parseColor("#303E9CFA"));
        } else {
            moveButton.setClickable(true);
            deleteButton.setClickable(true);
            editLayout.setVisibility(View.VISIBLE);
            moveButton.setBackgroundColor(Color.parseColor("#FF3E9CFA"));
        }

    }

    /**
     * Opens the folder picker with the current folderId; the chosen folder comes back through
     * onActivityResult.
     */
    public void moveSelected() {
        Intent intent = new Intent(activity, MoveNoticeFolderActivity.class);
        intent.putExtra("folderId", folderId);
        startActivityForResult(intent, REQUEST_CODE_MOVE);
    }

    /**
     * Moves the selected notices to the folder, or to folder id 0 when it is null, in a background
     * task. The task collects the moved ids and unread count, updates both folders' counts and the
     * matching folder row in the list, and returns the ids. On completion the moved rows are
     * removed, the selection is cleared and the move is sent to the server.
     */
    private void moveNoticesToFolder(final Folders folder) {

        TaskExecutor.getMainInstance().execute(new BackgroundTask<String>() {

            @Override
            public String doInBackground() {
                // numTodo counts every moved notice with isread 0 or readStatus 1, including
                // members of expanded groups.
                int numTodo = 0;
                StringBuilder sb = new StringBuilder();
                List<NoticeInfo> selectNotices = new ArrayList<>();
                if (!StringUtils2.isEmpty(selectedNotices)) {
                    for (NoticeInfo info : selectedNotices) {
                        if (sessionMode == 0) {
                            selectNotices.add(info);
                            if (info.getIsread() == 0 || info.getReadStatus() == 1) {
                                numTodo++;
                            }
                            sb.append(info.getId()).append(",");
                            noticeDao.moveToFolder(selectNotices, folder == null ? 0 : folder.getId());
                        } else if (info.getFoldId() == 0) {
                            selectNotices.add(info);
                            if (info.getIsread() == 0 || info.getReadStatus() == 1) {
                                numTodo++;
                            }
                            sb.append(info.getId()).append(",");
                            noticeDao.moveToFolder(selectNotices, folder == null ? 0 : folder.getId());
                        } else {
                            if (info.getFolderId() != 0) {
                                selectNotices = noticeDao.listByFoldIdNoSend(info.getFoldId(), info.getFolderId());
                            } else {
                                selectNotices = noticeDao.listByFoldId(info.getFoldId());
                            }
                            if (selectNotices != null && !selectNotices.isEmpty()) {
                                for (NoticeInfo n : selectNotices) {
                                    if (n.getIsread() == 0 || n.getReadStatus() == 1) {
                                        numTodo++;
                                    }
                                    sb.append(n.getId()).append(",");
                                }
                                noticeDao.moveToFolder(selectNotices, folder == null ? 0 : folder.getId());
                            }
                        }
                        // Grouped notices get their fold tag updated in both the source and the
                        // destination folder.
                        if (info.getFoldId() > 0) {
                            noticeDao.updateFoldTag(info.getFolderId(), info.getFoldId());
                            noticeDao.updateFoldTag(folder == null ? 0 : folder.getId(), info.getFoldId());
                        }
                    }

                }
                // Only done when editing inside a folder. Its notice count drops by the number of
                // selected rows and its unread count by numTodo; for example, 2 selected rows with
                // 1 unread give -2 and -1.
                if (folderId != 0) {
                    Folders fromFolder = folderDao.getFolder(folderId + "");
                    fromFolder.setNoticeCount(fromFolder.getNoticeCount() - selectedNotices.size());
                    fromFolder.setNoReadCount(fromFolder.getNoReadCount() - numTodo);
                    folderDao.updateFolder(fromFolder);
                }

                // 更新新的文件夹通知数量
                if (folder != null) {
                    // Adds the same amounts to the destination folder, then copies the new counts
                    // onto the folder row with the same id in the list so the list shows them.
                    folder.setNoticeCount(folder.getNoticeCount() + selectedNotices.size());
                    folder.setNoReadCount(folder.getNoReadCount() + numTodo);
                    folderDao.updateFolder(folder);
                    for (int i = 0; i < dataList.size(); i++) {
                        Parcelable parcelable = dataList.get(i);
                        if (parcelable instanceof Folders) {
                            Folders f = (Folders) parcelable;
                            if (f.getId() == folder.getId()) {
                                f.setNoticeCount(folder.getNoticeCount());
                                f.setNoReadCount(folder.getNoReadCount());
                                break;
                            }
                        }
                    }
                }
                // The ids end with a trailing comma, such as "12,15,"; String.split drops the
                // trailing empty entry, so moveNoticesByIds sees "12" and "15".
                return sb.toString();
            }
        }).observe(this, new TaskCallback<String>() {

            @Override
            public void onComplete(String result) {
                // Rows are removed by id before selectedNotices is cleared below, because this
                // loop reads the selection.
                if (!StringUtils2.isEmpty(selectedNotices)) {
                    for (NoticeInfo info : selectedNotices) {
                        for (int i = 0; i < dataList.size(); i++) {
                            Parcelable parcelable = dataList.get(i);
                            if (parcelable instanceof NoticeInfo) {
                                NoticeInfo n = (NoticeInfo) parcelable;
                                if (info.getId() == n.getId()) {
                                    dataList.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (dataList.size() == 0) {
                    titleBar.rightAction2.setVisibility(View.GONE);
                }
                selectedNotices.clear();
                updateActionButtons();
                // The ids come from the background result, so clearing the selection first does
                // not affect the server call.
                moveSelectedToFolder(folder, result);
                ToastUtils2.showToast(activity, "操作成功");
                isRefreshed = true;
                EventBus.getDefault().post(new NoticeInfoWrapper(4));
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });


    }

    /**
     * EventBus handler for a newly created folder, acting only at the top level (folderId 0) and
     * only if the folder is not already listed. It is inserted before the first unpinned folder or
     * the first notice, whichever comes first. For example, [topA, topB, normalC, notice] puts it
     * at index 2; with no such row it is appended.
     */
    @Subscribe
    public void onCreateNoticeFolder(FolderHolder holder) {
        if (folderId != 0) {
            return;
        }

        Folders folders = holder.getFolder();

        if (!dataList.contains(folders)) {
            /*
             * 插入到第一个未置顶文件夹或第一条通知之前
             */
            LOOP:
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable parcelable = dataList.get(i);
                if (parcelable instanceof Folders) {
                    Folders f = (Folders) parcelable;
                    if (f.getTop() == 0) {
                        dataList.add(i, folders);
                        break LOOP;
                    }
                } else if (parcelable instanceof NoticeInfo) {
                    dataList.add(i, folders);
                    break LOOP;
                }
            }
            if (!dataList.contains(folders)) {
                dataList.add(folders);
            }
            // Events may arrive after registration in onAttach but before onActivityCreated
            // creates the adapter, hence the null check.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 持久化文件夹的顺序
     */
    private void persistFolderOrder(final boolean isFinish, boolean needSync) {
        for (int i = 0; i < dataList.size(); i++) {
            Parcelable parcelable = dataList.get(i);
            if (parcelable instanceof Folders) {
                Folders folder = (Folders) parcelable;
                folder.setOrder(dataList.size() - i);
                folderDao.updateFolder(folder);
                if (needSync) {
                    NoticeFolderOperInfo operInfo = operInfoBuilder.toFolderOperInfo(folder, 1);
                    if (operInfo != null) {
                        folderOperStore.saveFolder(operInfo);

                    }
                }
            }
        }
        isRefreshed = true;
        EventBus.getDefault().post(new NoticeInfoWrapper(4));

        hasOrderChanged = false;
        if (isFinish) {
            finishWithResult();
        }

    }

    /**
     * Sends the order JSON to the server and always persists locally. Success or an error without
     * result 1 also saves operation records, while an error whose result is 1 persists without
     * them.
     */
    private void submitFolderOrder(String folderjson, final boolean isFinish) {
        NoticeRepo
                .getInstance()
                .observeNoticeInfo(
                        this,
                        folderjson,
                        new Observer<Resource2<TData<Folders>>>() {

                            @Override
                            public void onChanged(@Nullable Resource2<TData<Folders>> resource) {
                                if (resource.isSuccess()) {
                                    persistFolderOrder(isFinish, true);
                                } else if (resource.isError()) {
                                    TData<Folders> result = resource.data;
                                    if (result != null && result.getResult() == 1) {
                                        persistFolderOrder(isFinish, false);
                                    } else {
                                        persistFolderOrder(isFinish, true);
                                    }
                                }
                            }
                        });
    }

    /**
     * Gives the adapter the row list and both selection lists and turns on choice mode, so rows
     * can show their selected state.
     */
    public BaseAdapter createAdapter() {
        NoticeListAdapter adapter = new NoticeListAdapter(activity, dataList);
        adapter.setFolders(selectedFolders);
        adapter.setNotices(selectedNotices);
        adapter.setChoiceModel(true);
        return adapter;
    }

    /**
     * Offline, operation records are saved for the moved ids right away. Online, the server call
     * is made with the folder uuid, or null for no folder. Records are saved on success or on an
     * error without result 1, and an error whose result is 1 saves nothing.
     */
    private void moveSelectedToFolder(Folders folder, final String noticeIds) {
        if (!StringUtils2.isNetworkConnected(activity)) {
            moveNoticesByIds(noticeIds);
            return;
        }
        NoticeRepo
                .getInstance()
                .observeNoticeList(
                        this,
                        folder == null ? null : folder.getUuid(),
                        noticeIds,
                        new Observer<Resource2<TData<Folders>>>() {

                            @Override
                            public void onChanged(@Nullable Resource2<TData<Folders>> resource) {
                                if (resource.isSuccess()) {
                                    moveNoticesByIds(noticeIds);
                                } else if (resource.isError()) {
                                    TData<Folders> result = resource.data;
                                    if (result == null || result.getResult() != 1) {
                                        moveNoticesByIds(noticeIds);
                                    }
                                }
                            }
                        });
    }

    /**
     * Splits the comma-separated ids, loads each notice, and saves a code 1 operation record for
     * it. Ids with no stored notice are skipped, and an empty string does nothing.
     */
    private void moveNoticesByIds(String ids) {

        if (StringUtils3.isEmpty(ids)) {
            return;
        }
        String[] idsArr = ids.split(",");
        NoticeInfo info = null;
        NoticeOperInfo operInfo = null;
        for (String id : idsArr) {
            info = noticeDao.getById(id);
            if (info != null) {
                operInfo = operInfoBuilder.toNoticeOperInfo(info, 1);
                if (operInfo != null) {
                    noticeOperStore.saveOper(operInfo);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach, so events stop once the fragment leaves its
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Prepares all shared state before any view work: the DAO and store singletons and sessionMode
     * read from a preference keyed by the current account's uid. From the arguments it reads the
     * paging query parameters and the row list left in the cache under "mListData". That entry is
     * removed after use, so a second attach without a fresh cache keeps the current rows.
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = act;
        unreadManager = new MessageSpeciesManager(activity);
        folderDao = FolderManager.getInstance(activity);
        noticeDao = NoticeDao2.getInstance(activity);
        noticeOperStore = NoticeOperStore.getInstance(activity);
        folderOperStore = NoticeFolderDao.getInstance(activity);
        operInfoBuilder = NoticeSyncTask.getInstance(activity);
        sessionMode = PreferenceUtils.getInt(activity, "notice_session_mode" + AccountManager.getInstance().getCurrentAccount().getUid(), 0);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<Parcelable> cache = (ArrayList<Parcelable>) CacheManager.getInstance().get("mListData");
            if (cache != null) {
                dataList = cache;
                CacheManager.getInstance().remove("mListData");
            }
            lastGetId = bundle.getString("lastGetId");
            isShow = bundle.getInt("isShow");
            courseId = bundle.getString("courseId");
            clazzList = bundle.getParcelableArrayList("clazzList");
            tag = bundle.getString("tag");
            from = bundle.getInt("from");
            folderId = bundle.getInt("folderId");
        }
        // Registered last so onCreateNoticeFolder only runs once the fields it reads are set.
        EventBus.getDefault().register(this);
    }

    /**
     * Routes title bar and button taps; taps within 300 ms of the previous one are dropped. The
     * save action hides itself and saves without closing the screen, while the left action goes
     * through the same exit check as the back key.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        if (CommonUtils.isFastClick(300L)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v == titleBar.rightAction2) {
            toggleSelectAll();
        } else if (v == titleBar.rightAction) {
            titleBar.rightAction.setVisibility(View.GONE);
            saveOrder(false);
        } else if (v == titleBar.leftAction) {
            showExitDialog();
        } else if (v == deleteButton) {
            deleteSelected();
        } else if (v == moveButton) {
            moveSelected();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Toggles each non-null row into the selection and sets the header's folder hint from whether
     * any folder ended up selected, then empties both lists. Since it runs on an empty selection,
     * and with no duplicate rows, the hint shows exactly when the list contains a folder.
     */
    private void rebuildSelection() {
        for (int i = 0; i < dataList.size(); i++) {
            Object obj = dataList.get(i);
            if (obj == null) {
                continue;
            }
            if (obj instanceof Folders) {
                Folders folders = (Folders) obj;
                if (selectedFolders.contains(folders)) {
                    selectedFolders.remove(folders);
                } else {
                    selectedFolders.add(folders);
                }
            } else if (obj instanceof NoticeInfo) {
                NoticeInfo noticeInfo = (NoticeInfo) obj;
                if (selectedNotices.contains(noticeInfo)) {
                    selectedNotices.remove(noticeInfo);
                } else {
                    selectedNotices.add(noticeInfo);
                }
            }

        }
        if (selectedFolders.isEmpty()) {
            batchHeader.hideFolderHint();
        } else {
            batchHeader.showFolderHint();
        }
        selectedFolders.clear();
        selectedNotices.clear();
    }

    /**
     * Instrumentation session call before the superclass pause.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoticeFolderBatchEditingFragment.class.getName(), this);
        super.onPause();
    }

    /**
     * Instrumentation session calls around the superclass start.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoticeFolderBatchEditingFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoticeFolderBatchEditingFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingFragment");
    }

    /**
     * Reports the visibility hint to instrumentation before passing it on.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoticeFolderBatchEditingFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
