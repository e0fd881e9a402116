/*
 * Shows the bookshelf screen. It loads the shelf rows of one classify through a content-resolver
 * cursor into a single adapter that both a grid and a list display, and answers that adapter's
 * callbacks to read, rename, delete or download books. Tapping a book to download picks a path by
 * book source and protocol: a direct download, an online protocol lookup through LiveData, or a
 * path-server request. In the path-server case, replies with code 300 retry through
 * PendingBookHandler and resolveBookProtocol. setupViews registers two broadcast receivers and
 * onDestroy releases them; each finds the matching visible BookView to resume a download or
 * refresh its progress. The current classify id lives in a field, is saved to preferences on
 * pause, and is read back when no argument supplies one; every reload closes the previous cursor
 * first.
 */
package com.elnoren.bookshelf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.bookshelf.view.RecentViewGroup;
import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.document.Classify;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.service.DownloadService;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import broadcast.PermissionNames;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.Logger2;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.book.BookDirectories;
import app.book.BookMenu;
import app.book.BookShelfAdapter;
import app.book.BookShelfManager;
import app.book.ShelfSync;
import app.book.ShelfSyncTask;
import app.book.data.SearchHistoryStore;
import app.book.data.ShelfUris;
import app.book.imports.BookImportHelper;
import app.storage.DocumentUtils;
import app.storage.StorageUtils;
import app.book.util.BookPathUtils;
import app.book.util.BookUtils;
import app.book.util.ReaderConstants;
import app.net.HttpClientProvider;
import app.notes.BookDao;
import app.notes.ClassifyDataSource;
import app.notes.SearchHistoryDao;
import app.notes.ShelfDao;
import app.path.PathRequestCallback;
import com.tbruyelle.rxpermissions2.RxPermissions;
import app.popup.LoadingDialog;
import app.popup.PopupListMenu;
import app.reader.download.DownloadListener;
import app.reader.download.action.DownloadActions;
import app.core.reader.record.BookRecordManager;
import app.reader.download.progress.ViewRegistry;
import app.reader.download.progress.local.LocalBookFile;
import app.swipeback.BaseFragment;
import app.swipeback.PopupManager;
import app.util2.TextUtil;
import app.async.TaskCallback;
import app.util2.ActivityUtils;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * The fragment itself serves as the adapter's BookMenuCallback and, through get(), as a Provider
 * of that callback; header button clicks are routed through onClick.
 */
@NBSInstrumented
public class BookShelfFragment extends BaseFragment implements BookMenu.BookMenuCallback, Provider<BookMenu.BookMenuCallback>, View.OnClickListener {

    public static final String TAG = BookShelf.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them,
     * REQUEST_RENAME_BOOK returning before the adapter records are cleared and
     * REQUEST_IMPORT_BOOKS returning right after.
     */
    public static final int REQUEST_READ_BOOK = 0;
    public static final int REQUEST_SCAN_BOOK = 993;
    public static final int REQUEST_RENAME_BOOK = 65504;
    public static final int REQUEST_SCAN = 0x3df;
    public static final int REQUEST_IMPORT_BOOKS = 65433;
    /**
     * Values for bookStyle; BookViewList uses the list view only when bookStyle equals
     * VIEW_MODE_LIST and the grid for any other value.
     */
    public static final int VIEW_MODE_GRID = 0;
    public static final int VIEW_MODE_LIST = 1;

    /**
     * Shelf id of the placeholder row; onCreateView deletes it every time and recreates it only
     * when needsPlaceholder is set.
     */
    public static String PLACEHOLDER_BOOK_SSID = "1111";
    /**
     * Current display mode, read by BookViewList on every call and written to preferences under
     * "bookStyle" in onStop.
     */
    public int bookStyle = 0;
    /**
     * When false, onMenuItemDoubleClick returns at once, so no book is opened.
     */
    public boolean clickEnabled = true;
    /**
     * Holds the action callbacks added through setActionCallback and fires them from onPause and
     * onResume.
     */
    public ListenerDispatcher listenerHub = new ListenerDispatcher();
    public static final String GEDE_PREFIX = "GEDE:";
    public static final String BORROW_MACHINE_PREFIX = "BORROWMACHINE:";
    public static String getLogTag() {
        return TAG;
    }

    /**
     * Starts as a non-null value that matches no classify argument, so the first loadClassifyBooks
     * call never takes its early return and always loads a cursor; afterwards it holds a classify
     * uuid, or null for unclassified books.
     */
    public String classifyId = "unknown";

    /**
     * Prefix used by isInBookDir; while it is null isInBookDir returns false, so removeBookFiles
     * treats every book file as lying outside it.
     */
    public String bookDirPath;

    /**
     * Null until setupViews creates it; onBookChecked checks for null, so checkbox events before
     * then are ignored.
     */
    public Set<Book> selectedBooks;

    public GestureDetector gestureDetector;
    /**
     * Replaced on every path-server click in onMenuItemClick; the retry callback reads this field
     * at the moment it fires.
     */
    public PendingBookHandler pathHandler;
    public BookImportHelper syncTaskHelper;
    public View shelfRootView;
    public LoadingDialog loadingDialog;
    public PopupDismissListener dismissListener;
    public TextView sizeText;
    public NBSTraceUnit traceUnit;


    public boolean pendingRefresh = false;
    public TextView titleView;
    public Button backButton;
    public RecentViewGroup recentView;
    public android.widget.GridView gridView;
    public ListView listView;

    public View listContainer;
    public TextView rightTextButton;
    public TextView leftTextButton;

    public ImageView addBookButton;
    public View emptyView;
    public View gridContainer;

    @Inject
    @Named("uniqueId")
    public String uniqueId;

    /**
     * Both receivers are created and registered in setupViews, which unregisters any older
     * instance first, and are unregistered in onDestroy.
     */
    public ResumeDownloadBroadcastReceiver resumeDownloadReceiver = null;
    public DownloadStateReceiver downloadReceiver = null;
    public IntentFilter resumeFilter;
    public IntentFilter downloadFilter;
    public RxPermissions permissionHelper;
    @Inject
    public SharedPreferences preferences;
    @Inject
    public ClassifyDataSource classifyDao;
    @Inject
    public ShelfDao shelfDao;
    @Inject
    public AsynPathRequest pathClient;
    @Inject
    public BookDao bookDao;
    @Inject
    public SearchHistoryDao recentDao;
    @Inject
    public BookShelfAdapter booksAdapter;
    public BookDownloadProvider downloadProvider;
    @Inject
    public HttpClientProvider httpClientProvider;
    public TextView noRecentBookView;
    /**
     * Cursor currently loaded into booksAdapter; owned here, closed before every replacement in
     * reloadBooksByClassify and again in onDestroy.
     */
    public Cursor booksCursor;
    public BookViewList viewWrapper;

    public BookShelfFragment() {
    }

