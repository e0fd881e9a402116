/*
 * Lets the user pick a destination folder for notes and/or folders passed in the arguments bundle,
 * then moves them on a background task. onActivityCreated reads the selection from the arguments
 * and finishes the host activity if nothing was selected. Without a search callback, it loads the
 * child folders of parentCid and inserts a parent or root row at position 0. Tapping a row checks
 * the target through the adapter, writes the moves through the DAOs off the main thread, then
 * reloads and syncs notes, posts a NotesMovedEvent and finishes with RESULT_OK. Opening a folder
 * or the search bar starts another screen with the same arguments; an OK result from it is passed
 * up by finishing this screen.
 */
package note.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.MoveFolderSearchActivity;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.util.lang.StringUtil;
import app.storage2.ToastUtil;
import app.base.BaseFragment;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.list.KeyboardUtils;
import app.datalist.ThreadPools;
import app.attachment.menu.NoteBookListHelper;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.note.event.NotesMovedEvent;
import d.g.w.n1.sync.NoteManager;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves both as the folder browser and, when a SearchCallback is set before the view is created,
 * as the search result list; whether callback is null decides which branches initViews and
 * onActivityCreated take.
 */
@NBSInstrumented
public class MoveFolderFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, NoteBookAdapter.NoteBookAdapterListener, SearchBaseView {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult:
     * create-folder reloads the list, while the move and search codes relay an OK result and
     * finish.
     */
    public static final int REQUEST_CREATE_FOLDER = 101;
    public static final int REQUEST_MOVE_FOLDER = 0x0103;
    public static final int REQUEST_SEARCH_MOVE = 65304;
    public static Executor EXECUTOR = ThreadPools.getExecutor();
    public ListView listView;
    public View loadingView;
    public TextView loadingText;
    public NoteBookAdapter adapter;
    public TextView noDataTip;

    public NoteDao noteDao;
    /**
     * Set only when selNoteList is missing or empty; when non-null, onComplete and
     * onActivityResult return the moved note in the result intent.
     */
    public Note selectedNote = null;
    public NoteBookDao bookDao;
    public NoteBook selectedNoteBook;
    public NoteBook parentNoteBook;

    /**
     * Shared backing list of both adapter and folderAdapter; it is cleared and refilled in place
     * so both keep seeing the same instance.
     */
    public List<NoteBook> noteBooks;
    public Activity activity;

    /**
     * Stays null when no pNoteBook argument is given; onItemClick compares it with the target cid
     * to tell a move within the level being viewed.
     */
    public String parentCid;
    public ArrayList<NoteBook> selectedNoteBooks;
    public ArrayList<Note> selectedNotes;

    public Bundle args;

    public View topView, searchBar;
    public SearchCallback callback;
    public NoteBookListHelper folderAdapter;
    public boolean isSearchMove;

    public NBSTraceUnit _nbs_trace;

    /**
     * The bundle keys read later are selNoteList, selNote, selNoteBookList, selNoteBook, pNoteBook
     * and isSearchMove.
     */
    public static MoveFolderFragment newInstance(Bundle b) {
        MoveFolderFragment fragment = new MoveFolderFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView, so the views from initViews already exist and
        // listView can receive the adapter.
        bookDao = NoteBookDao.getInstance(activity);
        noteDao = NoteDao.getInstance(activity);
        noteBooks = new ArrayList<>();
        folderAdapter = new NoteBookListHelper(activity, noteBooks);
        adapter = new NoteBookAdapter(activity, noteBooks);
        listView.setAdapter(adapter);
        adapter.setListener(this);
        args = getArguments();
        if (args == null) args = new Bundle();
        // A non-empty selNoteList wins and selNote is only a fallback: a list of two notes ignores
        // any selNote and leaves selectedNote null.
        selectedNotes = args.getParcelableArrayList("selNoteList");
        isSearchMove = args.getBoolean("isSearchMove", false);
        if (selectedNotes == null) selectedNotes = new ArrayList<>();
        if (selectedNotes.isEmpty()) {
            selectedNote = args.getParcelable("selNote");
            if (selectedNote != null) {
                selectedNotes.add(selectedNote);
            }
        }
        parentNoteBook = args.getParcelable("pNoteBook");
        selectedNoteBooks = args.getParcelableArrayList("selNoteBookList");
        if (selectedNoteBooks == null) selectedNoteBooks = new ArrayList<>();
        // Unlike notes, a single selNoteBook is appended to selNoteBookList rather than used as a
        // fallback, so both keys can contribute.
        selectedNoteBook = args.getParcelable("selNoteBook");
        if (selectedNoteBook != null) selectedNoteBooks.add(selectedNoteBook);
        // Nothing to move, so the host closes at once and no folders are loaded.
        if (selectedNotes.isEmpty() && selectedNoteBooks.isEmpty()) {
            activity.finish();
            return;
        }
        if (parentNoteBook != null) {
            parentCid = parentNoteBook.getCid();
        }

        // In search mode the list stays empty until filterSuggestions supplies results; touching
        // it only dismisses the keyboard and returns false, so scrolling and clicks still go
        // through.
        if (callback != null) {
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        } else {
            loadNoteBooks();
        }
    }

