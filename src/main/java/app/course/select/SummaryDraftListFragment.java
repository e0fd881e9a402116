/*
 * Shows locally stored note drafts in a swipeable pull-to-refresh list, optionally narrowed by a
 * search keyword. The user can open a draft in the editor, delete one draft or clear them all.
 * onAttach reads the keyword and from code from the arguments, onCreateView binds the views, and
 * onActivityCreated wires listeners, builds the adapter and starts the first reload. reloadNotes
 * loads drafts from NoteDraftDao in a background task and refills the notes list when it
 * completes; deleting and clearing change that same list. The list is shared by reference with
 * SummaryDraftAdapter, so each change is followed by notifyDataSetChanged or by showing the empty
 * tip.
 */
package app.course.select;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.SummaryDraftSearchActivity;
import com.elnoren.mobile.notify.widget.ViewSummaryItem;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.attachment.menu.NoteDraftManager;
import app.list.KeyboardUtils;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.datalist.ListRequestCodes;
import app.image3.ParcelUtil;
import app.list.BaseActionFragment;
import app.note.draft.NoteDraftDao;
import app.swipeback.view.ViewUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.voicerecord.AudioRecordManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SummaryDraftListFragment extends BaseActionFragment implements View.OnClickListener, ViewSummaryItem.DeleteItemListener {
    /**
     * Request code for the editor opened by openEditor; onActivityResult reloads the list when it
     * returns.
     */
    public static final int REQUEST_EDIT = 65299;
    /**
     * Request code for the search screen; onActivityResult takes no action of its own for it.
     */
    public static final int REQUEST_SEARCH = 18;

    public Activity activity;
    public View titleBar;
    public View statusView;
    public TextView titleText;
    public Button rightButton;
    public Button leftButton;
    public SwipeListView listView;
    public View loadingView;
    public View reloadView;
    public NoDataTipView noDataTip;
    public SummaryDraftAdapter adapter;
    /**
     * Shared by reference with the adapter and only changed in place through clear, addAll and
     * remove, never reassigned. This way the adapter keeps seeing the current contents.
     */
    public List<Note> notes = new ArrayList<>();
    /**
     * Handle of the latest reload task; reloadNotes cancels it, if it is still running, before
     * submitting another.
     */
    public TaskHandle task;
    /**
     * Search keyword taken from the "kw" argument or from filterSuggestions. Null lists every
     * draft, while any non-null value routes reloadNotes through filterNotes.
     */
    public String keyword10;
    /**
     * From code read from the arguments, 0 by default. ListRequestCodes.requestCode62 switches
     * loading and searching to the category queries.
     */
    public int from;
    public View searchBar;
    public View searchContainer;
    public NBSTraceUnit traceUnit;

    /**
     * 过滤
     */
    private List<Note> filterNotes(String kw) {
        // The DAO returns candidates for kw. The loop below keeps only notes whose title,
        // attachment titles or plain-text content contain kw, using case-sensitive contains.
        List<Note> list;
        if (from == ListRequestCodes.requestCode62) {
            list = NoteDraftDao.getInstance(activity).searchCategoryByKeyword(kw);
        } else {
            list = NoteDraftDao.getInstance(activity).searchByKeyword(kw);
        }
        // A null DAO result is passed on as null, and reloadNotes then shows the empty state.
        if (list == null) return null;
        // Walking backwards lets list.remove(i) drop an entry without shifting the indices still
        // to visit. For example, with three notes where only the middle title matches, indices 2
        // and 0 are removed and one note is left.
        for (int i = list.size() - 1; i >= 0; i--) {
            Note n = list.get(i);
            if (!TextUtils.isEmpty(n.getTitle()) && n.getTitle().contains(kw))
                continue;
            if (!TextUtils.isEmpty(n.getAttachTitles()) && n.getAttachTitles().contains(kw))
                continue;
            // The stored content goes through ContentItems, and kw is matched against
            // getTxtContentText rather than the raw content.
            ContentItems contentItems = new ContentItems(activity);
            contentItems.setContentText(n.getContent());
            String txt = contentItems.getTxtContentText();
            if (!TextUtils.isEmpty(txt) && txt.contains(kw))
                continue;
            list.remove(i);
        }
        return list;
    }

    /**
     * Builds the search bar. When the inherited searchCallback is set, the title bar is hidden and
     * the bar is not added to the list; otherwise the bar becomes the list's header row. searchBar
     * is assigned in both cases, so onActivityCreated still gives it a click listener.
     */
    private void initSearchBar() {
        this.searchBar = LayoutInflater.from(this.activity).inflate(R.layout.search_bar_normal, null);
        this.searchContainer = this.searchBar.findViewById(com.elnoren.ocr.R.id.container);
        if (this.searchCallback != null) {
            this.titleBar.setVisibility(View.GONE);
        } else {
            this.listView.addHeaderView(this.searchBar);
        }
    }

    /**
     * While there is at least one draft, the clear button is blue and enabled and the search field
     * is shown. With none, the button is grey and disabled and the search field is hidden. Call
     * this after every change to notes.
     */
    private void updateRightButtonState() {
        if (notes != null && !notes.isEmpty()) {
            rightButton.setTextColor(Color.parseColor("#0099ff"));
            rightButton.setEnabled(true);
            if (searchContainer != null)
                searchContainer.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#808080"));
            rightButton.setEnabled(false);
            if (searchContainer != null)
                searchContainer.setVisibility(View.GONE);
        }
    }

    private void deleteAllDrafts() {
        // The marks run off the main thread over the shared notes list, with one markDeleted call
        // per draft.
        TaskExecutor.getInstance().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                for (Note note : notes) {
                    NoteDraftDao.getInstance(activity).markDeleted(note);
                }
                return null;
            }
        }).start(this, new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                // After the local marks, drafts are fetched again from the server, and then the
                // list is emptied.
                NoteDraftManager.getInstance(activity).fetchDraftsFromServer();
                notes.clear();
                updateRightButtonState();
                noDataTip.setVisibility(View.GONE);
                // notes was just cleared, so this branch always shows the tip and turns swiping
                // off. The tip text is no-content without a keyword and no-search-result with one.
                if (notes.isEmpty()) {
                    if (StringUtils3.isEmpty(keyword10)) {
                        noDataTip.setTipText(getString(R.string.no_cotent));
                    } else {
                        noDataTip.setTipText(getString(com.gartetor.R.string.common_no_search_result));
                    }
                    noDataTip.setVisibility(View.VISIBLE);
                    listView.setSwipeEnabled(false);
                } else {
                    adapter.notifyDataSetChanged();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.updateSwipeState(true, null);
                        }
                    }, 10);
                }
            }

            // A failure leaves notes and the screen as they were.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void showClearDialog() {
        // Only the positive button runs deleteAllDrafts; the negative button has no listener.
        new CustomerDialog(getActivity()).setMessage(R.string.note_draft_clear_notice).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 清空
                deleteAllDrafts();
            }
        }).show();
    }

    /**
     * Needs listView from bindViews. The adapter gets the notes list object itself, and this
     * fragment becomes the delete listener so a row's delete action reaches onDelete. Must run
     * before reloadNotes, whose callback calls adapter.notifyDataSetChanged.
     */
    private void initAdapter() {
        adapter = new SummaryDraftAdapter(activity, notes);
        adapter.setFrom(from);
        adapter.setDeleteListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 重新加载
     */
    private void reloadNotes() {
        // When the inherited hasListener is set and there is no keyword, nothing loads until
        // filterSuggestions supplies one.
        if (hasListener && TextUtils.isEmpty(keyword10))
            return;
        // The loading view appears only for an empty list, so a refresh keeps the current rows
        // visible.
        if (notes.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // A still-running previous reload is cancelled before the new task is submitted.
        if (task != null && !task.isCanceled()) {
            task.cancel();
        }
        task = TaskExecutor.getInstance().submit(new BackgroundTask<List<Note>>() {
            @Override
            public List<Note> doInBackground() {
                List<Note> list0 = new ArrayList<>();
                List<Note> list;
                // Any non-null keyword, even an empty one, goes through filterNotes; only null
                // lists all drafts.
                if (keyword10 != null) {
                    list = filterNotes(keyword10);
                    // Drops the single draft whose cid equals AudioRecordManager.getBizId(). The
                    // remove inside the for-each is followed at once by break, so the iterator is
                    // never advanced after the change.
                    if (!TextUtils.isEmpty(AudioRecordManager.getBizId()) && list != null && !list.isEmpty()) {
                        for (Note n : list) {
                            if (TextUtils.equals(n.getCid(), AudioRecordManager.getBizId())) {
                                list.remove(n);
                                break;
                            }
                        }
                    }
                } else {
                    // Without a keyword, category drafts are listed for requestCode62, and
                    // listByEditStatus(5) is used otherwise.
                    if (from == ListRequestCodes.requestCode62)
                        list = NoteDraftDao.getInstance(activity).listCategoryDrafts();
                    else
                        list = NoteDraftDao.getInstance(activity).listByEditStatus(5);
                    if (!TextUtils.isEmpty(AudioRecordManager.getBizId()) && list != null && !list.isEmpty()) {
                        for (Note n : list) {
                            if (TextUtils.equals(n.getCid(), AudioRecordManager.getBizId())) {
                                list.remove(n);
                                break;
                            }
                        }
                    }
                }
                // The result is always a fresh list and never null, so the callback can read it
                // without a null case.
                if (list == null || list.isEmpty())
                    return list0;
                if (list != null) {
                    list0.addAll(list);
                }
                return list0;
            }
        });
        task.start(this, new TaskCallback<List<Note>>() {
            @Override
            public void onComplete(List<Note> noteList) {
                // Stops when the host activity is destroyed, because the steps below touch its
                // views and resources.
                if (CommonUtils2.isActivityDestroyed(activity)) return;

                loadingView.setVisibility(View.GONE);
                // Ends a pull-to-refresh that triggered this reload. setHasMoreData(false) follows
                // because all drafts arrive in one load.
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                listView.setHasMoreData(false);
                // notes is refilled in place, so the adapter, which holds the same list, sees the
                // new rows.
                notes.clear();
                if (noteList != null && !noteList.isEmpty())
                    notes.addAll(noteList);
                loadingView.setVisibility(View.GONE);
                updateRightButtonState();
                noDataTip.setVisibility(View.GONE);
                // When empty, the tip text depends on whether a keyword is set, and swiping is
                // disabled. Otherwise the rows are redrawn, and the swipe state is refreshed 10 ms
                // later on the fragment's handler.
                if (notes == null || notes.isEmpty()) {
                    if (StringUtils3.isEmpty(keyword10)) {
                        noDataTip.setTipText(getString(R.string.no_cotent));
                    } else {
                        noDataTip.setTipText(getString(com.gartetor.R.string.common_no_search_result));
                    }
                    noDataTip.setVisibility(View.VISIBLE);
                    listView.setSwipeEnabled(false);
                } else {
                    adapter.notifyDataSetChanged();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.updateSwipeState(true, null);
                        }
                    }, 10);
                }
            }

            // Errors are ignored, so the list and loading view stay as they were.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // On a finger-driven scroll, the audio player's switch window is closed and the soft
        // keyboard is hidden.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // 用户正在滚屏
                    AudioPlayerController.getInstance().closeWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                    // Checked first because the next line dereferences getActivity().
                    if (CommonUtils2.isActivityDestroyed(getActivity()))
                        return;
                    KeyboardUtils.hide(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        noDataTip.init();
        noDataTip.setTipText(getString(R.string.has_no_data));
        listView.setup();

        // The adapter must exist before reloadNotes, whose completion callback redraws it.
        initAdapter();
        reloadNotes();

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // Hides any loading view that reloadNotes just showed for the first load.
        loadingView.setVisibility(View.GONE);

        // A screen opened with a keyword shows neither the title bar nor the search bar; otherwise
        // the search bar is set up.
        if (!StringUtils3.isEmpty(keyword10)) {
            titleBar.setVisibility(View.GONE);
        } else {
            initSearchBar();
        }
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Taps within 500 ms of the previous one are ignored. Every return path calls
                // onItemClickExit to close the enter call made above.
                if (CommonUtils.isFastClick(500)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // parent.getItemAtPosition accounts for the search bar header, whose item is null,
                // so a tap on the header opens nothing.
                Note note = (Note) parent.getItemAtPosition(position);
                if (note != null) {
                    openEditor(note);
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
                    // Opens the search screen with this fragment's arguments, or a new bundle if
                    // there are none, plus the from code.
                    Intent intent = new Intent(activity, SummaryDraftSearchActivity.class);
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt(ListRequestCodes.extraFrom, from);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadNotes();
                if (!hasListener)
                    NoteDraftManager.getInstance(activity).fetchDraftsFromServer();
            }
        });

        // Runs last because searchContainer only exists once initSearchBar has run.
        updateRightButtonState();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the editor always reloads, whatever the result code.
        if (requestCode == REQUEST_EDIT) {
            reloadNotes();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView and onActivityCreated. So activity, keyword10 and from
        // are set before views are bound and the first reload starts.
        this.activity = activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword10 = bundle.getString("kw");
            from = bundle.getInt(ListRequestCodes.extraFrom, 0);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Closes the host activity and returns true to report the back press as handled.
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The right button opens the clear confirmation, and the left button goes back.
        if (v == rightButton) {
            showClearDialog();
        } else if (v == leftButton) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SummaryDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment", container);
        // The view is inflated without a parent and wrapped in a SwipeBackLayout. A swipe back
        // calls the activity's onBackPressed, using the activity stored in onAttach.
        View contentView = inflater.inflate(R.layout.fragment_noticedraft_list, null);
        bindViews(contentView);
        SwipeBackLayout swipeLayout = new SwipeBackLayout(getContext());
        swipeLayout.init();
        swipeLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                activity.onBackPressed();
            }
        });
        View swipeView = swipeLayout.wrap(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(SummaryDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment");
        return swipeView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SummaryDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment");
        super.onResume();
        // Closes rows left swiped open and redraws the rows when the screen resumes. Both fields
        // are still null before onCreateView and onActivityCreated have run.
        if (listView != null) {
            listView.closeOpenedItems();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        NBSFragmentSession.fragmentSessionResumeEnd(SummaryDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment");
    }

    /**
     * 绑定视图
     */
    private void bindViews(View view) {
        titleBar = ViewUtils.findView(view, R.id.viewTitleBar);
        statusView = ViewUtils.findView(view, R.id.ll_status);
        // On this screen the status strip is always hidden and the title is always shown.
        statusView.setVisibility(View.GONE);
        titleText = (TextView) ViewUtils.findView(view, com.elnoren.ocr.R.id.tvTitle);
        titleText.setVisibility(View.VISIBLE);
        rightButton = (Button) ViewUtils.findView(view, R.id.btnRight2);
        leftButton = (Button) ViewUtils.findView(view, R.id.btnLeft);
        listView = (SwipeListView) ViewUtils.findView(view, R.id.listView);
        loadingView = ViewUtils.findView(view, R.id.viewLoading);
        reloadView = ViewUtils.findView(view, R.id.viewReload);
        noDataTip = (NoDataTipView) ViewUtils.findView(view, R.id.vg_no_list_tip);
    }

    /**
     * Opens the editor in edit mode for one draft. The note is handed over as
     * ParcelUtil.copyParcelable(note) through a DataHolder id, rather than placed in the intent.
     */
    private void openEditor(Note note) {
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("_note_holder_id", ((DataHolder) DataHolder.create(this, Note.class)).setData(ParcelUtil.copyParcelable(note)).setAutoClear(true).getHolderId());
        //针对草稿箱添加收件人
        String extension = note.getExtension();
        // Recipients and the summary uuid come from the note's extension JSON, and optString gives
        // an empty string for a missing key. With an empty extension, or JSON that fails to parse,
        // no recipient extras are set and summary_uuid stays null.
        String summaryUuid = null;
        try {
            if (!StringUtils3.isEmpty(extension)) {
                JSONObject jsonObject = new JSONObject(extension);
                String sends = jsonObject.optString("receiveParams");
                String toccs = jsonObject.optString("ccParams");
                intent.putExtra("sends", sends);
                intent.putExtra("toccs", toccs);
                summaryUuid = jsonObject.optString("summaryUuid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("summary_uuid", summaryUuid);
        intent.putExtra("noteBookCid", note.getNotebookCid());
        // The editor is told it came from requestCode62. REQUEST_EDIT makes onActivityResult
        // reload on return.
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode62);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Removes only the first draft with the note's cid. It then shows the same empty or filled
     * state as reloadNotes.
     */
    private void removeNote(Note note) {
        if (notes != null && !notes.isEmpty()) {
            for (int i = 0; i < notes.size(); i++) {
                Note n = notes.get(i);
                if (StringUtils3.isEqual(note.getCid(), n.getCid())) {
                    notes.remove(n);
                    break;
                }
            }
        }
        updateRightButtonState();
        noDataTip.setVisibility(View.GONE);
        if (notes == null || notes.isEmpty()) {
            if (StringUtils3.isEmpty(keyword10)) {
                noDataTip.setTipText(getString(R.string.no_cotent));
            } else {
                noDataTip.setTipText(getString(com.gartetor.R.string.common_no_search_result));
            }
            noDataTip.setVisibility(View.VISIBLE);
            listView.setSwipeEnabled(false);
        } else {
            adapter.notifyDataSetChanged();
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.updateSwipeState(true, null);
                }
            }, 10);
        }
    }

    @Override
    public void onDelete(final Note note) {
        new CustomerDialog(getActivity()).setMessage(R.string.message_notice_delete_message).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.something_xuexitong_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Open rows are closed and the draft is removed from the screen first. Then it is
                // marked deleted in the DAO within the same click handler.
                listView.closeOpenedItems();
                removeNote(note);
                NoteDraftDao.getInstance(getActivity()).markDeleted(note);
            }
        }).show();
    }

    @Override
    public void filterSuggestions(String text) {
        // The keyword is stored before the reload so that reloadNotes filters with the new text.
        keyword10 = text;
        super.filterSuggestions(text);
        reloadNotes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SummaryDraftListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SummaryDraftListFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SummaryDraftListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SummaryDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SummaryDraftListFragment.class.getName(), "com.elnoren.mobile.notify.ui.SummaryDraftListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SummaryDraftListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