    /**
     * When set before onCreateView runs, a placeholder book is put back on the shelf.
     */
    public boolean needsPlaceholder = false;
    /**
     * Guard for syncShelfFromServer: true from the start of a sync until its listener fires, so
     * repeated onResume calls do not start overlapping syncs.
     */
    public boolean syncing;
    private void initDefaults() {
    }
    /**
     * Writes the adapter's current order back to the shelf table on a worker thread, giving
     * position i the order count - i; with 3 books the first gets 3 and the last gets 1, which
     * keeps the same order under the "orderBy desc" sort used by reloadBooksByClassify.
     */
    private void updateBookOrders() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                int count = booksAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    Book book = (Book) booksAdapter.getItem(i);
                    shelfDao.updateOrder(book.getSsid(), count - i);
                }
            }
        };
        thread.start();
    }
    /**
     * Returns null when the built pattern is empty, otherwise shelf rows whose title contains it
     * anywhere, newest update first; the keyword goes in as a bound argument wrapped in % signs.
     */
    private Cursor queryBooksByTitle(String keyword) {
        keyword = DocumentUtils.buildSearchPattern(keyword);

        if (TextUtil.isEmpty(keyword)) {
            return null;
        }
        return getActivity().getContentResolver().query(ShelfUris.getShelfUri(), null,
                "title like ?", new String[]{"%" + keyword + "%"}, "t_shelf.updateTime desc");
    }
    /**
     * Plain string-prefix check, so a path counts as inside only when it starts with bookDirPath
     * exactly.
     */
    private boolean isInBookDir(String absolutePath) {
        return bookDirPath != null && absolutePath.startsWith(bookDirPath);
    }
    /**
     * Matches the chosen label against the same string resources buildAddOptions uses, so the two
     * must stay in step; an unmatched label does nothing.
     */
    private void handleAddMenuChoice(String selected) {
        if (StringUtils3.isEqual(selected, getString(R.string.includ_book_by_local))) {
            Intent intent = new Intent(activity, ImportLocalBooksActivity.class);
            startActivity(intent);
        } else if (StringUtils3.isEqual(selected, getString(R.string.includ_book_by_wifi))) {
            Intent intent = new Intent(activity, WifiSendActivity.class);
            startActivity(intent);
        } else if (StringUtils3.isEqual(selected, getString(R.string.bookshelf_batch_edit))) {
            NewBookShelfActivity.start(activity, classifyId);
        }
    }
    /**
     * Closes the previous cursor before querying so only one stays open; when the fragment is
     * detached the field ends up null and the adapter is not reloaded. Rows are sorted by orderBy,
     * then updateTime, both descending.
     */
    private void reloadBooksByClassify(String classify) {
        if (booksCursor != null && !booksCursor.isClosed()) {
            booksCursor.close();
        }
        booksCursor = null;
        Context context = getActivity();
        if (context == null) {
            return;
        }
        //按分类从数据库找出书架上的书
        if (classify != null) {
            // A null classify needs "is null" rather than a bound "classify=?" argument, since SQL
            // equality never matches NULL.
            booksCursor = context.getContentResolver().query(ShelfUris.getShelfUri(), null,
                    "classify=?", new String[]{classify}, "t_shelf.orderBy desc,t_shelf.updateTime desc");
        } else {
            booksCursor = context.getContentResolver().query(ShelfUris.getShelfUri(), null,
                    "classify is null", null, "t_shelf.orderBy desc,t_shelf.updateTime desc");
        }
        booksAdapter.loadCursor(booksCursor);
    }
    private void deletePlaceholderBook() {
        shelfDao.delete(PLACEHOLDER_BOOK_SSID);
    }


    /**
     * Wifi and local import are always offered; batch edit is added only when the adapter holds a
     * non-empty book list.
     */
    private List<String> buildAddOptions() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.includ_book_by_wifi));
        list.add(getString(R.string.includ_book_by_local));
        if (booksAdapter != null && booksAdapter.getBookList() != null) {
            if (!booksAdapter.getBookList().isEmpty()) {
                list.add(getString(R.string.bookshelf_batch_edit));
            }
        }
        return list;
    }


    private Set<Book> getSelectedBooks() {
        return selectedBooks;
    }

    /**
     * A size of -1 is shown as a fixed placeholder text instead of being formatted; the result
     * reads capacity label, total, then available label and free space.
     */
    private String buildCapacityText() {
        String capacity = getString(R.string.downloadcenter_capacity);
        String space = getString(R.string.downloadcenter_Available);
        long availableSpace = StorageUtils.getAvailableSpace(getContext());
        long totalSpace = StorageUtils.getTotalSpace(getContext());
        String availbale = availableSpace != -1 ? StorageUtils.formatSize(availableSpace) : "未知";
        String total = totalSpace != -1 ? StorageUtils.formatSize(totalSpace) : "未知";
        return capacity + ":" + total + "/" + space + ":" + availbale;
    }
    @Override
    public BookMenu.BookMenuCallback get() {
        return this;
    }
    private String getCurrentUserId() {
        return BookShelfManager.getInstance().getUserName(getActivity());
    }
    /**
     * Inserts only when the book table or the shelf table lacks the placeholder id; the book row
     * goes through insertIfNotExist and the shelf row is checked again, so neither table gets a
     * second copy. bookType and orderBy are set to -1 and the file path is derived like any stored
     * book's.
     */
    private void insertPlaceholderBook() {
        if (!bookDao.exist(PLACEHOLDER_BOOK_SSID) || !shelfDao.isExist(PLACEHOLDER_BOOK_SSID)) {
            Book book = new Book();
            book.setSsid(PLACEHOLDER_BOOK_SSID);
            book.setBookType(-1);
            book.setPageNum(0);
            book.setStartPage(0);
            book.setCompleted(1);
            book.setOrderBy(-1);

            String filepath = BookUtils.getStoredBookFile(getContext(), book).getAbsolutePath();
            book.setBookPath(filepath);

            bookDao.insertIfNotExist(book);
            if (!shelfDao.isExist(PLACEHOLDER_BOOK_SSID)) {
                shelfDao.insertShelfAddBook(book);
            }
        }
    }

    private List<Book> requestUserBooks(int page) throws Exception {
        ArrayList<Book> list = new ArrayList<Book>();
        String requestUrl = "http://apps.example/apis/app/getUserBooks.jspx?";

        String params = CommonUtils2.encryptParamStrings(new String[]{"uid", "cpage", "pageSize"},
                new String[]{BookShelfManager.getInstance().getUserName(getActivity()), page + "", "100"});

        requestUrl += params;

        String result = HttpUtils2.get(requestUrl);
        System.out.print(result);
        if (!StringUtils3.isEmpty(result)) {
            Book book = new Book();
            JSONObject json = new JSONObject(result);

        }

        return list;
    }

    /**
     * Passes a null selection, so the adapter's selected set is replaced by null after the switch.
     */
    public void applyClassify(String classify) {
        loadClassifyBooks(classify, (Set<Book>) null);
    }
    /**
     * Must run after initMainViews, since it uses the views that method looks up; the title comes
     * from the "title" argument or the default shelf title.
     */
    private void setupViews() {
        String title = (getArguments() == null) ? null : getArguments().getString("title");
        if (title == null) {
            title = getString(R.string.my_bookshelf);
        }
        titleView.setText(title);

        viewWrapper = new BookViewList();
        dismissListener = new PopupDismissListener();

        bindAdapterListeners();
        gridView.setTag(R.layout.book);
        listView.setTag(R.layout.book1);

        addBookButton.setVisibility(View.VISIBLE);
        addBookButton.setOnClickListener(this);
        rightTextButton.setOnClickListener(this);
        leftTextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButton.setText("");

        selectedBooks = new HashSet<Book>();

        // This local shadows the field: the argument wins, then the classify saved by onPause, and
        // applyClassify then stores the resolved uuid in the field.
        String classifyId = getArguments() != null ? getArguments().getString("classify") : null;
        if (classifyId == null) {
            classifyId = preferences.getString("classify", null);
        }
        applyClassify(classifyId);
        initDefaults();

        httpClientProvider.attach(getActivity());

        // If setupViews runs again for a new view, the old receiver is unregistered first so the
        // same fragment does not hold two registrations.
        if (resumeDownloadReceiver != null) {
            getActivity().unregisterReceiver(resumeDownloadReceiver);
        }
        resumeDownloadReceiver = new ResumeDownloadBroadcastReceiver();
        resumeFilter = new IntentFilter();
        resumeFilter.addAction("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
        // Registering with a broadcast permission means only senders holding that permission can
        // deliver this action.
        getActivity().registerReceiver(resumeDownloadReceiver, resumeFilter, PermissionNames.buildBroadcastPermission(getContext()), null);

        if (downloadReceiver != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new DownloadStateReceiver();
        downloadFilter = new IntentFilter(DownloadActions.ACTION_DOWNLOAD_STATE);
        getActivity().registerReceiver(downloadReceiver, downloadFilter, PermissionNames.buildBroadcastPermission(getContext()), null);
    }



    /**
     * Shown at the top right of the fragment view, 70dp down; the item listener dismisses the menu
     * before acting on the choice.
     */
    private void showAddBookPopup() {
        List<String> list = buildAddOptions();

        final PopupListMenu popupListMenu = new PopupListMenu();
        popupListMenu.setItems(getActivity(), list);
        popupListMenu.showAt(getView(), Gravity.RIGHT | Gravity.TOP, DensityUtils.dpToPx(getContext(), 0), DensityUtils.dpToPx
                (getContext(), 70));
        popupListMenu.setOnItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String item) {
                popupListMenu.dismiss();
                handleAddMenuChoice(item);
            }
        });
    }

    /**
     * One adapter backs both the grid and the list, so its changes show in whichever is on screen;
     * this wiring is also re-run when the rename screen returns.
     */
    private void bindAdapterListeners() {
        booksAdapter.setEventListener(this);
        booksAdapter.setActionListener(new BookShelfAdapter.BookActionListener() {
            @Override
            public void onRename(Book book) {
                openRenameScreen(book);
            }

            @Override
            public void onDelete(Book book) {
                confirmDeleteBook(book);
            }
        });
        // Shows the empty view whenever a load yields null or no books.
        booksAdapter.setDataListener(new BookShelfAdapter.BooksLoadedListener() {
            @Override
            public void onBooksLoaded(List<Book> books) {
                if (books == null || books.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        // A long press on any book opens the batch-edit screen for the current classify.
        booksAdapter.setLongClickListener(new BookMenu.BookViewListener() {
            @Override
            public void onBookViewSelected(BookView object) {
                NewBookShelfActivity.start(activity, classifyId);
            }
        });
        gridView.setAdapter(booksAdapter);
        listView.setAdapter(booksAdapter);
    }

    /**
     * Adapter callback; here it opens the add-book popup.
     */
    @Override
    public void onFinish() {
        showAddBookPopup();
    }

    @Override
    public void onRefresh() {
        clearSelection();
    }

    /**
     * While the adapter is in batch-edit mode, keyboard handling is skipped; otherwise the base
     * class decides.
     */
    @Override
    public boolean shouldIgnoreKeyboard() {
        if (booksAdapter.isEnabled()) {
            return true;
        }
        return super.shouldIgnoreKeyboard();
    }

    /**
     * Returns true only when batch-edit mode was on and has now been switched off, restoring the
     * normal header buttons; onBackPressed relies on this so the first back press leaves edit mode
     * instead of closing the screen.
     */
    public boolean exitBatchEdit() {
        if (booksAdapter.isEnabled()) {
            booksAdapter.setEnabled(false);
            booksAdapter.notifyDataSetChanged();

            addBookButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            leftTextButton.setVisibility(View.INVISIBLE);
            rightTextButton.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * onAfterClose runs after finish has been requested on the host activity.
     */
    public void closeShelfScreen() {
        getActivity().finish();
        onAfterClose();
    }

    public void onBeforeClose() {
    }

    public void onAfterClose() {

    }

    /**
     * Counts shelf rows of every classify, not only the one shown.
     */
    public boolean hasShelfBooks() {
        return shelfDao.getAllshelfbooks().size() > 0;
    }

    public void onSelectionCountChanged(int count) {
    }
    /**
     * Empties the set in place and passes the same instance to the adapter before redrawing.
     */
    public void clearSelection() {
        selectedBooks.clear();
        booksAdapter.setSelectedBooks(selectedBooks);
        booksAdapter.notifyDataSetChanged();
    }
    /**
     * Write access to external storage is requested each time the activity is created; a refusal
     * shows a toast and finishes the host activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MobclickAgent.onEvent(getActivity(), "openShelf");
        permissionHelper = new RxPermissions(this);
        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (!granted) {
                ToastUtils2.show(getContext(), R.string.fz_permission_write_external_storage);
                getActivity().finish();
            }
        });
    }

    /**
     * Branch order matters: a rename only rebinds listeners and reloads the cursor; every other
     * result clears the adapter's records, an import result stops there, and the remaining cases
     * run before BookShelfManager also receives the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_RENAME_BOOK) {

            bindAdapterListeners();
            reloadBooksByClassify(this.classifyId);

            return;
        }

        booksAdapter.clearRecords();
        booksAdapter.notifyDataSetChanged();

        if (requestCode == REQUEST_IMPORT_BOOKS) {
            return;
        }

        if (requestCode == REQUEST_READ_BOOK) {
            booksAdapter.notifyDataSetChanged();
        }

        if ((requestCode == REQUEST_SCAN) && (data != null)) {
            handleScanResult(data);
        }
        // On result code 1 the shelf is reloaded and a dialog offers going to the shelf or
        // scanning again.
        if ((requestCode == REQUEST_SCAN_BOOK) && (resultCode == 1)) {
            reloadBooksByClassify(this.classifyId);
            viewWrapper.detachViews();
            showAlreadyAddedDialog();
        }

        BookShelfManager.getInstance().handleActivityResult(getActivity(), requestCode, resultCode, data);
    }



    @Override
    public void onBackPressed() {
        if (!exitBatchEdit()) {
            super.onBackPressed();
        }
    }

    /**
     * Cancel only closes the dialog; OK starts another scan through BookShelfManager.
     */
    private void showAlreadyAddedDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(R.string.already_add_to_bookshelf).setCancelButton(R.string.goto_bookshelf, null)
                .setOkButton(R.string.continue_to_scan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        BookShelfManager.getInstance().startScan(getActivity());
                    }
                }).show();
    }

    /**
     * Dispatches by view id: back closes the screen, the add icon opens the popup and the left
     * text button leaves batch edit; the enter and exit calls bracket the handler for
     * instrumentation.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.btnBack) {
            closeShelfScreen();
        } else if (id == R.id.ivAddBook) {
            showAddBookPopup();
        } else if (id == R.id.btnRight2) {
        } else if (id == R.id.btnLeft) {
            exitBatchEdit();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The download service is started and the download provider created only when attached to an
     * activity; onDestroy unbinds that provider.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(BookShelfFragment.class.getName());
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            getActivity().startService(new Intent(getActivity(), DownloadService.class));
            AppLifecycleManager.getInstance().addService(DownloadService.class);

            downloadProvider = new BookDownloadProvider();
            downloadProvider.init(getActivity());
        }
        NBSFragmentSession.fragmentOnCreateEnd(BookShelfFragment.class.getName());
    }

    /**
     * Order matters: views are looked up, then setupViews wires the adapter and loads the
     * classify, then the placeholder row is removed and, if needsPlaceholder is set, recreated.
     * The layout is inflated without a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(BookShelfFragment.class.getName(), "com.elnoren.bookshelf.BookShelfFragment", container);
        View view = inflater.inflate(R.layout.bookshelf, null);

        initMainViews(inflater, view);
        initRecentView(inflater);
        setupViews();

        loadingDialog = new LoadingDialog(getActivity(), R.style.customer_dialog);
        loadingDialog.setMessage(R.string.opening_book_please_wait);

        // Deleting first means the shelf row is always missing when insertPlaceholderBook runs, so
        // the placeholder shelf row is rebuilt on each view creation.
        deletePlaceholderBook();
        if (needsPlaceholder) {
            insertPlaceholderBook();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(BookShelfFragment.class.getName(), "com.elnoren.bookshelf.BookShelfFragment");
        return view;
    }

    /**
     * Releases what onCreate and setupViews acquired: the cursor, the HTTP client, the download
     * provider binding and both receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (booksCursor != null && !booksCursor.isClosed()) {
            booksCursor.close();
        }
        httpClientProvider.close();
        downloadProvider.unbind();
        getActivity().unregisterReceiver(resumeDownloadReceiver);
        getActivity().unregisterReceiver(downloadReceiver);
    }

    /**
     * Saves the current classify so setupViews can restore it later; a null classify removes the
     * key rather than storing null. Registered action callbacks get onAction first.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(BookShelfFragment.class.getName(), this);
        super.onPause();
        listenerHub.notifyPaused();
        SharedPreferences.Editor editor = preferences.edit();
        if (classifyId != null) {
            editor.putString("classify", classifyId);
        } else {
            editor.remove("classify");
        }
        editor.commit();
    }

    /**
     * Reloads the cursor every time the screen returns, runs the layout animation and starts a
     * server sync that reloads once more when it finishes.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(BookShelfFragment.class.getName(), "com.elnoren.bookshelf.BookShelfFragment");
        super.onResume();
        listenerHub.notifyResumed();
        reloadBooksByClassify(classifyId);
        viewWrapper.scheduleRelayout();
        syncShelfFromServer();

        NBSFragmentSession.fragmentSessionResumeEnd(BookShelfFragment.class.getName(), "com.elnoren.bookshelf.BookShelfFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(BookShelfFragment.class.getName(), "com.elnoren.bookshelf.BookShelfFragment", this);
        super.onStart();
        
        updateEmptyHint();
        Logger2.log("bookshelf onStart...");
        NBSFragmentSession.fragmentStartEnd(BookShelfFragment.class.getName(), "com.elnoren.bookshelf.BookShelfFragment");
    }
    /**
     * Dismisses the loading dialog shown while opening a book and saves the display mode with a
     * synchronous commit.
     */
    @Override
    public void onStop() {
        loadingDialog.dismiss();
        preferences.edit().putInt("bookStyle", bookStyle).commit();
        super.onStop();
    }

    /**
     * Runs ShelfSyncTask on the shared thread pool so it does not queue behind serial AsyncTasks;
     * the listener clears the guard and reloads only if the fragment is still attached.
     */
    private void syncShelfFromServer() {
        if (syncing) {
            return;
        }
        syncing = true;
        ShelfSyncTask task = new ShelfSyncTask(getActivity(), shelfDao);
        task.setListener(new ShelfSyncTask.SyncListener() {
            @Override
            public void onSyncFinished() {
                syncing = false;
                if (getActivity() != null) {
                    reloadBooksByClassify(classifyId);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fetchUserBooksAsync() {
        Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestUserBooks(1);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        });
        fetchThread.start();
    }

    /**
     * Asks for at most 4 recent-book entries and shows the no-recent-book text when none come
     * back.
     */
    public void updateEmptyHint() {
        List<?> recentBooks = recentDao.query(4, SearchHistoryStore.RECENT_BOOKS);
        if (recentBooks.size() == 0) {
            noRecentBookView.setVisibility(View.VISIBLE);
        } else {
            noRecentBookView.setVisibility(View.GONE);
        }
    }

    /**
     * The view is hidden as soon as the animation starts, not when it ends; a duration of 0 or
     * less keeps the animation's own length.
     */
    private void fadeOutView(final View view, int duration) {
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (duration > 0) {
            fadeOut.setDuration(duration);
        }
        view.startAnimation(fadeOut);
    }
    /**
     * Removes partial download files: dl.temp and dl.index in the folder named by the book's ssid
     * under the book directory, and the stored book path with ".temp" appended; files that do not
     * exist just make delete return false.
     */
    private void deleteDownloadTemps(Book book) {
        File cacheDir = BookDirectories.getBookDirectory(getContext()).getDirectory();
        File bookDir = new File(cacheDir, String.valueOf(book.getSsid()));
        File dlTemp = new File(bookDir, "dl.temp");
        File dlIndex = new File(bookDir, "dl.index");
        File tempBook = new File(BookUtils.getStoredBookFile(getContext(), book).getAbsolutePath() + ".temp");
        dlTemp.delete();
        dlIndex.delete();
        tempBook.delete();
    }
    /**
     * Builds the reader intent from stored files; a null result is what makes
     * onMenuItemDoubleClick offer to delete the missing book.
     */
    private Intent buildReadIntent(final Book book) {
        return BookUtils.createOpenIntentFromStorage(true, getActivity(), book);
    }
    /**
     * The result comes back in onActivityResult under REQUEST_RENAME_BOOK, which rebinds the
     * adapter listeners and reloads the cursor.
     */
    private void openRenameScreen(Book book) {
        Intent intent = new Intent(getContext(), RenameBookActivity.class);
        intent.putExtra("bookId", book.getSsid());
        startActivityForResult(intent, REQUEST_RENAME_BOOK);
    }


    /**
     * Confirming removes the shelf and recent-history rows for the book and refreshes the shelf
     * and the empty hint; no files are touched.
     */
    private void confirmDeleteMissingBook(final Book book) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(R.string.book_not_exist_sure_to_delte).setCancelButton(R.string.cancel, null).setOkButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                shelfDao.delete(book.getSsid());
                recentDao.delete(book.getSsid());
                reloadBooksByClassify(classifyId);
                updateEmptyHint();
            }
        }).show();
    }

    /**
     * Counterpart of fadeOutView: the view becomes visible at animation start.
     */
    private void fadeInView(final View view, int duration) {
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (duration > 0) {
            fadeIn.setDuration(duration);
        }
        view.startAnimation(fadeIn);
    }


    /**
     * Only a non-null "SCAN_RESULT" extra closes the scanner and shows its text.
     */
    public void handleScanResult(Intent data) {
        String content = data.getStringExtra("SCAN_RESULT");
        if (content != null) {
            ActivityUtils.closeScanner(getActivity());
            BookShelfManager.getInstance().showText(getActivity(), content);
        }
    }

    /**
     * Used for book source 12: makes sure the HTTP client is ready, starts the protocol download
     * and fetches the cover when the cached file is missing. Errors are only printed;
     * setProgressColor(false) and the reset of completed from 2 to 0 still happen afterwards.
     */
    private void resumeDownloadBook(String bookId, BookView bookView) {
        if ((bookView != null) && (bookView.getBook() != null)) {
            Book book = bookView.getBook();
            if (!httpClientProvider.isReady()) {
                httpClientProvider.attach(getActivity());
                httpClientProvider.prepare();
            }

            try {
                downloadProvider.downloadBookWithProtocol(book, shelfDao, bookView);
                File coverFile = new File(BookPathUtils.getCachedCoverPath(getContext(), book));
                if (!coverFile.exists() && !StringUtils3.isBlank(book.getCover())) {
                    downloadProvider.downloadSubscript(getActivity(), book.getSsid(), book.getCover(), coverFile.getAbsolutePath());
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            bookView.setProgressColor(false);
            if (bookView.getBook().getCompleted() == 2) {
                shelfDao.updateCompletedFlag(book.getSsid(), 0);
                bookView.getBook().setCompleted(0);
            }
        }
    }

    /**
     * Cancels the download and stores completed = 2 in both the shelf table and the in-memory
     * book. The resume broadcast only restarts books whose flag is 0, so a book cancelled here is
     * not restarted by it.
     */
    @Override
    public void onMenuItemLongClick(final String bookId, BookView bookView) {
        Logger2.log("bookview", "onCancelDL");
        final Book book = bookView.getBook();
        downloadProvider.cancelDownload(String.valueOf(bookId));
        shelfDao.updateCompletedFlag(bookId, 2);
        book.setCompleted(2);
        bookView.setProgressColor(true);
    }

    /**
     * Opens the book for reading and schedules the loading dialog to close after 1000 ms. A null
     * intent means the stored file is missing, so the user is asked to delete the book instead.
     */
    @Override
    public void onMenuItemDoubleClick(String bookId, BookView bookView) {
        if (!clickEnabled) {
            return;
        }

        final Book book = bookView.getBook();
        Intent intent = buildReadIntent(book);
        if (intent != null) {
            loadingDialog.show();
            PopupManager.getInstance().register(loadingDialog);


            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, 1000);
            // The user name and cloud address extras are added only when a user id exists.
            String userName = getCurrentUserId();
            if (userName != null) {
                intent.putExtra("extra_user_name", userName);

                intent.putExtra("extra_cloud_svr", "http://cloud.example/reader_cloud");
            }
            startActivityForResult(intent, REQUEST_READ_BOOK);

            int resType = book.getBook_source();
            String url = book.getExtras();
            // Source 4 with bookType 1, and source 14, with non-empty extras also ask
            // BookShelfManager to download the book's resource when it returns one.
            if (((resType == 4 && book.getBookType() == 1) || resType == 14) && !StringUtils2.isEmpty(url)) {
                Resource resource = BookShelfManager.getInstance().getResource(book);
                if (resource != null) {
                    BookShelfManager.getInstance().downloadResource(getContext(), resource);
                }
            }
            ActivityUtils.openUrl(getActivity(), HttpUtils2.buildQuery(book.toNameValuePairs()));
        } else {
            confirmDeleteMissingBook(book);
        }
    }

    /**
     * Inflates the recent-books layout without a parent and keeps references to its container and
     * its no-recent text.
     */
    private void initRecentView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.bookshelf_recent, null);
        recentView = (RecentViewGroup) findViewIn(rootView, R.id.recentContainer);
        noRecentBookView = (TextView) findViewIn(rootView, R.id.tvNoRecentBook);
    }
    @Override
    public void removeActionCallback(BookMenu.BookActionCallback callback) {
        listenerHub.removeActionCallback(callback);
    }

    /**
     * Null books are ignored. After confirmation the work runs on a new thread and posts the UI
     * refresh back through titleView. Sources 13 and 12 are deleted through BookShelfManager and
     * return early, skipping the row cleanup below, when no stored book info is found; other
     * sources are flagged 2, queued for a shelf sync and have their files removed.
     */
    public void confirmDeleteBook(final Book book) {
        if (book == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(R.string.common_delete_message);
        dialog.setOkButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (BookShelfManager.getInstance().isLoggedIn(getActivity())) {
                            downloadProvider.cancelDownload(String.valueOf(book.getSsid()));
                        }
                        if (book.getBook_source() == 13) {
                            Book bks = bookDao.get(book.getSsid(), SqliteBookDao.BOOK_INFO_MAPPER);
                            if (bks == null) {
                                return;
                            }
                            BookShelfManager.getInstance().deleteBooks(Collections.singletonList(bks));
                        } else if (book.getBook_source() == 12) {
                            Book bks = bookDao.get(book.getSsid(), SqliteBookDao.BOOK_INFO_MAPPER);
                            if (bks == null) {
                                return;
                            }
                            BookShelfManager.getInstance().deleteBooks(Collections.singletonList(bks));
                        } else {
                            shelfDao.updateCompletedFlag(book.getSsid(), 2);
                            book.setCompleted(2);
                            // The BookSync record with operate 0 is saved first and the sync
                            // itself runs on yet another thread, so the local deletion does not
                            // wait for it.
                            List<BookSync> bookSyncs = new ArrayList<BookSync>();
                            bookSyncs.add(buildBookSync(book));
                            ShelfSync.getInstance().saveBookSyncs(getActivity(), bookSyncs);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ShelfSync.getInstance().sync(getActivity());
                                }
                            }).start();
                            removeBookFiles(book);
                        }
                        //数据库删除这本书
                        shelfDao.delete(book.getSsid());
                        recentDao.delete(book.getSsid());
                        BookRecordManager.getInstance(activity).remove(book.getSsid());
                        // The deletion runs off the main thread, so the hint and cursor refresh
                        // are posted through a view to touch the UI safely.
                        titleView.post(new Runnable() {
                            @Override
                            public void run() {
                                updateEmptyHint();
                                reloadBooksByClassify(classifyId);
                            }
                        });
                    }
                });
                //开启线程
                thread.start();
            }
        }).setCancelButton(R.string.cancel, null).show();
    }
    /**
     * Looks up the header and grid views in the inflated layout and inflates the list layout
     * separately; the storage text is computed and set once here.
     */
    @SuppressLint({"NewApi"})
    public void initMainViews(LayoutInflater inflater, View rootView) {
        gridContainer = findViewIn(rootView, R.layout.bookshelf_grid);

        gridView = (android.widget.GridView) findViewIn(rootView, R.id.bookshelf);
        listContainer = inflater.inflate(R.layout.bookshelf_list, null);
        listView = (ListView) findViewIn(listContainer, R.id.booklist);

        addBookButton = (ImageView) findViewIn(rootView, R.id.ivAddBook);
        rightTextButton = (TextView) findViewIn(rootView, R.id.btnRight2);
        leftTextButton = (TextView) findViewIn(rootView, R.id.btnLeft);
        titleView = (TextView) findViewIn(rootView, R.id.tvTitle);
        backButton = (Button) findViewIn(rootView, R.id.btnBack);
        shelfRootView = findViewIn(rootView, R.id.shelf_root);

        emptyView = findViewIn(rootView, R.id.tvEmptyView);
        sizeText = (TextView) findViewIn(rootView, R.id.tvSize);
        String sizeInfo = buildCapacityText();
        sizeText.setText(sizeInfo);
    }
    /**
     * A book file outside bookDirPath has its whole parent folder removed when the file exists;
     * download temp files are cleared in every case.
     */
    private void removeBookFiles(Book book) {
        File bookFile = BookUtils.getStoredBookFile(getContext(), book);

        if (!isInBookDir(bookFile.getAbsolutePath())) {
            if (bookFile.exists()) {
                File bookParent = bookFile.getParentFile().getAbsoluteFile();
                // The new name is the parent path with the current millisecond time appended
                // directly, with no separator in between.
                File tempPath = new File(bookFile.getParentFile().getAbsolutePath() + System.currentTimeMillis());
                // 先改名再删除改名后的目录
                boolean renamed = bookParent.renameTo(tempPath);
                CommonUtils2.deleteRecursively(tempPath.getAbsolutePath());
            }
        }
        deleteDownloadTemps(book);
    }

    /**
     * Built for the delete flow: the user name, the book ssid as key, operate 0 and the book's
     * source.
     */
    private BookSync buildBookSync(Book book) {

        BookSync sync = new BookSync();
        sync.setUid(BookShelfManager.getInstance().getUserName(getActivity()));
        sync.setKey(book.getSsid());
        sync.setOperate(0);
        sync.setSource(book.getBook_source());
        return sync;
    }

    /**
     * Worked case: with the field at its initial value and a null classify, neither early-return
     * test matches, so the field becomes null and unclassified books load; a second null call then
     * returns early. A classify id that classifyDao cannot find also leaves classifyId null.
     */
    public void loadClassifyBooks(String classify, Set<Book> selected) {
        Classify clt = null;
        if (classify != null) {
            clt = classifyDao.get(classify);
        }
        if ((classifyId == null && classify == null)
                || (classifyId != null && classifyId.equals(classify))) {
            return;
        }
        classifyId = clt != null ? clt.getUuid() : null;
        reloadBooksByClassify(classifyId);
        booksAdapter.setSelectedBooks(selected);
        viewWrapper.scheduleRelayout();
    }
    /**
     * Fetches a missing cover only when the book has a non-blank cover address.
     */
    @Override
    public void onBookSelected(Book book) {
        File coverFile = BookPathUtils.getBookCoverFile(getContext(), book);
        if (!coverFile.exists() && !StringUtils3.isBlank(book.getCover())) {
            downloadProvider.downloadSubscript(getActivity(), book.getSsid(), book.getCover(), coverFile.getAbsolutePath());
        }
    }


    /**
     * Keeps selectedBooks in step with the adapter's checkboxes; adding a book already in the set
     * or removing one that is absent changes nothing, and the new size goes to
     * onSelectionCountChanged.
     */
    @Override
    public void onBookChecked(Book book, boolean checked) {
        if (selectedBooks != null) {
            if (checked) {
                this.selectedBooks.add(book);
            } else {
                this.selectedBooks.remove(book);
            }
            onSelectionCountChanged(this.selectedBooks.size());
        }
    }

    @Override
    public void onMenuItemClick(final String bookId, BookView view) {
        Logger2.log(TAG, "onReusmeDL bookid:" + bookId);
        final Book book = view.getBook();

        int book_source = book.getBook_source();
        if (book_source == 12) {
            resumeDownloadBook(bookId, view);
            return;
        } else if (book_source == 14) {
            resolveOnlineBook(view);
            return;
        }

        // A protocol found in a local file is saved to the shelf row, and the old temp files are
        // removed only when that update succeeds.
        if (book.getBookProtocol() == null) {
            LocalBookFile protocolFile = LocalBookFile.find(BookDirectories.getBookDirectory(getContext()).getDirectory(), book.getSsid(), true);
            if (protocolFile != null) {
                book.setBookProtocol(protocolFile.getProtocol());
                // 如果协议地址不是 null
                String protocol = book.getBookProtocol();
                if (protocol == null) {
                    return;
                }
                boolean isSuccess = shelfDao.updateBookProtocol(bookId, protocol);
                if (isSuccess == true) {
                    deleteDownloadTemps(book);
                }
            }
        }

        if ((book.getBookProtocol() == null) || (book.getBookProtocol().startsWith("book://"))) {
            String userName = getCurrentUserId();
            // An empty or "guest" name is sent to the path server as "unRegister".
            if (TextUtil.isEmpty(userName) || userName.equals("guest")) {
                userName = "unRegister";
            }

            pathClient.setUserName(userName);
            pathClient.setUniqueId(uniqueId);
            pathClient.setClient(httpClientProvider);

            final PathResponseHandler handler = new PathResponseHandler();
            handler.setActivity(getActivity()).setPathClient(pathClient).setCancelable(false);
            handler.setTargetView(view);

            // The retry callback reads pathHandler when it fires, so it uses the handler created
            // by the latest click. Message 0 makes that handler call resolveBookProtocol on the
            // looper of the thread that created it.
            pathHandler = new PendingBookHandler();
            handler.setDoneCallback(new DoneCallback() {
                @Override
                public void onDone() {
                    pathHandler.setPending(handler, book);
                    pathHandler.sendEmptyMessage(0);
                }
            });

            view.setProgressColor(false);
            if (view.getBook().getCompleted() == 2) {
                shelfDao.updateCompletedFlag(bookId, 0);
                view.getBook().setCompleted(0);
            }

            // Registering under the ssid exposes this handler while the request runs, and
            // onResponse unregisters it. A null protocol goes straight to onError with status 0,
            // which flags the book 2 and reports an error without retrying.
            if (book.getBookProtocol() != null) {
                startPathRequestFor(handler, book.getBookProtocol());
                ViewRegistry.register(String.valueOf(book.getSsid()), handler);
            } else {
                handler.onError(0, null, null);
            }
        } else {
            openOpdsBook(book, view);
        }
    }

    /**
     * Used for source 14. The protocol address arrives through LiveData observed with this
     * fragment's lifecycle, and each value sets both pdzUrl and protocol and starts a download.
     * The flag reset and cover fetch below run at once, before any value arrives.
     */
    private void resolveOnlineBook(BookView view) {
        if (view == null || view.getBook() == null) {
            return;
        }
        final Book book = view.getBook();

        final BookView bookView = view;
        LiveData<String> liveData = BookShelfManager.getInstance().getRemoteLoader().loadProtocol(book);

        liveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String pdzUrl) {
                try {
                    book.setPdzUrl(pdzUrl);
                    book.setBookProtocol(pdzUrl);
                    downloadProvider.downloadBook(book, shelfDao, bookView);
                    File coverFile = BookPathUtils.getBookCoverFile(bookView.getContext(), book);
                    if (!coverFile.exists() && !StringUtils3.isBlank(book.getCover())) {
                        downloadProvider.downloadSubscript(getActivity(), book.getSsid(), book.getCover(), coverFile.getAbsolutePath());
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }

            }
        });

        view.setProgressColor(false);
        if (view.getBook().getCompleted() == 2) {
            shelfDao.updateCompletedFlag(book.getSsid(), 0);
            view.getBook().setCompleted(0);
        }

        File coverFile = BookPathUtils.getBookCoverFile(getContext(), book);
        if (!coverFile.exists() && !StringUtils3.isBlank(book.getCover())) {
            downloadProvider.downloadSubscript(getActivity(), book.getSsid(), book.getCover(), coverFile.getAbsolutePath());
        }
    }

    /**
     * Asks BookShelfManager for a fresh protocol. A null result does nothing, and two fixed server
     * messages are handled as errors. Any other string is saved as the protocol and the path
     * request is started again with it.
     */
    private void resolveBookProtocol(final PathResponseHandler prh, final Book book) {
        TaskCallback taskCallback = new TaskCallback() {
            @Override
            public void onPostExecute(Object data) {
                if (data != null) {
                    // For this message the download fails on the view and the text is shown as a
                    // toast.
                    if (Objects.equals("该图书已下架，下载失败!", data)) {
                        prh.targetView.onError3(String.valueOf(book.getSsid()), null);
                        ToastUtils2.show(getActivity(), (String) data);
                        return;
                    }
                    // For this message a logged-out user is told to log in and the view shows an
                    // error. For a logged-in user the download is cancelled, flag 2 is stored and
                    // the view paused, then the account page or login is opened depending on the
                    // account's state.
                    if (data.equals("验证错误")) {
                        if (!BookShelfManager.getInstance().isLoggedIn(getActivity())) {
                            ToastUtils2.show(getActivity().getApplicationContext(), String.format("请登录后继续下载:《%s》", book.getTitle()));
                            prh.targetView.onError3(String.valueOf(book.getSsid()), null);
                        } else {
                            downloadProvider.cancelDownload(String.valueOf(book.getSsid()));
                            shelfDao.updateCompletedFlag(book.getSsid(), 2);
                            prh.targetView.onPause2(book.getSsid());
                            if (!AccountManager.getInstance().isBoundAccount(1)) {
                                AccountManager.getInstance().openPage(1);
                            } else if (!AccountManager.getInstance().hasLoginIdFlag(1)) {
                                AccountManager.getInstance().redirectToLogin(1);
                            }
                        }
                        return;
                    }
                    book.setBookProtocol((String) data);
                    shelfDao.updateBookProtocol(book.getSsid(), book.getBookProtocol());
                    startPathRequestFor(prh, book.getBookProtocol());
                }
            }
        };
        BookShelfManager.getInstance().requestBookProtocol(getActivity(), book, taskCallback);
    }
    /**
     * Makes sure the HTTP client is attached and prepared before the handler sends the request.
     */
    private void startPathRequestFor(PathResponseHandler prh, String url) {
        if (!httpClientProvider.isReady()) {
            httpClientProvider.attach(getActivity());
            httpClientProvider.prepare();
        }

        prh.request(url);
    }
    private void openOpdsBook(Book book, BookView view) {
        Logger2.log("bookview", "onReusmeDLOPDS");
        if (!httpClientProvider.isReady()) {
            httpClientProvider.attach(getActivity());
            httpClientProvider.prepare();
        }
        try {
            BookShelfManager.getInstance().recordDownload(getActivity(), book.getBookProtocol());
            book.setPdzUrl(book.getBookProtocol());
            downloadProvider.downloadBookTo(book, shelfDao, view,
                    ReaderConstants.DIRECT_DOWNLOAD_SOURCE, ReaderConstants.DIRECT_DOWNLOAD_TYPE, ReaderConstants.DIRECT_DOWNLOAD_MODE);

            File coverFile = BookPathUtils.getBookCoverFile(getContext(), book);
            if (!coverFile.exists() && !StringUtils3.isBlank(book.getCover())) {
                downloadProvider.downloadSubscript(getActivity(), book.getSsid(), book.getCover(), coverFile.getAbsolutePath());
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        view.setProgressColor(false);
        if (view.getBook().getCompleted() == 2) {
            shelfDao.updateCompletedFlag(book.getSsid(), 0);
            view.getBook().setCompleted(0);
        }
    }
    @Override
    public void setActionCallback(BookMenu.BookActionCallback callback) {
        listenerHub.setActionCallback(callback);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, BookShelfFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only setActionCallback, removeActionCallback and the two notify methods do work; every other
     * BookMenuCallback method throws UnsupportedOperationException, so this object cannot stand in
     * as the adapter's callback.
     */
    public class ListenerDispatcher implements BookMenu.BookMenuCallback {
        public List<BookMenu.BookActionCallback> listeners;

        public ListenerDispatcher() {
            // Adds and removes go through a synchronized list.
            listeners = Collections.synchronizedList(new LinkedList<BookMenu.BookActionCallback>());
        }

        @Override
        public void onFinish() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onRefresh() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onBookSelected(Book book) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onBookChecked(Book book, boolean isChecked) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onMenuItemClick(String bookId, BookView view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onMenuItemLongClick(String bookId, BookView view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onMenuItemDoubleClick(String bookId, BookView view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setActionCallback(BookMenu.BookActionCallback cb) {
            listeners.add(cb);
        }

        @Override
        public void removeActionCallback(BookMenu.BookActionCallback cb) {
            listeners.remove(cb);
        }

        /**
         * Called from onPause; calls onAction on each callback, and an exception from one is
         * logged so the rest still run.
         */
        public void notifyPaused() {
            for (BookMenu.BookActionCallback cb : listeners) {
                try {
                    cb.onAction();
                } catch (Exception e) {
                    Logger2.error(getLogTag(), e.getMessage(), e);
                }
            }
        }

        /**
         * Called from onResume; same pattern with onDismiss.
         */
        public void notifyResumed() {
            for (BookMenu.BookActionCallback cb : listeners) {
                try {
                    cb.onDismiss();
                } catch (Exception e) {
                    Logger2.error(getLogTag(), e.getMessage(), e);
                }
            }
        }
    }

    /**
     * When a popup closes, the shelf root fades out with the default duration.
     */
    public class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            BookShelfFragment.this.fadeOutView(shelfRootView, 0);
        }
    }

    /**
     * Restarts the download of the visible book with the given id only when its flag is 0. Only
     * children currently laid out in the shown list or grid are searched, so a book scrolled off
     * screen is not resumed.
     */
    public class ResumeDownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver")) {
                String bid = intent.getStringExtra("bookId");
                if (StringUtils3.isBlank(bid)) {
                    return;
                }
                int count = viewWrapper.getItemViewCount();
                for (int i = 0; i < count; i++) {
                    View view = viewWrapper.getChildAtIndex(i);
                    if (view instanceof BookView) {
                        BookView bookView = (BookView) view;
                        Book book = bookView.getBook();
                        if (book.getSsid().equals(bid) && book.getCompleted() == 0) {
                            BookShelfFragment.this.onMenuItemClick(book.getSsid(), bookView);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the list or the grid from bookStyle on every call, so its answers follow the current
     * mode; attachViews and detachViews do nothing.
     */
    public class BookViewList {

        public BookViewList() {
        }

        private AbsListView getCurrentList() {
            if (bookStyle == VIEW_MODE_LIST) {
                return listView;
            }
            return gridView;
        }

        /**
         * getChildCount counts only laid-out child views, not every adapter item.
         */
        public int getItemViewCount() {
            AbsListView currentList = getCurrentList();
            return currentList.getChildCount();
        }

        public void scheduleRelayout() {
            AbsListView currentList = getCurrentList();
            currentList.scheduleLayoutAnimation();
        }

        public View getChildAtIndex(int position) {
            AbsListView currentList = getCurrentList();
            return currentList.getChildAt(position);
        }

        public void attachViews(View[] views) {
        }

        public void detachViews() {
        }
    }

    /**
     * Per-request callback for the path server: it counts retries for status 300 and passes a
     * successful response to the download provider through a message.
     */
    public class PathResponseHandler extends PathRequestCallback {

        /**
         * Counts 300 replies; onError resets it to 0 when it gives up.
         */
        public int retryCount = 0;
        public DownloadListener targetView;
        public static final int MAX_RETRIES = 3;
        public BookShelfFragment.DoneCallback doneCallback;

        /**
         * Does nothing unless the target is a BookView whose book is not flagged 2. The
         * "book/epubpdg" media type maps to bookType 5 and anything else to 0, and the stored book
         * row gets that type before the download starts.
         */
        @Override
        public void onResponse(String protocol, PathResponse resp) {
            if (targetView != null && targetView instanceof BookView) {

                BookView bookView = (BookView) targetView;
                int completed = bookView.getBook().getCompleted();
                if (completed == 2) {
                    return;
                }

                Book book = new Book();
                book.setSsid(resp.getSSId());
                book.setBookProtocol(protocol);
                book.setTitle(resp.getBookName());
                if (resp.getMediaType() != null && resp.getMediaType().equals("book/epubpdg")) {
                    book.setBookType(5);
                } else {
                    book.setBookType(0);
                }

                try {
                    String url = resp.getPdzUrl();
                    int slashIndex = url.lastIndexOf('/');
                    if (slashIndex > -1) {
                        String urlPrefix = url.substring(0, slashIndex + 1);
                        url = urlPrefix + URLEncoder.encode(url.substring(slashIndex + 1), "utf-8");
                    }
                    book.setPdzUrl(url);

                    Book storedBook = bookDao.getBook(bookView.getBook().getSsid());
                    storedBook.setBookType(book.getBookType());
                    bookDao.update(storedBook);

                    // Message 1 carries the new book to handleMessage, which starts the download;
                    // an exception before this skips the download, but the handler is still
                    // unregistered below.
                    obtainMessage(1, book).sendToTarget();
                } catch (Exception err) {
                    err.printStackTrace();
                }

                ViewRegistry.unregister(String.valueOf(book.getSsid()));
            }
        }

        /**
         * Message 1 starts the download for the target view and fetches the cover when it is
         * missing.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                Book book = (Book) msg.obj;
                downloadProvider.downloadBook(book, shelfDao, targetView);
                File coverFile = BookPathUtils.getBookCoverFile(getContext(), book);
                if (!coverFile.exists() && !StringUtils3.isBlank(book.getCover())) {
                    downloadProvider.downloadSubscript(getActivity(), book.getSsid(), book.getCover(), coverFile.getAbsolutePath());
                }
            }
        }

        /**
         * Builds a book from the response with the title, author, publisher, date, page count and
         * source 2, using the same media-type rule as onResponse.
         */
        private Book buildBookFromResponse(PathResponse resp) {
            Book book = new Book();
            book.setTitle(resp.getBookName());
            book.setAuthor(resp.getAuthor());
            book.setSsid(resp.getSSId());
            book.setPublisher(resp.getPublisher());
            book.setPublishdate(resp.getPublishDate());
            book.setPageNum(resp.getPages());
            book.setBook_source(2);
            if (resp.getMediaType() != null && resp.getMediaType().equals("book/epubpdg")) {
                book.setBookType(5);
            } else {
                book.setBookType(0);
            }
            return book;
        }

        public void setTargetView(DownloadListener listener) {
            this.targetView = listener;
        }

        public void setDoneCallback(DoneCallback cb) {
            this.doneCallback = cb;
        }

        /**
         * A 300 status or error code retries through doneCallback while retryCount++ < 3: counts
         * 0, 1 and 2 retry, and the fourth 300 gives up. Giving up, or any other error, resets the
         * count, flags the book 2 unless it already is, and sends the view an IOException built
         * from the message, exception class and error code.
         */
        @Override
        public void onError(int statusCode, Exception err, PathResponse resp) {

            if ((statusCode == 300) || ((resp != null) && (resp.getErrorCode() == 300))) {
                if (retryCount++ < MAX_RETRIES) {
                    if (doneCallback != null) {
                        doneCallback.onDone();
                    }
                    return;
                }
            }

            retryCount = 0;


            // The cast expects the target to be a BookView. With a null resp, the plain status
            // code is used in the message instead of the response's code.
            BookView bookView = (BookView) targetView;
            int completed = bookView.getBook().getCompleted();
            if (completed == 2) {
                return;
            }

            shelfDao.updateCompletedFlag(bookView.getBook().getSsid(), 2);

            String emsg = "can't reach path server exception. ";
            if ((resp != null) && (resp.getErrorMsg() != null)) {
                emsg += resp.getErrorMsg();
            }
            if (err != null) {
                emsg += err.getClass().getName();
            }
            if (resp != null) {
                emsg += " errorCode=" + resp.getErrorCode();
            } else {
                emsg += " errorCode=" + statusCode;
            }

            err = new IOException(emsg);

            bookView.onError3(String.valueOf(bookView.getBook().getSsid()), err);
        }
    }

    /**
     * Refreshes progress on the first visible BookView whose ssid equals the broadcast "id" and
     * stops there.
     */
    public class DownloadStateReceiver extends BroadcastReceiver {

        public DownloadStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadActions.ACTION_DOWNLOAD_STATE)) {
                String id = intent.getStringExtra("id");
                BookView bv = null;
                int count = viewWrapper.getItemViewCount();
                for (int i = 0; i < count; i++) {
                    View view = viewWrapper.getChildAtIndex(i);
                    if (view instanceof BookView) {
                        bv = (BookView) view;
                        if (bv.getBook().getSsid().equals(id)) {
                            bv.refreshProgress();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by PathResponseHandler to ask for a new protocol before retrying.
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * Holds the handler and book of the latest retry; any message, whatever its what value, runs
     * resolveBookProtocol with them.
     */
    public class PendingBookHandler extends Handler {

        public PathResponseHandler pp;
        public Book pb;

        public PendingBookHandler() {
        }

        public void setPending(PathResponseHandler prh, Book book) {
            this.pp = prh;
            this.pb = book;
        }


        @Override
        public void handleMessage(Message msg) {
            resolveBookProtocol(pp, pb);
        }
    }
}