    private void hideKeyboard() {
        // getCurrentFocus returns null when no view has focus; that value is passed on as is.
        KeyboardUtils.hide(activity.getCurrentFocus());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads regardless of result code, so a cancelled create just refreshes the same list.
        if (requestCode == REQUEST_CREATE_FOLDER) {
            loadNoteBooks();
        } else if (requestCode == REQUEST_MOVE_FOLDER) {
            // A deeper browse screen that completed the move closes this level too, cascading OK
            // back to the first caller; the note it returns is preferred over the local copy.
            if (resultCode == Activity.RESULT_OK) {
                if (selectedNote != null) {
                    Intent resultData = new Intent();
                    Note movedNote = data != null ? (Note) data.getParcelableExtra("note") : null;
                    resultData.putExtra("note", movedNote != null ? movedNote : selectedNote);
                    activity.setResult(Activity.RESULT_OK, resultData);
                } else {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            }
        }
        // A separate if rather than else-if; the search screen's result intent is forwarded
        // unchanged.
        if (requestCode == REQUEST_SEARCH_MOVE) {
            if (Activity.RESULT_OK == resultCode) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }

    /**
     * Called from onCreateView, so callback must be set before the view is created for the
     * search-mode branches here to take effect.
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        loadingView = view.findViewById(R.id.vLoading);
        loadingText = (TextView) view.findViewById(R.id.tvLoading);
        topView = view.findViewById(R.id.rlMoveTop);
        noDataTip = (TextView) view.findViewById(R.id.tvNoDataTip);
        noDataTip.setVisibility(View.GONE);
        if (callback != null) topView.setVisibility(View.GONE);

        if (callback == null) {
            // Only browse mode gets the tappable search bar, added as a list header above the
            // folder rows.
            searchBar = LayoutInflater.from(this.activity).inflate(R.layout.search_bar_normal, null);
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(activity, MoveFolderSearchActivity.class);
                    // Clones args so the search screen receives the same selection keys without
                    // sharing this bundle instance.
                    intent.putExtras((Bundle) args.clone());
                    startActivityForResult(intent, REQUEST_SEARCH_MOVE);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            listView.addHeaderView(searchBar);
        }
        ImageView ivCreateFolder = (ImageView) view.findViewById(R.id.ivCreateFolder);
        ivCreateFolder.setVisibility(View.VISIBLE);
        ivCreateFolder.setOnClickListener(this);

        // Shown in loadingView while the background move in onItemClick runs.
        loadingText.setText("正在保存，请稍后...");

        view.findViewById(R.id.btnLeft).setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void setCallback(SearchCallback cb) {
        this.callback = cb;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            activity.finish();
        } else if (id == R.id.ivCreateFolder) {
            // Creates a folder under the current parent; the return arrives as
            // REQUEST_CREATE_FOLDER and reloads the list.
            NoteBookEditActivity.launchForNoteBook(this, null, parentNoteBook, REQUEST_CREATE_FOLDER);
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    private NoteBook createParentBook() {
        // bookDao.getBook(parentCid) must return a book, since the result is dereferenced at once.
        NoteBook p = bookDao.getBook(parentCid);
        p.setName(p.getName());
        p.setShowIcon(false);
        return p;
    }

    private NoteBook createRootBook() {
        // The empty cid makes a move to this row skip the sharing-field copy in the background
        // task and store an empty pcid on moved books.
        NoteBook p = new NoteBook();
        p.setCid("");
        p.setName(getString(R.string.note_root));
        p.setShowIcon(false);
        return p;
    }

    // Marks the current parents of the moved books with true and the moved books themselves with false
    private Map<String, Boolean> buildDisabledMap() {
        // Later puts overwrite earlier ones, so the result depends on list order when one moved
        // book is the parent of another. Example: moving B (pcid A) gives {A: true, B: false}.
        Map<String, Boolean> disabledMap = new HashMap<>();
        for (NoteBook nb : selectedNoteBooks) {
            // A null pcid is stored under the empty key, the same cid the root row carries.
            disabledMap.put(nb.getPcid() == null ? "" : nb.getPcid(), true);
            disabledMap.put(nb.getCid(), false);
        }
        return disabledMap;
    }

    private void addParentItem() {
        // Top row is the root row at the top level, otherwise the folder being viewed, so items
        // can be moved into the current folder.
        if (parentNoteBook == null) {
            noteBooks.add(0, createRootBook());
        } else {
            noteBooks.add(0, createParentBook());
        }

        // The disabled map is rebuilt on every load, and the adapter is notified after both the
        // row and the map are in place.
        adapter.setDisabledMap(buildDisabledMap());
        adapter.notifyDataSetChanged();
    }

    private void loadNoteBooks() {
        // Lists parentCid's children, feeds them to folderAdapter, then refills the shared list
        // and prepends the parent row.
        List<NoteBook> bookList = bookDao.listByParent(parentCid);
        folderAdapter.setData(bookList);
        folderAdapter.init();
        noteBooks.clear();
        noteBooks.addAll(bookList);
        addParentItem();
    }

    @Override
    public void filterSuggestions(String newText) {
        searchNoteBooks(newText);
    }

    @Override
    public void showSearchHistory() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The tapped row becomes the move target; a row with an empty cid is replaced by
        // parentNoteBook when one exists.
        NoteBook selectedParentBook = (NoteBook) parent.getItemAtPosition(position);
        if (StringUtil.isEmpty(selectedParentBook.getCid()) && parentNoteBook != null) {
            selectedParentBook = parentNoteBook;
        }
        // Rejected targets show a toast; the instrumentation exit call must run before the early
        // return to keep enter and exit paired.
        if (!adapter.canMoveTo(selectedParentBook)) {
            ToastUtil.show(activity, getString(R.string.can_not_move_to_dir));
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // Search mode notifies its host before the save starts.
        if (callback != null) {
            callback.onSearchFinished();
        }
        final NoteBook finalParent = selectedParentBook;
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getExecutor().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // Only the first selected note's stored folder is marked with setCanSync(1);
                // source folders of the other notes are not updated here.
                if (selectedNotes != null && !selectedNotes.isEmpty()) {
                    Note firstNote = selectedNotes.get(0);
                    Note dbNote = noteDao.getNote(firstNote.getCid());
                    if (dbNote != null) {
                        String cidStr = dbNote.getNotebookCid();
                        if (!StringUtil.isEmpty(cidStr)) {
                            NoteBook sourceBook = bookDao.getBook(cidStr);
                            if (sourceBook != null) {
                                sourceBook.setCanSync(1);
                                bookDao.updateBook(sourceBook);
                            }
                        }
                    }
                    // Moves every selected note into the target cid in one DAO call.
                    noteDao.moveNotesToBook(selectedNotes, finalParent.getCid());
                }

                // As with notes, only the stored parent of the first selected book is marked
                // syncable.
                if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
                    NoteBook anyBook = selectedNoteBooks.get(0);
                    NoteBook dbBook = bookDao.getBook(anyBook.getCid());
                    if (dbBook != null) {
                        String cidStr = dbBook.getPcid();
                        if (!StringUtil.isEmpty(cidStr)) {
                            NoteBook sourceBook = bookDao.getBook(cidStr);
                            if (sourceBook != null) {
                                sourceBook.setCanSync(1);
                                bookDao.updateBook(sourceBook);
                            }
                        }
                    }
                    // When the target is the folder being viewed, the books are appended through
                    // folderAdapter. Otherwise a new helper is built over
                    // listChildren(finalParent.getPcid()) and the books are appended to it.
                    if (StringUtil.isSameText(finalParent.getCid(), parentCid)) {
                        folderAdapter.append(selectedNoteBooks);
                    } else {
                        List<NoteBook> bookList = bookDao.listChildren(finalParent.getPcid());
                        NoteBookListHelper helper = new NoteBookListHelper(getContext(), bookList);
                        helper.init();
                        helper.append(selectedNoteBooks);
                    }
                    // Each moved book gets the target cid as parent. A non-empty target also
                    // passes on its sharing and display fields before saveBook persists the book.
                    for (int i = 0; i < selectedNoteBooks.size(); i++) {
                        NoteBook nb = selectedNoteBooks.get(i);
                        nb.setPcid(finalParent.getCid());
                        if (!StringUtil.isEmpty(finalParent.getCid())) {
                            nb.setOpenedState(finalParent.getOpenedState());
                            nb.setFriendsGroupIds(finalParent.getFriendsGroupIds());
                            nb.setCircleGroupIds(finalParent.getCircleGroupIds());
                            nb.setDeptIds(finalParent.getDeptIds());
                            nb.setUsersGroupId(finalParent.getUsersGroupId());
                            nb.setIntroduce(finalParent.getIntroduce());
                            nb.setTag(finalParent.getTag());
                            nb.setOperable(finalParent.getOperable());
                            nb.setDisplayable(finalParent.getDisplayable());
                        }
                        bookDao.saveBook(nb);
                    }
                }
                return null;
            }
        }).runWith(this, new TaskCallback<Void>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete(Void result) {
                // Runs after the background work: hide the overlay, reload and sync notes, then
                // report the move.
                loadingView.setVisibility(View.GONE);
                NoteManager.getInstance(activity).reloadNotes();
                NoteManager.getInstance(activity).syncIfLoggedIn();

                // Single-note path: the result intent carries the note with its new folder cid,
                // and the event lists only that note.
                if (selectedNote != null) {
                    Intent data = new Intent();
                    selectedNote.setNotebookCid(finalParent.getCid());
                    data.putExtra("note", selectedNote);
                    activity.setResult(Activity.RESULT_OK, data);
                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(selectedNote);
                    EventBus.getDefault().post(new NotesMovedEvent(notes));
                } else {
                    // Updates the in-memory notes so event subscribers see the new cid; for a
                    // folders-only move the event is still posted with an empty list.
                    if (selectedNotes != null && !selectedNotes.isEmpty()) {
                        for (Note note : selectedNotes) {
                            note.setNotebookCid(finalParent.getCid());
                        }
                    }
                    EventBus.getDefault().post(new NotesMovedEvent(selectedNotes));
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            }
        });
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onBookOpen(NoteBook nb) {
        Intent data = new Intent(activity, MoveFolderActivity.class);
        Bundle bundle = new Bundle(args);
        bundle.putParcelable("pNoteBook", nb);
        data.putExtras(bundle);
        this.startActivityForResult(data, REQUEST_MOVE_FOLDER);
    }

    public void searchNoteBooks(String keywords) {
        // Text rejected by isNullOrEmpty leaves the previous results in place; other text is
        // trimmed and searched within parentNoteBook.
        if (StringUtil.isNullOrEmpty(keywords)) {
            return;
        }
        keywords = keywords.trim();
        List<NoteBook> noteBooks = NoteManager.getInstance(activity).findBooksInBook(keywords, parentNoteBook);
        // A null result is treated like no matches, so the no-results tip is shown and the list is
        // emptied.
        if (noteBooks == null) {
            noteBooks = new ArrayList<>();
        }
        if (noteBooks.isEmpty()) {
            noDataTip.setText("暂无搜索结果");
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
        refreshList(noteBooks);
    }

    /**
     * Unlike loadNoteBooks, adds no parent row, so only matched folders appear; the disabled map
     * is rebuilt so moved books and their parents stay blocked.
     */
    private void refreshList(List<NoteBook> bookList) {
        noteBooks.clear();
        adapter.setDisabledMap(buildDisabledMap());
        folderAdapter.setData(bookList);
        folderAdapter.init();
        noteBooks.addAll(bookList);
        adapter.notifyDataSetChanged();
    }

    /**
     * The lifecycle overrides from here on wrap their super calls in tracing hooks; beyond that,
     * only onCreateView inflates the layout and runs initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MoveFolderFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MoveFolderFragment.class.getName());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MoveFolderFragment.class.getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment", container);
        // Inflated with a null parent, so no container applies the root element's layout params.
        View view = inflater.inflate(R.layout.move_note_folder_layout, null);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(MoveFolderFragment.class.getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MoveFolderFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MoveFolderFragment.class.getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MoveFolderFragment.class.getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MoveFolderFragment.class.getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MoveFolderFragment.class.getName(), "com.elnoren.mobile.note.ui.MoveFolderFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MoveFolderFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
