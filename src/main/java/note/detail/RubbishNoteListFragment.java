/*
 * Shows the recycle bin as a list of deleted notes and notebooks, loaded page by page from a
 * network request into the shared rubbishItems list that the adapter draws. Loads start from
 * onActivityCreated, pull-to-refresh, load-more, the retry view, search keyword changes and batch
 * results. resetAndReload bumps loadGeneration so that late callbacks from older requests are
 * dropped. Taps and long presses open popups that restore an item (fetchNoteSummary) or delete it
 * for good (updateNoteVisibility); each success removes matching cids from rubbishItems and then
 * resets toolbar, container and empty-tip visibility. In choice mode, taps toggle selectedNotes
 * and selectedNoteBooks, which are shared with the arguments bundle and returned to the activity.
 */
package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.RecycleBean;
import com.elnoren.mobile.note.ui.NoteRubbishSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.DensityUtils;
import app.util2.ToastUtils2;
import app.net.Resource2;
import app.base.lifecycle.ActivityLauncher;
import app.base2.util.StringUtils2;
import app.base.BackHandler;
import app.datalist.ListRequestCodes;
import app.list.BaseActionFragment;
import app.study.mobile.note.NoteOperationListener;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.group.note.select.NoteMenuPopup;
import app.note.launch.NoteRequests;
import d.g.w.n1.sync.NoteManager;
import app.resource.sync.RecentRecordManager;
import app.course.track.NoteEventReporter;
import app.swipeback.PopupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收站的笔记列表界面
 */
@NBSInstrumented
public class RubbishNoteListFragment extends BaseActionFragment implements
        BackHandler,
        NoteOperationListener,
        NoteListAdapter2.NoteActionListener,
        View.OnClickListener,
        NewNoteItem.ContentItemListener {

    /**
     * Request codes for activities started from here. onActivityResult acts only on
     * REQUEST_NOTE_MOVE and REQUEST_NOTE_VIEW; a search started with REQUEST_SEARCH_NOTE gets no
     * handling in this class.
     */
    public static final int REQUEST_NOTE_EDIT = 65281;
    public static final int REQUEST_NOTE_DETAIL_OTHER = 65282;
    public static final int REQUEST_SEARCH_NOTE = 65283;
    public static final int REQUEST_DELETE_CONFIRM = 65284;
    public static final int REQUEST_NOTE_MOVE = 65285;
    public static final int REQUEST_NOTE_VIEW = 65286;

    /**
     * Paging values passed unchanged to fetchRecycleNotes on every page request. They are static
     * and mutable, so a change made anywhere affects every instance of this fragment.
     */
    public static int pageSizeLimit = 100;
    public static int pageSizeInit = 40;

    public static final int NOTEBOOK_TYPE_RUBBISH = 662;

    public static final int WHAT_REFRESH_ADAPTER = 5;

    Activity activity;
    private LoaderManager loaderManager;

    NoteDao dataManager;
    NoteBookDao notebookManager;
    NoteManager noteDataManager;

    Bundle arguments;

    /**
     * onAttach may replace these with the lists stored in the arguments bundle. The same list
     * objects are then shared by the bundle, the adapter (setNoteList/setBookList) and the result
     * intent, so they are mutated in place and never reassigned after attach.
     */
    ArrayList<Note> selectedNotes = new ArrayList<>();
    ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();
    /**
     * Holds a mix of Note and NoteBook items and backs the adapter. It is created in initView, so
     * it is null until the view exists. Load, restore and delete callbacks change it in place and
     * then call notifyDataSetChanged.
     */
    ArrayList<Parcelable> rubbishItems;

    NoteBook notebook;
    /**
     * Read from the "choiceModel" argument in onAttach. When true, taps on notes toggle selection
     * instead of opening the note, and long presses do nothing.
     */
    boolean choiceMode;
    /**
     * One third of the screen width after 36dp of padding, worked out in onAttach and sent with
     * every list request.
     */
    int columnWidth;
    int openedState = -1;
    /**
     * Upper bound on the number of selections; 0 or less means no limit. When sourceType equals
     * requestCode32, only notes count toward it, otherwise notes plus notebooks count.
     */
    int limitCount;
    int notebookType;
    int sourceType;
    CToolbar toolbar;
    TextView titleView;
    private ActionView leftAction, rightAction, rightAction2;

    private SearchBar searchBar;
    private View searchBarView;
    private View containerView;
    private TextView noDataTextView;
    private NoteListTitleBar titleBar;
    private BottomMenuDialog menuPopup;

    /**
     * Set from the response's lastPage flag after each successful page.
     */
    boolean hasMoreData = false;
    NoteListAdapter2 adapter;
    /**
     * new Handler() binds to the looper of the thread that builds the fragment. Besides
     * WHAT_REFRESH_ADAPTER, the same handler runs the one-second delayed showUpdateTime runnables
     * posted after loads, restores and deletes.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_ADAPTER:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private UserFlower userFlower;
    /**
     * Paging cursor taken from the last successful response and sent with the next request. It is
     * null before the first load and "" after resetAndReload, which asks for the first page again.
     */
    private String lastValue;
    /**
     * Each load captures this value, and its callback returns early if the value has changed.
     * Because resetAndReload increments it, a refresh or a new keyword discards responses still
     * arriving for the old list, so pages from two queries are not mixed in rubbishItems.
     */
    private int loadGeneration;
    private SwipeListView listView;
    private View noDataTipView;
    private View noDataArrowView;
    private View reloadView;
    private View loadingView;
    private View updateHeaderView;
    private TextView noticeText;
    /**
     * Search keyword set by filterSuggestions and sent with each request. When the inherited
     * hasListener flag is set, loads are skipped while this is empty.
     */
    private String keyword5;
    public NBSTraceUnit _nbs_trace;

    /**
     * A left-action click finishes the host activity and a right-action-2 click opens the overflow
     * menu. The plain right action has no branch body, so it does nothing here.
     */
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {// 左侧按钮-返回
                activity.finish();
            } else if (actionView == toolbar.getRightAction()) {// 右侧按钮
            } else if (actionView == toolbar.getRightAction2()) {// 右侧二按钮
                showMoreMenu(rightAction2);
            }
        }
    };

    /**
     * args must not be null: onAttach reads getArguments() without a null check, and it also needs
     * a "noteBook" entry because initView calls notebook.getName().
     */
    public static RubbishNoteListFragment newInstance(Bundle args) {
        RubbishNoteListFragment fragment = new RubbishNoteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the current notebook and the whole rubbishItems list to the batch editor. An OK
     * result comes back through onActivityResult as REQUEST_NOTE_MOVE and reloads the list from
     * the first page.
     */
    private void openNoteSelector() {
        Bundle data = new Bundle();
        data.putParcelable("pNoteBook", notebook);
        data.putParcelableArrayList("pNoteList", rubbishItems);
        data.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode56);
        ActivityLauncher.launchForResult(this, NoteBatchEditFragment.class, data, REQUEST_NOTE_MOVE);
    }

    /**
     * Requests the next page after lastValue and appends what it gets to rubbishItems, so calling
     * it again without resetAndReload continues paging. Callers that want a fresh list must go
     * through resetAndReload.
     */
    private void loadRubbishList() {
        // In search mode nothing is fetched until a keyword exists, so the search screen stays
        // empty instead of listing the whole bin.
        if (hasListener && TextUtils.isEmpty(keyword5)) {
            return;
        }
        // Captured into a final local so the observer can compare it with the field when each
        // callback arrives.
        final int generation = loadGeneration;
        NoteRequests.fetchRecycleNotes(activity,
                lastValue,
                pageSizeLimit,
                pageSizeInit,
                columnWidth,
                keyword5,
                new Observer<Resource2<TDataList<RecycleBean>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<RecycleBean>> resource) {
                if (generation != loadGeneration) {
                    return;
                }
                // The spinner is shown only while the list is still empty, so loading the next
                // page does not hide rows that are already on screen.
                if (resource.isLoading()) {
                    if (rubbishItems == null || rubbishItems.isEmpty()) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    reloadView.setVisibility(View.GONE);
                    return;
                }
                if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    TDataList<RecycleBean> result = resource.data;
                    if (result.getResult() == 1) {// 成功
                        TList<RecycleBean> listResult = result.getData();
                        if (listResult != null) {
                            List<RecycleBean> data = listResult.getList();
                            if (data != null && !data.isEmpty()) {
                                for (RecycleBean bean : data) {
                                    // Type 0 carries a note and type 1 a notebook; beans of any
                                    // other type and beans with a null payload are skipped.
                                    if (bean.getType() == 0) {
                                        Note note = bean.getNote();
                                        if (note != null) {
                                            // A note with no title, no content and no attachments
                                            // is deleted for good on the server rather than shown.
                                            // Its delete callback finds no matching row because
                                            // the note was never added to rubbishItems.
                                            if (TextUtils.isEmpty(note.getTitle())
                                                    && TextUtils.isEmpty(note.getContent())
                                                    && (note.getAttachment() == null || note.getAttachment().isEmpty())) {
                                                deleteNotes(note.getCid(), false);
                                            } else {
                                                note.setTextContent(note.getContent());
                                                rubbishItems.add(note);
                                            }
                                        }
                                    } else if (bean.getType() == 1) {
                                        NoteBook nb = bean.getNotebook();
                                        if (nb != null) {
                                            rubbishItems.add(nb);
                                        }
                                    }
                                }
                                // Runs only when the page had at least one bean; an empty page
                                // skips the network check.
                                checkNetworkAndUser();
                            }
                            // Advances the cursor even when the page was empty. The list view's
                            // load-more state is set from the lastPage flag: lastPage == 1 gives
                            // setHasMoreData(false), and any other value gives true.
                            lastValue = listResult.getLastValue();
                            hasMoreData = listResult.getLastPage() == 1;
                            if (hasMoreData) {
                                listView.setHasMoreData(false);
                            } else {
                                listView.setHasMoreData(true);
                            }
                        }

                    }

                    // Runs on every successful response, including one whose result code is not 1,
                    // so the list always redraws after a load finishes.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // Same visibility rule as after restore and delete: with items, the overflow
                    // action and container are shown and the update time appears one second later;
                    // with none, all three are hidden.
                    if (!rubbishItems.isEmpty()) {
                        rightAction2.setVisibility(View.VISIBLE);

                        containerView.setVisibility(View.VISIBLE);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 设置最后同步时间
                                listView.showUpdateTime(true, "");
                            }
                        }, 1000);
                    } else {
                        rightAction2.setVisibility(View.GONE);
                        containerView.setVisibility(View.GONE);
                        listView.hideUpdateTime();
                    }

                    reloadView.setVisibility(View.GONE);
                    updateEmptyView();
                    return;
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    if (!rubbishItems.isEmpty()) {
                        rightAction2.setVisibility(View.VISIBLE);
                        containerView.setVisibility(View.VISIBLE);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 设置最后同步时间
                                listView.showUpdateTime(true, "");
                            }
                        }, 1000);
                    } else {
                        rightAction2.setVisibility(View.GONE);
                        containerView.setVisibility(View.GONE);
                        listView.hideUpdateTime();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (rubbishItems == null || rubbishItems.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    private void initView(View root) {
        // The container comes from the search-bar layout, not the fragment root, and is shown or
        // hidden together with the list contents.
        containerView = searchBar.findViewById(com.elnoren.ocr.R.id.container);
        toolbar = (CToolbar) root.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarListener);
        // Tapping the toolbar body, not one of its actions, scrolls the list back to the top.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scrollToTopSmooth();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // When the inherited hasListener flag is set (search use), the toolbar is hidden.
        if (!hasListener) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        // Retry keeps lastValue and loadGeneration, so it re-requests the page that failed instead
        // of starting over.
        reloadView = root.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadRubbishList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        updateHeaderView = root.findViewById(R.id.rl_updateHeader);
        updateHeaderView.setOnClickListener(this);
        noticeText = (TextView) root.findViewById(R.id.tv_Notice);

        loadingView = root.findViewById(R.id.viewLoading);
        noDataTipView = root.findViewById(R.id.vg_no_list_tip);
        noDataArrowView = root.findViewById(R.id.tv_no_data_arrow);
        rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        if (!choiceMode) {
            if (notebook != null && notebook.getOperable() == 0) {
                rightAction.setVisibility(View.GONE);
            }
        }
        // Whatever the branch above decided, these lines leave rightAction hidden with no icon and
        // rightAction2 visible with the menu icon. Load results later hide rightAction2 when the
        // bin is empty.
        rightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightAction2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightAction.setVisibility(View.GONE);
        rightAction2.setVisibility(View.VISIBLE);
        titleView.setText(notebook.getName());
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
        titleView.setCompoundDrawablePadding(12);
        listView = (SwipeListView) root.findViewById(R.id.lvTopic);
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom(DensityUtils.dp2px(activity, 8));
        // The load-more footer is added before the adapter is set, and the footer's background and
        // padding are applied before it is added.
        listView.addLoadMoreFooter();
        initListListeners();

        // The adapter holds this exact list object. Every later add, remove or clear on
        // rubbishItems is what the adapter shows after notifyDataSetChanged, so the field must not
        // be reassigned.
        rubbishItems = new ArrayList<>();
        adapter = new NoteListAdapter2(activity);
        adapter.setActionListener(this);
        adapter.setContentListener(this);
        adapter.setItems(rubbishItems);
        adapter.setCurrentBook(notebook);
        adapter.setChoiceMode(choiceMode);
        adapter.setNoteList(selectedNotes);
        adapter.setBookList(selectedNoteBooks);
        adapter.setShowEdit(false);
        adapter.setMode(ListRequestCodes.requestCode56);
        listView.setAdapter(adapter);

        listView.setLoadMoreEnabled(true);
        // Scrolling to the footer loads the page after lastValue without clearing existing rows.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadRubbishList();
            }
        });
        noDataTextView = (TextView) root.findViewById(R.id.tvNoDataTip);
        // The search bar becomes a list header only when no search callback is set. Headers shift
        // item positions, which is why both item listeners compare position with
        // getHeaderViewsCount before reading an item.
        if (searchCallback == null) {
            listView.addHeaderView(searchBar);
            searchBar.setOnClickListener(this);
        }
        if (hasListener) {
            adapter.setShowMeta(true);
            noDataTextView.setText(getString(com.gartetor.R.string.common_no_search_result));
        } else {
            if (notebook != null) {
                if (choiceMode) {
                    noDataTextView.setText("还没有任何笔记哦");
                } else {
                    // For a notebook with cid "-3", this sets the empty text and returns before
                    // setOpenLongClickMod(true), so long-click mode is not turned on here in that
                    // case.
                    if (TextUtils.equals(notebook.getCid(), "-3")) {
                        noDataTextView.setText("回收站空空如也");
                        return;
                    }
                }
            } else {
                noDataTextView.setText("没有笔记文件夹,新建一个吧");
            }
        }

        listView.setOpenLongClickMod(true);
    }

    /**
     * Redraws the list and shows the container only when rubbishItems has entries.
     * checkNetworkAndUser uses it after warning that the network is down.
     */
    private void updateListVisibility() {
        adapter.notifyDataSetChanged();
        if (!rubbishItems.isEmpty()) {
            containerView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: bumping the generation first makes any request still in flight drop its
     * result, and clearing the cursor and items before loading makes the new first page replace
     * the old rows rather than append to them.
     */
    private void resetAndReload() {
        loadGeneration++;
        lastValue = "";
        hasMoreData = false;
        rubbishItems.clear();
        loadRubbishList();
    }

    private void initListListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The event is consumed (returns true) but does nothing in choice mode or on
                // header rows such as the search bar.
                if (choiceMode || position < listView.getHeaderViewsCount()) {
                    return true;
                }
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof Note) {
                    // The row view is cast to NewNoteItem because showNoteMenu needs its coverView
                    // and its on-screen position.
                    NewNoteItem item = (NewNoteItem) view;
                    Note note = (Note) obj;
                    showNoteMenu(note, item);
                } else {
                    if (!hasListener) {
                        listView.closeSlideItem();
                        openNoteSelector();
                    } else {
                        listView.setSlidePosition(position);
                        onBatchCancel();
                    }
                }
                return true;
            }
        });
        // Pull-to-refresh throws away all loaded pages and the cursor, then fetches from the first
        // page.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAndReload();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every return path calls onItemClickExit so that each enter call is matched by
                // one exit call.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (position < listView.getHeaderViewsCount()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (hasListener) {
                    hideInputMethod();
                }
                Object obj = parent.getItemAtPosition(position);
                // Tapping a notebook opens the bottom menu with restore and delete options.
                if (obj instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) obj;
                    showNoteBookMenu(noteBook);
                } else if (obj instanceof Note) {
                    Note note = (Note) obj;
                    if (choiceMode) {// 选择模式下点击不展示详情
                        toggleNoteSelection(note);
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    Intent intent = new Intent(activity, ShowNoteActivity.class);
                    intent.putExtra("noteId", note.getCid());
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode56);

                    // The note's notebook is looked up in the local notebook store. If it is not
                    // found, an empty cid and a root-folder label are sent instead. The result
                    // comes back as REQUEST_NOTE_VIEW.
                    String notebookCid = note.getNotebookCid();
                    NoteBook nb = notebookManager.getNoteBook(notebookCid);
                    if (nb != null) {
                        intent.putExtra("notebookCid", nb.getCid());
                        intent.putExtra("notebookName", nb.getName());
                    } else {
                        intent.putExtra("notebookCid", "");
                        intent.putExtra("notebookName", "根目录");
                    }
                    startActivityForResult(intent, REQUEST_NOTE_VIEW);
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * Shows a small popup above a long-pressed note row. The first button asks for confirmation
     * and then deletes the note for good through onNoteMove; the second restores it. The row's
     * coverView stays visible while the popup is open and is hidden by the dismiss listener.
     */
    private void showNoteMenu(final Note note, final NewNoteItem item) {
        if (note == null) {
            return;
        }
        item.coverView.setVisibility(View.VISIBLE);
        View pwLayout = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_2, null);
        final PopupWindow popupWindow = new PopupWindow(pwLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                item.coverView.setVisibility(View.GONE);
            }
        });
        Button button = (Button) pwLayout.findViewById(R.id.btn);
        button.setText(getString(R.string.common_delete));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteMove(note);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        pwLayout.findViewById(R.id.deliverline).setVisibility(View.VISIBLE);
        Button button1 = (Button) pwLayout.findViewById(R.id.btn1);
        button1.setText(getString(R.string.common_reback));
        button1.setVisibility(View.VISIBLE);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                restoreNotes(note.getCid());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The layout is measured with unspecified specs before it is shown, so its natural size is
        // known both for the touch bounds check and for placing the popup above the row.
        pwLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = pwLayout.getMeasuredWidth();
        final int measuredHeight = pwLayout.getMeasuredHeight();

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // A touch-down outside the measured popup bounds, or an ACTION_OUTSIDE event,
                // closes the popup and consumes the event, so the touch does not reach the list
                // beneath.
                if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // If the row is not visible the rect stays all zero, so r.top is 0 and the clamp below
        // applies.
        Rect r = new Rect();
        if (item.getVisibility() == View.VISIBLE) {
            item.getGlobalVisibleRect(r);
        }
        // Puts the popup's top one popup-height above the row's top, but never closer than 30dp to
        // the window top. Example at density 3: row top 400px and popup 120px gives 280; row top
        // 100px gives -20, which is raised to 90px.
        int tempHeight = -measuredHeight + r.top;
        int delta = DensityUtils.dp2px(getContext(), 30);
        if (tempHeight < delta) {
            tempHeight = delta;
        }
        popupWindow.showAtLocation(item, Gravity.TOP, 0, tempHeight);
        PopupManager.getInstance().add(popupWindow);
    }

    /**
     * With items, the empty tip is hidden, and for a notebook with cid "-2" rightAction2 is turned
     * blue and clickable. With none, the tip is shown, and its arrow only when not in search mode,
     * not in choice mode and no notebook is set.
     */
    private void updateEmptyView() {
        if (rubbishItems.size() > 0) {

            if (notebook != null && TextUtils.equals(notebook.getCid(), "-2")) {
                rightAction2.setTextColor(0xFF0099FF);
                rightAction2.setClickable(true);
            }
            noDataTipView.setVisibility(View.GONE);
        } else {
            if (!hasListener) {
                if (choiceMode) {
                    noDataArrowView.setVisibility(View.GONE);

                } else {
                    if (notebook != null) {
                        noDataArrowView.setVisibility(View.GONE);
                    } else {
                        noDataArrowView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                noDataArrowView.setVisibility(View.GONE);
            }
            noDataTipView.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToTopSmooth() {
        if (listView != null) {
            int selection = listView.getFirstVisiblePosition();
            int lastSelection = listView.getLastVisiblePosition();
            // Returns when the first row shown is already position 0, so there is nothing to
            // scroll.
            if (selection == 0) {
                return;
            }
            // When far down the list, it first jumps to position 10 so the smooth scroll covers at
            // most about ten rows. The 20ms post lets that jump lay out before
            // smoothScrollToPosition starts. Example: rows 40 to 48 visible, jump to 10, then
            // scroll smoothly to 0.
            if (lastSelection > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20);
        }
    }

    /**
     * As a side effect, each time the back handler asks in choice mode, the activity result is set
     * to code 12 with the arguments bundle, which holds the shared selection lists. It returns
     * true only when the fragment back stack has entries.
     */
    @Override
    public boolean hasPrevious() {
        if (choiceMode) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            activity.setResult(12, intent);
        }
        FragmentManager manager = getFragmentManager();
        return manager != null && manager.getBackStackEntryCount() > 0;
    }

    /**
     * Reuses the intent that started the activity as the result, with both selection lists added,
     * then finishes with RESULT_OK.
     */
    private void finishWithSelection() {
        Intent intent = activity.getIntent();
        intent.putParcelableArrayListExtra("listSelectedNote", selectedNotes);
        intent.putParcelableArrayListExtra("listSelectedNoteBook", selectedNoteBooks);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onSelectionConfirm() {
        finishWithSelection();
    }

    /**
     * Only onClearAll and onOpenSelector do anything; the other menu callbacks have empty bodies.
     * The popup is anchored top-right, offset by 8dp and 64dp.
     */
    public void showMoreMenu(View view) {
        NoteMenuPopup popup = new NoteMenuPopup();
        NoteMenuPopup.NoteMenuListener menuListener = new NoteMenuPopup.NoteMenuListener() {
            @Override
            public void onClearAll() {
                showClearDialog();
            }

            @Override
            public void onOpenSelector() {
                openNoteSelector();
            }

            @Override
            public void onNoteBatch() {
            }

            @Override
            public void onCreateNotebook() {
            }

            @Override
            public void onNewNote() {
            }

            @Override
            public void onRecycleBin() {
            }

            @Override
            public void onMoveBook() {
            }

            @Override
            public void onShareBook() {
            }

            @Override
            public void onSubscribeBook() {
            }

            @Override
            public void onSynchronize() {
            }

            @Override
            public void onSettings() {
            }

            @Override
            public void onCancel() {
            }
        };
        popup.setListener(menuListener);
        PopupWindow popupWindow = popup.create(activity);
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT
                , DensityUtils.dp2px(getActivity(), 8), DensityUtils.dp2px(getActivity(), 64));
        PopupManager.getInstance().add(popupWindow);
    }

    private void showClearDialog() {
        // The confirmation dialog appears only when the bin has items. Confirming calls
        // deleteNotes with a null cid list and empty = true, the path that clears everything and
        // never splits the cids.
        if (rubbishItems != null && !rubbishItems.isEmpty()) {
            new CustomerDialog(getActivity()).setMessageRes(R.string.note_recyclebin_clear_notice)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNotes(null, true);
                        }
                    }).show();
        }
    }

    /**
     * Takes the first entry whose puid matches the current account's puid and gives it to the
     * adapter. If no entry matches, userFlower and the adapter are left as they were.
     */
    private void bindUserFlower(List<UserFlower> userFlowers) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        for (UserFlower item : userFlowers) {
            if (TextUtils.equals(puid, item.getPuid())) {
                userFlower = item;
                adapter.setFriendFlower(userFlower);
                return;
            }
        }
    }

    /**
     * Opens the slide actions of the row set earlier by setSlidePosition in the long-press
     * handler.
     */
    @Override
    public void onBatchCancel() {
        listView.openSlideItem();
    }

    /**
     * Returns at once when the current account has no puid. Otherwise, when the network is
     * unavailable, it shows a toast and calls updateListVisibility; when the network is up it does
     * nothing.
     */
    public void checkNetworkAndUser() {
        List<String> idsList = new ArrayList<String>();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (TextUtils.isEmpty(puid)) {
            return;
        }
        idsList.add(puid);
        if (!idsList.isEmpty()) {
            if (!StringUtils2.isNetworkAvailable(getActivity())) {
                ToastUtils2.show(getActivity(), "亲，请检查你的网络连接…");
                updateListVisibility();
            }
        } else {
            updateListVisibility();
        }

    }

    /**
     * Converts a note and marks the current account as its creator (id, name, picture and puid).
     * It makes four separate calls to getCurrentAccount.
     */
    private NoteInfo buildNoteInfo(Note note) {
        NoteInfo noteInfo = NoteInfo.convertFromNote2(note);
        noteInfo.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
        noteInfo.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        noteInfo.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        return noteInfo;
    }

    /**
     * Matches by cid, so the selected notes' cids must not be null. A note that is already
     * selected is removed; otherwise it is added unless the limit is reached. Example: limitCount
     * 3, sourceType not requestCode32, 2 notes and 1 notebook selected, so the count is 3 ≥ 3, the
     * toast is shown and nothing is added.
     */
    private void toggleNoteSelection(Note note) {
        boolean exists = false;
        for (int i = 0; i < selectedNotes.size(); i++) {
            if (selectedNotes.get(i).getCid().equals(note.getCid())) {
                selectedNotes.remove(i);
                exists = true;
                break;
            }
        }
        if (!exists) {
            if (limitCount > 0) {
                int selectCount;
                if (sourceType == ListRequestCodes.requestCode32) {
                    selectCount = selectedNotes.size();
                } else {
                    selectCount = selectedNotes.size() + selectedNoteBooks.size();
                }
                if (selectCount >= limitCount) {
                    ToastUtils2.show(activity, "最多只能加" + limitCount + "个，不能再加了哦！");
                    return;
                }
            }
            selectedNotes.add(note);
        }
        adapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * Works like toggleNoteSelection, except that it also redraws the adapter before returning
     * when the limit is reached. When sourceType is requestCode32, notebooks do not count toward
     * the limit.
     */
    private void toggleNoteBookSelection(NoteBook nb) {
        boolean exists = false;
        for (int i = 0; i < selectedNoteBooks.size(); i++) {
            if (selectedNoteBooks.get(i).getCid().equals(nb.getCid())) {
                selectedNoteBooks.remove(i);
                exists = true;
                break;
            }
        }
        if (!exists) {
            if (limitCount > 0) {
                int selectCount;
                if (sourceType == ListRequestCodes.requestCode32) {
                    selectCount = selectedNotes.size();
                } else {
                    selectCount = selectedNotes.size() + selectedNoteBooks.size();
                }
                if (selectCount >= limitCount) {
                    ToastUtils2.show(activity, "最多只能加" + limitCount + "个，不能再加了哦！");
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            selectedNoteBooks.add(nb);
        }
        adapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * Does nothing outside choice mode. Otherwise it shows the selection count on rightAction
     * through the inherited bindActionView.
     */
    public void updateSelectionCount() {
        if (!choiceMode) {
            return;
        }
        if (sourceType == ListRequestCodes.requestCode32) {
            bindActionView(rightAction, selectedNotes.size());
        } else {
            int count = selectedNotes.size() + selectedNoteBooks.size();
            bindActionView(rightAction, count);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // An OK result from the batch editor may have restored or deleted any number of items,
            // so the whole list is reloaded rather than patched.
            case REQUEST_NOTE_MOVE:
                /* 批量操作 */
                if (resultCode == Activity.RESULT_OK) {
                    resetAndReload();
                }
                break;
            case REQUEST_NOTE_VIEW:
                /* 查看某一条笔记(可能已被彻底删除) */
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        break;
                    }
                    // Removes only the first note whose cid matches the returned "noteCid". The
                    // loop breaks right after the removal, because continuing a for-each over a
                    // list just modified would throw ConcurrentModificationException.
                    String noteCid = data.getStringExtra("noteCid");
                    if (rubbishItems == null || rubbishItems.isEmpty() || TextUtils.isEmpty(noteCid)) {
                        break;
                    }
                    for (Parcelable item : rubbishItems) {
                        if (item instanceof Note) {
                            Note note = (Note) item;
                            String cid = note.getCid();
                            if (TextUtils.equals(cid, noteCid)) {
                                rubbishItems.remove(item);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Same visibility rule as after a load, followed by the empty-tip update.
                    if (!rubbishItems.isEmpty()) {
                        rightAction2.setVisibility(View.VISIBLE);
                        containerView.setVisibility(View.VISIBLE);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.showUpdateTime(true, "");
                            }
                        }, 1000);
                    } else {
                        rightAction2.setVisibility(View.GONE);
                        containerView.setVisibility(View.GONE);
                        listView.hideUpdateTime();
                    }
                    updateEmptyView();
                }
                break;
        }
    }

    /**
     * Must run before onCreateView: it sets activity, notebook, choiceMode and the selection lists
     * that initView reads. getArguments() must not be null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        dataManager = NoteDao.getInstance(activity);
        notebookManager = NoteBookDao.getInstance(activity);

        noteDataManager = NoteManager.getInstance(activity);
        arguments = getArguments();
        notebook = arguments.getParcelable("noteBook");
        openedState = arguments.getInt("openedState", -1);

        choiceMode = arguments.getBoolean("choiceModel", false);
        limitCount = arguments.getInt("limitCount", 0);
        notebookType = arguments.getInt("notebookType", 0);

        ArrayList<Note> noteSelection = arguments.getParcelableArrayList("listSelectedNote");
        ArrayList<NoteBook> noteBookSelection = arguments.getParcelableArrayList("listSelectedNoteBook");
        // If the caller passed selection lists, they are adopted; otherwise the fragment's own
        // lists are put into the bundle. Either way the bundle and the fields share one list each,
        // so hasPrevious and the search intent carry the current selection.
        if (noteSelection != null) {
            selectedNotes = noteSelection;
        } else {
            arguments.putParcelableArrayList("listSelectedNote", selectedNotes);
        }
        if (noteBookSelection != null) {
            selectedNoteBooks = noteBookSelection;
        } else {
            arguments.putParcelableArrayList("listSelectedNoteBook", selectedNoteBooks);
        }

        //查询笔记本下放到了哪,放最新的
        if (notebook != null) {
            NoteBook nb = notebookManager.getNoteBook(notebook.getCid());
            // The local copy replaces the passed-in notebook unless its edit status is 2, and the
            // bundle is updated to match.
            if (nb != null && nb.getEditStatus() != 2) {
                notebook = nb;
                arguments.putParcelable("noteBook", notebook);
            }
            // The notebook is recorded as recent only outside choice mode and only when its parent
            // notebook is not in the local store.
            NoteBook nb2 = notebookManager.getNoteBook(notebook.getPcid());// 父节点
            if (!choiceMode && nb2 == null) {
                RecentRecordManager.getInstance().recordNoteBook(activity, notebook);
            }
        }

        // init column width
        int pad = DensityUtils.dp2px(activity, 3 * 12);
        // Example: a 1080px screen at density 3 gives pad = 36dp = 108px, so 972 / 3 = 324px per
        // column.
        int width = DensityUtils.getScreenWidth(activity) - pad;
        columnWidth = width / 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tracing begin and end calls bracket both return paths.
        NBSFragmentSession.fragmentOnCreateViewBegin(RubbishNoteListFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteListRubbishFragment", container);
        // With no container, no view is built and initView does not run, so rubbishItems, listView
        // and the other views stay null.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(RubbishNoteListFragment.class.getName(),
                    "com.elnoren.mobile.note.ui.NoteListRubbishFragment");
            return null;
        }

        View root = inflater.inflate(R.layout.fragment_notebook_result_list, container, false);
        // The search bar is inflated without a parent so initView can add it as a list header, and
        // it must be assigned before initView because initView reads it on its first line.
        searchBarView = inflater.inflate(R.layout.search_bar_normal, null);
        searchBar = (SearchBar) searchBarView.findViewById(com.gartetor.R.id.searchBar);
        initView(root);

        NBSFragmentSession.fragmentOnCreateViewEnd(RubbishNoteListFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteListRubbishFragment");
        return root;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(RubbishNoteListFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteListRubbishFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(RubbishNoteListFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteListRubbishFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(RubbishNoteListFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteListRubbishFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(RubbishNoteListFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteListRubbishFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(RubbishNoteListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stores the new keyword and then resets, so any response still arriving for the old keyword
     * is dropped and the list restarts at the first page.
     */
    @Override
    public void filterSuggestions(final String suggestionValue) {
        super.filterSuggestions(suggestionValue);
        keyword5 = suggestionValue;
        resetAndReload();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The event report and the first load happen here, after onCreateView has built the views
        // and created rubbishItems.
        super.onActivityCreated(savedInstanceState);
        NoteEventReporter.reportNotebookRecycleBin();
        loadRubbishList();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the search bar is handled. updateHeaderView also routes its clicks here, and they
        // do nothing. The arguments bundle gets the current selection count before it is copied
        // into the search intent.
        if (v == searchBar) {// 点击搜索
            Intent searchIntent = new Intent(getActivity(), NoteRubbishSearchActivity.class);
            arguments.putInt("selCount", selectedNotes.size() + selectedNoteBooks.size());
            searchIntent.putExtras(arguments);
            startActivityForResult(searchIntent, REQUEST_SEARCH_NOTE);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onNoteOpen(Note note) {
    }

    @Override
    public void onAttachmentClick(Note note, View view) {
    }

    @Override
    public void onShare(NoteInfo noteInfo) {
    }

    @Override
    public void onNoteShare(Note note) {
    }

    @Override
    public void onPraise(NoteInfo noteInfo) {
    }

    @Override
    public void onReply(NoteInfo noteInfo) {
    }

    @Override
    public void onSelect(NoteInfo noteInfo) {
    }

    @Override
    public void onNoteInfo(NoteInfo noteInfo) {
    }

    @Override
    public void onNoteEdit(Note note) {
    }

    @Override
    public void onNoteDelete(Note note) {
    }

    /**
     * In the bin, the note "move" callback, reached from the popup's delete button, asks for
     * confirmation and then deletes the single note for good.
     */
    @Override
    public void onNoteMove(final Note note) {
        String itemName = getString(R.string.notebook_without_recyclebin_delete_notice);
        new CustomerDialog(getActivity()).setMessage(itemName)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.comment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotes(note.getCid(), false);
                    }
                }).show();
    }

    @Override
    public void onNoteDelete(final NoteBook noteBook) {
        //删除回收站文件夹
        String itemName = getString(R.string.notebook_without_recyclebin_delete_notice);
        new CustomerDialog(getActivity()).setMessage(itemName)
                .setNegativeButton(getString(R.string.something_xuexitong_cancle), null)
                .setPositiveButton(getString(R.string.comment_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotes(noteBook.getCid(), false);
                    }
                }).show();
    }

    /**
     * The bottom menu's first option routes through this rename callback, which closes the open
     * slide row and restores the notebook.
     */
    @Override
    public void onBookRename(NoteBook noteBook) {
        listView.closeSlideItem();
        restoreNotes(noteBook.getCid());
    }

    @Override
    public void onBookEdit(NoteBook noteBook) {

    }

    @Override
    public void onBookMove(NoteBook noteBook) {
        // As with notes, the "move" action in the bin deletes the notebook for good, after
        // a confirmation.
        listView.closeSlideItem();
        onNoteDelete(noteBook);
    }

    private void hideInputMethod() {
        // The keyboard is hidden only when the activity exists and some view has focus. The window
        // token of that focused view is what hideSoftInputFromWindow needs.
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (focus != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onBookOpen(NoteBook noteBook) {

    }

    @Override
    public void onBookDelete(NoteBook noteBook) {

    }

    @Override
    public void bindButtonAction(Button button, int index) {
        super.bindButtonAction(button, index);

    }

    @Override
    public void showNoteBookMenu(final NoteBook noteBook) {
        // One dialog instance is reused. The listener is replaced on every call so its callbacks
        // act on the notebook tapped most recently.
        if (menuPopup == null) {
            menuPopup = new BottomMenuDialog(getActivity());
        }
        menuPopup.setFirstText(getString(R.string.common_reback));//恢复文件夹
        menuPopup.setSecondText(getString(R.string.common_delete));
        menuPopup.setSecondTextColor(0xFFFF3B30);
        menuPopup.setListener(new BottomMenuDialog.BottomMenuListener() {
            @Override
            public void onRename() {
                onBookRename(noteBook);
            }

            @Override
            public void onDelete() {
                onNoteDelete(noteBook);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {
            }
        });
        menuPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(menuPopup);
    }

    /**
     * notebookCid may hold several cids joined by commas. On success, each non-empty cid removes
     * at most one matching row, searching from the end of the list. The local note data is then
     * reloaded and a sync is started.
     */
    private void restoreNotes(final String notebookCid) {
        NoteRequests.fetchNoteSummary(activity, notebookCid, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (resource.isLoading()) {

                } else if (resource.isSuccess()) {
                    TData<String> result = resource.data;
                    if (result.getResult() == 1) {
                        if (rubbishItems != null && !rubbishItems.isEmpty()) {
                            String[] cids = notebookCid.split(",");
                            // split drops trailing empty strings, so an input of "," gives an
                            // empty array. In that case the method returns before any redraw,
                            // reload or sync.
                            if (cids.length <= 0) {
                                return;
                            }
                            for (String id : cids) {
                                if (!TextUtils.isEmpty(id)) {
                                    for (int i = rubbishItems.size() - 1; i >= 0; i--) {
                                        Parcelable item = rubbishItems.get(i);
                                        String cid = null;
                                        if (item instanceof Note) {
                                            cid = ((Note) item).getCid();
                                        } else if (item instanceof NoteBook) {
                                            cid = ((NoteBook) item).getCid();
                                        }
                                        if (TextUtils.equals(id, cid)) {
                                            rubbishItems.remove(item);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        if (!rubbishItems.isEmpty()) {
                            rightAction2.setVisibility(View.VISIBLE);
                            containerView.setVisibility(View.VISIBLE);
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.showUpdateTime(true, "");
                                }
                            }, 1000);
                        } else {
                            rightAction2.setVisibility(View.GONE);
                            containerView.setVisibility(View.GONE);
                            listView.hideUpdateTime();
                        }
                        updateEmptyView();
                        NoteManager.getInstance(activity).reloadNotes();
                        NoteManager.getInstance(activity).syncIfLoggedIn();
                    } else {
                        // A server failure message is shown when present; otherwise a generic
                        // restore-failed toast appears. Rows stay in place on failure.
                        String message = result.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "还原失败,请稍后重试";
                        }
                        ToastUtils2.show(activity, message);
                    }
                } else if (resource.isError()) {
                    ToastUtils2.show(activity, "还原失败,请稍后重试");
                }
            }
        });
    }

    /**
     * In the bin, the share callback toggles the notebook's selection.
     */
    @Override
    public void onBookShare(NoteBook noteBook) {
        toggleNoteBookSelection(noteBook);
    }

    /**
     * With empty = true, the whole bin is emptied and cids is ignored, so it may be null.
     * Otherwise cids is a comma-separated list, and each non-empty id removes at most one matching
     * row, searching from the end. Example: "a,,b" removes one row for a and one for b.
     */
    private void deleteNotes(final String cids, final boolean empty) {
        NoteRequests.updateNoteVisibility(activity, cids, empty, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (resource.isLoading()) {

                } else if (resource.isSuccess()) {
                    TData<String> result = resource.data;
                    if (result.getResult() == 1) {
                        if (empty) {
                            // The whole local list is cleared only after the server confirms, so a
                            // failed request keeps every row on screen.
                            rubbishItems.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            rightAction2.setVisibility(View.GONE);
                            updateEmptyView();
                            if (!rubbishItems.isEmpty()) {
                                containerView.setVisibility(View.VISIBLE);
                            } else {
                                containerView.setVisibility(View.GONE);
                            }
                            listView.hideUpdateTime();
                        } else {
                            if (rubbishItems != null && !rubbishItems.isEmpty()) {
                                String[] ids = cids.split(",");
                                // An input of "," splits into an empty array, so the method
                                // returns before any redraw.
                                if (ids.length <= 0) {
                                    return;
                                }
                                for (String id : ids) {
                                    if (!TextUtils.isEmpty(id)) {
                                        for (int i = rubbishItems.size() - 1; i >= 0; i--) {
                                            Parcelable item = rubbishItems.get(i);
                                            String cid = null;
                                            if (item instanceof Note) {
                                                cid = ((Note) item).getCid();
                                            } else if (item instanceof NoteBook) {
                                                cid = ((NoteBook) item).getCid();
                                            }
                                            if (TextUtils.equals(id, cid)) {
                                                rubbishItems.remove(item);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            if (!rubbishItems.isEmpty()) {
                                rightAction2.setVisibility(View.VISIBLE);
                                containerView.setVisibility(View.VISIBLE);
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.showUpdateTime(true, "");
                                    }
                                }, 1000);
                            } else {
                                rightAction2.setVisibility(View.GONE);
                                containerView.setVisibility(View.GONE);
                                listView.hideUpdateTime();
                            }
                            updateEmptyView();
                        }
                    } else {
                        // A server failure message is shown when present; otherwise a generic
                        // delete-failed toast appears.
                        String message = result.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "删除失败,请稍后重试";
                        }
                        ToastUtils2.show(activity, message);
                    }
                } else if (resource.isError()) {
                    ToastUtils2.show(activity, "删除失败,请稍后重试");
                }
            }
        });
    }

    /**
     * A null input gives null rather than an empty list. Each note is converted with the current
     * account as its creator, keeping the input order.
     */
    private List<NoteInfo> toNoteInfos(List<Note> notes) {
        if (notes == null) {
            return null;
        }
        List<NoteInfo> items = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            items.add(buildNoteInfo(notes.get(i)));
        }
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and its end is marked after it.
        NBSTraceEngine.startTracingInFragment(RubbishNoteListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(RubbishNoteListFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to tracing before the framework handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, RubbishNoteListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
