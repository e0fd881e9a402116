package app.book;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.bookshelf.BookDownloadListener;
import com.elnoren.bookshelf.BookshelfViewModel;
import com.elnoren.bookshelf.NewBookShelfActivity;
import com.elnoren.bookshelf.RenameBookActivity;
import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.async.PostExecuteCallback;
import app.base.BaseFragment;
import app.core.menu.OptionMenu;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.book.data.SearchHistoryStore;
import app.storage.StorageUtils;
import app.book.util.BookPathUtils;
import app.book.util.BookUtils;
import app.book.util.ReaderConstants;
import app.client.DownloadClient;
import app.notes.BookDao;
import app.notes.SearchHistoryDao;
import app.notes.ShelfDao;
import app.path.PathHttpClient;
import app.path.PathRequestHandler;
import app.reader.download.DownloadListener;
import app.reader.download.DownloadManager;
import app.reader.download.DownloadTask;
import app.reader.download.progress.ViewRegistry;
import app.reader.download.progress.local.LocalBookFile;
import app.util2.ActivityUtils;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Relies on the fragment lifecycle order: onViewCreated builds the toolbar and adapter before
 * onActivityCreated creates the DAOs, clients and view model, and the list is observed only after
 * both have run.
 */
public class BookshelfFragment extends BaseFragment {
    public static final String ARG_TITLE = "title";

    /**
     * Request codes are told apart in onActivityResult and onRequestPermissionsResult by plain
     * comparison, so each value must stay distinct; REQUEST_APP_SETTINGS re-runs the permission
     * request when the settings screen returns.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 0x0000EF01;
    public static final int REQUEST_APP_SETTINGS = 0x0000EF02;
    public static final int REQUEST_OPEN_BOOK = 0x0000EF03;
    public static final int REQUEST_EDIT_BOOKSHELF = 0x0000EF04;
    public static final int REQUEST_RENAME_BOOK = 0x0000EF05;
    public static final int REQUEST_IMPORT_LOCAL_BOOKS = 0x0000EF06;
    public static final int REQUEST_WIFI_SEND = 0x0000EF07;

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public TextView capacityText;

    public BookShelfAdapter2 adapter;

    /**
     * True while a ShelfSyncTask is running; syncShelf checks it so repeated resumes do not start
     * overlapping syncs, and the task's finish callback clears it.
     */
    public boolean loading;
    public BookshelfViewModel viewModel;

    public ShelfDao shelfDao;
    public BookDao bookDao;
    public SearchHistoryDao bookFileDao;
    public AsynPathRequest pathRequest;
    /**
     * Replaced by each book-protocol download started in startDownload; its handleMessage runs
     * requestBookProtocol for the task and book stored by the most recent ready callback.
     */
    public PendingHandler pendingHandler;
    public DownloadClient downloadHelper;
    public BookDownloadProvider downloadProvider;

    /**
     * Download listeners keyed by book ssid, consulted by downloadStatusProvider before it builds
     * a new one.
     */
    public Map<String, BookDownloadListener> listeners = new HashMap<>();

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // The left action acts as back by delegating to the host activity; the right action
            // opens the more menu anchored on itself.
            if (action == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                showMoreMenu();
            }
        }
    };

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // The menu built here must match the index mapping in menuItemClickListener: imported
            // books (isImport 1) get rename at index 0 and delete at index 1, all others get only
            // delete at index 0.
            Book book = adapter.getItem(position);
            if (book.isImport == 1) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), 0xffff9500));
            }
            rightMenu.addMenuItem(createMenuItem(getString(R.string.delete), 0xffff0000));
        }
    };

    public Paint textPaint = new Paint();

    private SwipeMenuItem createMenuItem(String title, int color) {
        // Sizes the item to its label: text measured at 16sp plus 24dp of padding, so a label
        // measuring 100px at a density of 3 (72px padding) gives a 172px wide item. The paint is
        // shared, so its text size is set again on each call.
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 16.0F));
        int w = (int) textPaint.measureText(title) + DisplayUtils.dp2px(getContext(), 24.0F);

        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(w)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            Book book = adapter.getItem(position);
            int index = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            // Rename closes the menu at once; delete hands the bridge to the dialog, which closes
            // it on either button.
            if (book.isImport == 1) {
                if (index == 0) {
                    renameBook(book);
                    menuBridge.closeMenu();
                } else if (index == 1) {
                    confirmDeleteBook(book, menuBridge);
                }
            } else {
                if (index == 0) {
                    confirmDeleteBook(book, menuBridge);
                }
            }
        }
    };

    /**
     * Asks before deleting. On OK the removal runs as a background task through BookShelfManager,
     * and the swipe menu closes as soon as the task is dispatched, not when it finishes; cancel
     * closes the menu and changes nothing.
     */
    private void confirmDeleteBook(final Book book, final SwipeMenuBridge menuBridge) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setMessage(R.string.common_delete_message);
        customerDialog.setOkButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TaskExecutor.create()
                        .execute(new BackgroundTask<Void>() {
                            @Override
                            public Void doInBackground() {
                                List<Book> deletedBooks = new ArrayList<>();
                                deletedBooks.add(book);
                                BookShelfManager.getInstance().deleteBooks(deletedBooks);
                                return null;
                            }
                        })
                        .observe(BookshelfFragment.this, new TaskCallback<Void>() {
                            @Override
                            public void onComplete(Void v) {
                                // On completion, drops the first entry with the same ssid from the
                                // current list and sets it back so the row disappears at once,
                                // then reloads from storage. A null list becomes empty so setValue
                                // still notifies observers. Errors are ignored, leaving the list
                                // as it was.
                                List<Book> books = viewModel.getBooks().getValue();
                                if (books == null) {
                                    books = new ArrayList<>();
                                }

                                for (Iterator<Book> i = books.iterator(); i.hasNext(); ) {
                                    Book b = i.next();
                                    if (Objects.equals(b.getSsid(), book.getSsid())) {
                                        i.remove();
                                        break;
                                    }
                                }
                                viewModel.getBooks().setValue(books);
                                viewModel.loadBooks();
                            }

                            @Override
                            public void onError(Throwable ex) {

                            }
                        });
                menuBridge.closeMenu();
            }
        }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                menuBridge.closeMenu();
            }
        }).show();
    }

    /**
     * Items are matched by their localized strings, so these checks and getMoreMenuItems must use
     * the same resources; an unmatched item does nothing. The popup is anchored to the toolbar's
     * right action with END gravity.
     */
    private void showMoreMenu() {
        new OptionMenu().setItems(getMoreMenuItems()).setOnItemClickListener(new OptionMenu.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (StringUtils3.isEqual(item, getString(R.string.includ_book_by_local))) {
                    // 导入本地图书
                    Intent intent = new Intent(getContext(), ImportLocalBooksActivity.class);
                    startActivityForResult(intent, REQUEST_IMPORT_LOCAL_BOOKS);
                } else if (StringUtils3.isEqual(item, getString(R.string.includ_book_by_wifi))) {
                    // Wifi传书
                    Intent intent = new Intent(getContext(), WifiSendActivity.class);
                    startActivityForResult(intent, REQUEST_WIFI_SEND);
                } else if (StringUtils3.isEqual(item, getString(R.string.bookshelf_batch_edit))) {
                    // 编辑
                    NewBookShelfActivity.startForResult(BookshelfFragment.this, null, REQUEST_EDIT_BOOKSHELF);
                }
            }
        }).show(toolbar.getRightAction(), 0, 0, Gravity.END);
    }

    /**
     * Batch edit is offered only when the current list is non-null and non-empty; the Wi-Fi and
     * local import entries are always present, in that order.
     */
    private List<String> getMoreMenuItems() {
        List<String> menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.includ_book_by_wifi));
        menuItems.add(getString(R.string.includ_book_by_local));

        List<Book> books = viewModel.getBooks().getValue();
        if (!(books == null || books.isEmpty())) {
            menuItems.add(getString(R.string.bookshelf_batch_edit));
        }
        return menuItems;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Toolbar and list are wired here, before onActivityCreated, so updateTitle and
        // refreshBookList can use them once the view model exists.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.getRightAction().setActionIcon(R.drawable.home_menu_left);
        toolbar.setOnActionClickListener(toolbarListener);

        recyclerView = view.findViewById(R.id.rv_book);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);

        // The adapter asks downloadStatusProvider for each row's listener, so the provider is set
        // before the adapter is attached and starts binding rows.
        adapter = new BookShelfAdapter2(getContext());
        adapter.setListenerProvider(downloadStatusProvider);

        recyclerView.setAdapter(adapter);

        capacityText = view.findViewById(R.id.tv_storage_capacity);
        // Capacity is read once when the view is created; it is not refreshed after downloads or
        // deletions.
        capacityText.setText(getStorageCapacityText());
    }

    /**
     * Supplies the listener a row uses to show download state. On a miss in listeners it creates a
     * BookDownloadListener for the book with its stored file info, and if DownloadManager already
     * holds a task for the ssid, subscribes to it and replays the current phase: onStart when
     * active, onQueued when waiting, nothing otherwise.
     */
    public BookShelfAdapter2.DownloadListenerProvider downloadStatusProvider = new BookShelfAdapter2.DownloadListenerProvider() {
        @Override
        public BookDownloadListener getListener(Book book) {
            BookDownloadListener listener = listeners.get(book.getSsid());
            if (listener == null) {
                listener = new BookDownloadListener(getContext(), BookshelfFragment.this);
                listener.setBook(book);
                listener.setFileInfo(DownloadManager.getFileInfo(getContext(), book.getSsid()));
                DownloadTask downloadTask = DownloadManager.getTask(book.getSsid());
                if (downloadTask != null) {
                    downloadTask.addListener(listener);
                    if (DownloadManager.isActive(book.getSsid())) {
                        listener.onStart(book.getSsid());
                    } else if (DownloadManager.isWaiting(book.getSsid())) {
                        listener.onQueued(book.getSsid());
                    }
                }
            }
            return listener;
        }
    };

    /**
     * Returns text of the form "<capacity label>:<total>/<available label>:<available>"; a size of
     * -1 from StorageUtils means it could not be read and is shown as a fixed placeholder string
     * instead of formatted bytes.
     */
    private String getStorageCapacityText() {
        String total = getString(R.string.downloadcenter_capacity);
        String available = getString(R.string.downloadcenter_Available);
        long size = StorageUtils.getAvailableSpace(getContext());
        long totalSize = StorageUtils.getTotalSpace(getContext());
        String availableStr = size != -1 ? StorageUtils.formatSize(size) : "未知";
        String totalStr = totalSize != -1 ? StorageUtils.formatSize(totalSize) : "未知";

        return total + ":" + totalStr + "/" + available + ":" + availableStr;
    }

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // The holder supplies both the book and its listener. A completed value of 1 opens the
            // book; otherwise the listener's state picks the action: 0 or 3 starts a download, any
            // other state pauses it.
            BookShelfAdapter2.BookViewHolder viewHolder = (BookShelfAdapter2.BookViewHolder) recyclerView.findViewHolderForAdapterPosition(position);

            if (viewHolder.book.getCompleted() == 1) {
                openBook(viewHolder.book);
            } else {
                int state = viewHolder.listener.getState();
                if (state == 0 || state == 3) {
                    startDownload(viewHolder);
                } else {
                    pauseDownload(viewHolder);
                }
            }
        }
    };

    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // A long press on any row opens batch editing, the same screen as the more menu's edit
            // entry; an OK result reloads the list.
            NewBookShelfActivity.startForResult(BookshelfFragment.this, null, REQUEST_EDIT_BOOKSHELF);
        }
    };

    /**
     * Chooses the download route: source 12 goes to downloadWebFile, source 14 to
     * downloadByResource, and every other source through the protocol handling below.
     */
    private void startDownload(final BookShelfAdapter2.BookViewHolder viewHolder) {
        int source = viewHolder.book.getBook_source();
        if (source == 12) {
            downloadWebFile(viewHolder);
        } else if (source == 14) {
            downloadByResource(viewHolder);
        } else {
            final Book book = viewHolder.book;
            // When the book has no protocol, a local copy found in the book directory can supply
            // one.
            if (book.getBookProtocol() == null) {
                // look for a local copy of the book
                File bookDir = BookDirectories.getBookDirectory(getContext()).getDirectory();
                LocalBookFile localFile = LocalBookFile.find(bookDir, viewHolder.book.ssid, true);
                if (localFile != null) {
                    viewHolder.book.setBookProtocol(localFile.getProtocol());
                }
                // Partial download files are removed only when the found protocol was saved, as
                // reported by updateBookProtocol, so the next download starts without them; a
                // failed write leaves them in place.
                if (viewHolder.book.getBookProtocol() != null && shelfDao.updateBookProtocol(viewHolder.book.getSsid(), viewHolder.book.getBookProtocol())) {
                    deleteTempFiles(viewHolder.book);
                }
            }
            // Without a protocol nothing is started and the listener is not told, so the row keeps
            // its previous state.
            if (viewHolder.book.getBookProtocol() == null) {
                // 获取protocol错误，无法去下载
                return;
            }

            if (!viewHolder.book.getBookProtocol().startsWith("book://")) {
                downloadDirectly(viewHolder);
                return;
            }

            // A blank user name or "guest" is sent to the path server as "unRegister"; the unique
            // id is turned into a string by concatenation.
            String userName = BookShelfManager.getInstance().getUserName(getContext());
            userName = StringUtils2.isBlank(userName) || Objects.equals(userName, "guest") ? "unRegister" : userName;
            String uniqueId = "" + BookShelfManager.getInstance().getUniqueId();
            // pathrequest
            pathRequest.setUserName(userName);
            pathRequest.setUniqueId(uniqueId);
            pathRequest.setClient(downloadHelper);
            final BookDownloadListener downloadListener = viewHolder.listener;

            final DownloadTask2 task = new DownloadTask2();
            task.setActivity(getActivity()).setPathRequest(pathRequest).setShowProgress(false);

            task.setListener(downloadListener);
            pendingHandler = new PendingHandler();
            // The ready callback is the retry hook DownloadTask2.onFailure uses: it hands the task
            // and book to pendingHandler, so requestBookProtocol runs from a queued message.
            task.setReadyCallback(new ReadyCallback() {
                @Override
                public void onReady() {
                    pendingHandler.set(task, book);
                    pendingHandler.sendEmptyMessage(0);
                }
            });
            // The row shows the download as started before the path request returns.
            viewHolder.listener.onStart(book.getSsid());

            // A completed value of 2, written by pauseDownload and onFailure, is cleared both in
            // storage and on the book, because onSuccess and onFailure return early while it is 2.
            if (viewHolder.book.completed == 2) {
                shelfDao.updateCompletedFlag(viewHolder.book.getSsid(), 0);
                viewHolder.book.completed = 0;
            }
            // The task is registered in ViewRegistry under the ssid string; onSuccess unregisters
            // it.
            if (book.getBookProtocol() != null) {
                requestPath(task, book.getBookProtocol());
                ViewRegistry.register(String.valueOf(book.ssid), task);
            } else {
                task.onFailure(0, null, null);
            }
        }
    }

    /**
     * Marks the book paused (completed 2) in storage and on the holder's book, then cancels its
     * download by the ssid string.
     */
    private void pauseDownload(BookShelfAdapter2.BookViewHolder viewHolder) {
        shelfDao.updateCompletedFlag(viewHolder.book.getSsid(), 2);
        Book book = viewHolder.book;
        book.completed = 2;
        downloadProvider.cancelDownload(String.valueOf(book.getSsid()));
    }

    /**
     * Starts the download client if it is not ready, downloads through the book's protocol and
     * fetches the cover into the cache path when that file is missing and the book has a cover
     * address. An exception is only logged and the listener is then not marked started; the paused
     * flag is cleared either way.
     */
    private void downloadWebFile(BookShelfAdapter2.BookViewHolder viewHolder) {
        Book book = viewHolder.book;
        if (!downloadHelper.isReady()) {
            downloadHelper.init(getActivity());
            downloadHelper.start();
        }
        try {
            BookDownloadListener listener = viewHolder.listener;
            downloadProvider.downloadBookWithProtocol(book, shelfDao, listener);
            File bim = new File(BookPathUtils.getCachedCoverPath(getContext(), book));
            if (!bim.exists() && !StringUtils3.isEmpty(book.cover)) {
                downloadProvider.downloadSubscript(getContext(), book.ssid, book.cover, bim.getAbsolutePath());
            }
            listener.onStart(book.getSsid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (book.completed == 2) {
            shelfDao.updateCompletedFlag(book.getSsid(), 0);
            book.completed = 0;
        }
    }

    /**
     * The protocol arrives through a LiveData observed with this fragment as lifecycle owner, so
     * the download itself starts in onChanged; the flag reset, cover fetch and onStart below run
     * right away, before the protocol is known.
     */
    private void downloadByResource(final BookShelfAdapter2.BookViewHolder viewHolder) {
        final BookDownloadListener downloadListener = viewHolder.listener;

        BookShelfManager.getInstance().getRemoteLoader()
                .loadProtocol(viewHolder.book)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String data) {
                        try {
                            // Takes the listener's book, sets both its pdzUrl and its protocol to
                            // the loaded value and downloads it; failures are only logged.
                            Book book = downloadListener.getBook();
                            book.setPdzUrl(data);
                            book.setBookProtocol(data);

                            downloadProvider.downloadBook(book, shelfDao, downloadListener);
                            File bim = BookPathUtils.getBookCoverFile(getContext(), book);
                            if (!bim.exists() && !StringUtils3.isEmpty(book.cover)) {
                                downloadProvider.downloadSubscript(getContext(), book.ssid, book.cover, bim.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        if (viewHolder.book.completed == 2) {
            shelfDao.updateCompletedFlag(viewHolder.book.getSsid(), 0);
            viewHolder.book.completed = 0;
        }

        Book book = viewHolder.book;
        File bim = BookPathUtils.getBookCoverFile(getContext(), book);
        if (!bim.exists() && !StringUtils3.isEmpty(book.cover)) {
            downloadProvider.downloadSubscript(getActivity(), book.ssid, book.cover, bim.getAbsolutePath());
        }
        downloadListener.onStart(book.getSsid());
    }

    /**
     * Deletes the partial download files of a book: dl.temp and dl.index in its ssid-named folder
     * under the book directory, and the stored book file with ".temp" appended. A missing file
     * makes File.delete return false and is skipped; any other exception is logged.
     */
    private void deleteTempFiles(Book book) {
        try {
            File bookDir = new File(BookDirectories.getBookDirectory(getContext()).getDirectory(), String.valueOf(book.ssid));
            File tempFile = new File(bookDir, "dl.temp");
            File indexFile = new File(bookDir, "dl.index");
            File pdzTempFile = new File(BookUtils.getStoredBookFile(getContext(), book).getAbsolutePath() + ".temp");
            tempFile.delete();
            indexFile.delete();
            pdzTempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by DownloadTask2 when a failed path request should be retried.
     */
    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Path request handler for one book download. request, sent from requestPath, ends in
     * onSuccess or onFailure; a failure with code 300 retries through the ready callback, while
     * success posts DO_DOWNLOAD_BOOK to this handler and the download starts in handleMessage.
     */
    public class DownloadTask2 extends PathRequestHandler {
        public ReadyCallback callback;
        public DownloadListener listener;

        /**
         * Retry budget: retryCount is compared before it is incremented, so counts 0, 1 and 2 pass
         * and the fourth consecutive 300 failure is reported as an error, after which retryCount
         * is reset to 0.
         */
        public static final int MAX_RETRY_COUNT = 3;
        public int retryCount;

        public DownloadTask2() {
            retryCount = 0;
        }

        public void setReadyCallback(ReadyCallback callback) {
            this.callback = callback;
        }

        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(int errorCode, Exception ex, PathResponse pathResponse) {
            // A 300 code in either the argument or the response triggers a retry; every other
            // code, and a 300 past the budget, falls through to error reporting.
            if (errorCode == 300 || (pathResponse != null && pathResponse.getErrorCode() == 300)) {
                if (retryCount++ < MAX_RETRY_COUNT) {
                    if (callback != null) {
                        callback.onReady();
                    }
                    return;
                }
            }

            retryCount = 0;
            // The listener must be a BookDownloadListener here; startDownload passes the holder's
            // listener.
            BookDownloadListener downloadListener = (BookDownloadListener) listener;
            Book book = downloadListener.getBook();
            // A book already marked paused (completed 2) gets no error report.
            if (book.completed == 2) {
                return;
            }

            shelfDao.updateCompletedFlag(book.ssid, 2);
            // Example: code 500 with no response and no exception yields "can't reach path server
            // exception.  errorCode=500"; with a response its error message is appended and its
            // own error code replaces the argument.
            String msg = "can't reach path server exception. " + (pathResponse == null ? "" : (pathResponse.getErrorMsg() == null ? "" : pathResponse.getErrorMsg()));
            if (ex != null) {
                msg += ex.getClass().getName();
            }
            msg = pathResponse != null ? msg + " errorCode=" + pathResponse.getErrorCode() : msg + " errorCode=" + errorCode;

            IOException ioException = new IOException(msg);

            // The error goes to the listener of the holder currently showing the book and is
            // dropped when no holder is bound.
            BookShelfAdapter2.BookViewHolder viewHolder = downloadListener.getCurrentHolder();
            if (viewHolder != null) {
                viewHolder.listener.onError(book.getSsid(), ioException);
            }
        }

        @Override
        public void onSuccess(String pdzUrl, PathResponse response) {
            // Late results are dropped when no listener is set, when it is not a
            // BookDownloadListener, or when the book is marked paused (completed 2).
            if (listener == null) {
                return;
            }

            if (!(listener instanceof BookDownloadListener)) {
                return;
            }

            BookDownloadListener downloadListener = (BookDownloadListener) listener;
            Book lb = downloadListener.getBook();
            if (lb.completed == 2) {
                return;
            }

            // Builds a new Book from the response: its protocol is the pdzUrl argument and its
            // type is 5 for media type "book/epubpdg" and 0 for anything else, including a null
            // type.
            final Book book = new Book();
            book.ssid = response.getSSId();
            book.bookProtocol = pdzUrl;
            book.title = response.getBookName();
            if (response.getMediaType() != null && response.getMediaType().equals("book/epubpdg")) {
                book.bookType = 5;
            } else {
                book.bookType = 0;
            }

            try {
                // Only the last path segment is encoded, so "dir/a b.pdz" becomes "dir/a+b.pdz"
                // while the part up to the last slash stays as is; a URL without '/' is kept
                // unchanged. A null URL throws, the catch logs it, and no download is posted.
                String tempPdzUrl = response.getPdzUrl();
                int lastIndex = tempPdzUrl.lastIndexOf('/');
                if (lastIndex > -1) {
                    tempPdzUrl = tempPdzUrl.substring(0, lastIndex + 1) + URLEncoder.encode(tempPdzUrl.substring(lastIndex + 1), "utf-8");
                }
                book.pdzUrl = tempPdzUrl;
                //更新bookType
                Book newBook = bookDao.getBook(lb.getSsid());
                newBook.setBookType(book.getBookType());
                bookDao.update(newBook);
                obtainMessage(DO_DOWNLOAD_BOOK, book).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 释放进度显示
            ViewRegistry.unregister(String.valueOf(book.ssid));
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs the download posted by onSuccess, then fetches the cover when the file is
            // missing and the book has a cover address.
            if (msg.what == DO_DOWNLOAD_BOOK) {
                Book book = (Book) msg.obj;

                downloadProvider.downloadBook(book, shelfDao, listener);
                File bim = BookPathUtils.getBookCoverFile(getContext(), book);
                if (!bim.exists() && !StringUtils3.isEmpty(book.cover)) {
                    downloadProvider.downloadSubscript(getActivity(), book.ssid, book.cover, bim.getAbsolutePath());
                }
            }
        }
    }

    /**
     * The message code onSuccess posts and DownloadTask2.handleMessage acts on.
     */
    private static final int DO_DOWNLOAD_BOOK = 0x0001;

    /**
     * Handler bound to the looper of the thread that creates it in startDownload; set stores the
     * task and book, and any message, whatever its what value, runs requestBookProtocol with them.
     */
    public class PendingHandler extends Handler {
        public DownloadTask2 task;
        public Book book;

        public void set(DownloadTask2 task, Book book) {
            this.task = task;
            this.book = book;
        }

        @Override
        public void handleMessage(Message msg) {
            requestBookProtocol(task, book);
        }
    }

    /**
     * Opens the rename screen with the book's ssid as "bookId"; an OK result reloads the list.
     */
    private void renameBook(final Book book) {
        Intent intent = new Intent(getContext(), RenameBookActivity.class);
        intent.putExtra("bookId", book.ssid);
        startActivityForResult(intent, REQUEST_RENAME_BOOK);
    }

    /**
     * Fetches a fresh protocol and requests the path again, closing the retry loop. A null reply
     * is ignored. One fixed reply ends with onError3 and a toast. Another means a verification
     * failure: a logged-out user gets onError3 and a login toast, while a logged-in user has the
     * download cancelled, is marked paused (completed 2) and is sent to account binding or login.
     * Any other reply is the new protocol, saved and then requested.
     */
    private void requestBookProtocol(final DownloadTask2 task, final Book book) {
        BookShelfManager.getInstance().requestBookProtocol(getActivity(), book, new PostExecuteCallback() {
            @Override
            public void onPostExecute(Object data) {
                if (data == null) {
                    return;
                }

                if (Objects.equals("该图书已下架，下载失败!", data)) {
                    task.listener.onError3(String.valueOf(book.ssid), null);
                    ToastUtils2.show(getActivity(), "该图书无法下载！");
                    return;
                } else if (data.equals("验证错误")) {

                    if (!BookShelfManager.getInstance().isLoggedIn(getActivity())) {
                        ToastUtils2.show(getActivity().getApplicationContext(), String.format("请登录后继续下载:《%s》", book.title), true);
                        task.listener.onError3(String.valueOf(book.ssid), null);
                    } else {
                        downloadProvider.cancelDownload(String.valueOf(book.getSsid()));
                        shelfDao.updateCompletedFlag(book.getSsid(), 2);
                        task.listener.onPause2(book.getSsid());
                        if (!AccountManager.getInstance().isBoundAccount(1)) {
                            AccountManager.getInstance().openPage(1);
                        } else {
                            if (!AccountManager.getInstance().hasLoginIdFlag(1)) {
                                AccountManager.getInstance().redirectToLogin(1);
                            }
                        }

                    }
                    return;
                }

                String pdzUrl = (String) data;
                book.bookProtocol = pdzUrl;

                shelfDao.updateBookProtocol(book.ssid, book.bookProtocol);

                requestPath(task, pdzUrl);
            }
        });
    }

    /**
     * Does nothing once onDestroyView has released the client; otherwise restarts the client if
     * needed and sends the path request, whose result arrives in the task's onSuccess or
     * onFailure.
     */
    private void requestPath(DownloadTask2 task, String pdzUrl) {
        if (downloadHelper == null) {
            return;
        }
        if (!downloadHelper.isReady()) {
            downloadHelper.init(getActivity());
            downloadHelper.start();
        }

        task.request(pdzUrl);
    }

    /**
     * For protocols that are plain addresses: records the download, uses the protocol as pdzUrl
     * and downloads with the direct-download source, type and mode constants. Exceptions are
     * logged; the paused flag is cleared and the row refreshed either way.
     */
    private void downloadDirectly(BookShelfAdapter2.BookViewHolder viewHolder) {
        if (!downloadHelper.isReady()) {
            downloadHelper.init(getContext());
            downloadHelper.start();
        }
        try {
            BookShelfManager.getInstance().recordDownload(getActivity(), viewHolder.book.bookProtocol);
            viewHolder.book.pdzUrl = viewHolder.book.bookProtocol;
            BookDownloadListener listener = viewHolder.listener;
            downloadProvider.downloadBookTo(viewHolder.book, shelfDao, listener,
                    ReaderConstants.DIRECT_DOWNLOAD_SOURCE, ReaderConstants.DIRECT_DOWNLOAD_TYPE, ReaderConstants.DIRECT_DOWNLOAD_MODE);

            //下载图片
            File bim = BookPathUtils.getBookCoverFile(getContext(), viewHolder.book);
            if (!bim.exists() && !StringUtils3.isEmpty(viewHolder.book.cover)) {
                downloadProvider.downloadSubscript(getContext(), viewHolder.book.ssid, viewHolder.book.cover, bim.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (viewHolder.book.completed == 2) {
            shelfDao.updateCompletedFlag(viewHolder.book.getSsid(), 0);
            viewHolder.book.completed = 0;
        }
        viewHolder.refresh();
    }

    private Intent getReadIntent(Book book) {
        Intent intent = BookUtils.createOpenIntentFromStorage(true, getContext(), book);
        return intent;
    }

    /**
     * A null read intent means no stored file could be opened, and the user is offered to delete
     * the book. The user name and cloud server extras are added only when a user name is known.
     */
    private void openBook(Book book) {
        Intent intent = getReadIntent(book);
        if (intent != null) {
            String userName = BookShelfManager.getInstance().getUserName(getContext());
            if (userName != null) {
                intent.putExtra("extra_user_name", userName);
                intent.putExtra("extra_cloud_svr", "http://cloud.example/cloud");
            }
            startActivityForResult(intent, REQUEST_OPEN_BOOK);

            int book_source = book.book_source;
            String extras = book.extras;
            // After the reader starts, a related resource is also downloaded for source 4 books of
            // type 1 and for source 14 books, only when extras is non-empty and the manager
            // resolves a resource.
            if ((book_source == 4 && (book.bookType == 1))
                    || book_source == 14) {
                if (!StringUtils2.isEmpty(extras)) {
                    Resource pdfRes = BookShelfManager.getInstance().getResource(book);
                    if (pdfRes != null) {
                        BookShelfManager.getInstance().downloadResource(getContext(), pdfRes);
                    }
                }
            }

            // A read record is sent for every opened book, with the book's name-value pairs
            // encoded as a query string.
            ActivityUtils.sendReadRecord(getActivity(), HttpUtils2.buildQuery(book.toNameValuePairs()));
        } else {
            confirmDeleteMissingBook(book);
        }
    }

    /**
     * On OK, deletes the entry from the shelf store and the second store by ssid, removes the
     * first matching book from the current list and posts it back; unlike confirmDeleteBook it
     * does not reload from storage. Cancel only dismisses.
     */
    private void confirmDeleteMissingBook(final Book book) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setMessage(R.string.book_not_exist_sure_to_delte);
        customerDialog.setCancelButton(R.string.cancel, null)
                .setOkButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shelfDao.delete(book.ssid);
                        bookFileDao.delete(book.ssid);

                        List<Book> newBooks = viewModel.getBooks().getValue();
                        for (Iterator<Book> i = newBooks.iterator(); i.hasNext(); ) {
                            Book bk = i.next();
                            if (Objects.equals(bk.getSsid(), book.getSsid())) {
                                i.remove();
                                break;
                            }
                        }
                        viewModel.getBooks().postValue(newBooks);
                    }
                }).show();
    }

    /**
     * The arguments may carry ARG_TITLE, which onActivityCreated passes to the view model.
     */
    public static BookshelfFragment newInstance(Bundle args) {
        BookshelfFragment f = new BookshelfFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Falls back to the default shelf title when the view model has none.
     */
    private void updateTitle() {
        String title = viewModel.getTitle();
        if (title == null) {
            title = getString(R.string.my_bookshelf);
        }
        toolbar.setTitle(title);
    }

    /**
     * Called only after storage permission is confirmed; every later change to the list redraws
     * the adapter, and loadBooks fills it the first time.
     */
    private void observeBooks() {
        viewModel.getBooks().observe(this, new Observer<List<Book>>() {
            @Override
            public void onChanged(@Nullable List<Book> data) {
                refreshBookList();
            }
        });
        viewModel.loadBooks();
    }

    /**
     * Runs ShelfSyncTask on the shared AsyncTask thread pool; when it finishes the list is
     * reloaded only if the fragment is still added to its activity.
     */
    private void syncShelf() {
        if (loading) {
            return;
        }
        loading = true;

        ShelfSyncTask syncTask = new ShelfSyncTask(getContext(), shelfDao);
        syncTask.setListener(new ShelfSyncTask.SyncListener() {
            @Override
            public void onSyncFinished() {
                loading = false;
                if (isAdded()) {
                    viewModel.loadBooks();
                }
            }
        });
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the list from the view model instead of the observer argument; null becomes an empty
     * list, which clears the adapter.
     */
    private void refreshBookList() {
        List<Book> books = viewModel.getBooks().getValue();
        if (books == null) {
            books = new ArrayList<>();
        }
        adapter.setBooks(books);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the DAOs, download client, path request and download provider before the list is
     * observed, since item clicks and download callbacks use them. The view model is scoped to
     * this fragment, so it keeps its title and list across configuration changes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        shelfDao = new SqliteShelfDao(getContext());
        bookDao = new SqliteBookDao(getContext());
        bookFileDao = new SearchHistoryStore(getContext());
        downloadHelper = new DownloadClient();
        downloadHelper.init(getContext());
        PathHttpClient client = new PathHttpClient();
        pathRequest = new AsynPathRequest(client);
        downloadProvider = new BookDownloadProvider();
        downloadProvider.init(getContext());

        viewModel = ViewModelProviders.of(this).get(BookshelfViewModel.class);
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString(ARG_TITLE);
            viewModel.setTitle(title);
        }
        updateTitle();

        // Without the permission the list is not observed, so the adapter stays empty until
        // onRequestPermissionsResult registers the observer.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            observeBooks();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Each resume starts a shelf sync unless one is already running.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncShelf();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Edit and rename reload only on RESULT_OK; imports reload on any result; returning from
        // the reader also resets the adapter before reloading; returning from settings asks for
        // the permission again.
        if (requestCode == REQUEST_EDIT_BOOKSHELF) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.loadBooks();
            }
        } else if (requestCode == REQUEST_APP_SETTINGS) {
            requestStoragePermission();
        } else if (requestCode == REQUEST_RENAME_BOOK) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.loadBooks();
            }
        } else if (requestCode == REQUEST_IMPORT_LOCAL_BOOKS || requestCode == REQUEST_WIFI_SEND) {
            viewModel.loadBooks();
        } else if (requestCode == REQUEST_OPEN_BOOK) {
            adapter.reset();
            viewModel.loadBooks();
        }
    }

    /**
     * Releases the download provider and client and nulls them; requestPath checks for the null
     * client and returns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (downloadProvider != null) {
            downloadProvider.unbind();
            downloadProvider = null;
        }
        if (downloadHelper != null) {
            downloadHelper.release();
            downloadHelper = null;
        }
    }

    /**
     * When the system says a rationale should be shown, the request waits until the user taps OK
     * on an indefinite Snackbar; otherwise the permission dialog is requested at once.
     */
    private void requestStoragePermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(getView(), R.string.fz_permission_write_external_storage, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                        }
                    }).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * A grant loads the list; a denial that still allows a rationale asks again; otherwise, as
     * after the user chose not to be asked again, a Snackbar offers the app settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                observeBooks();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestStoragePermission();
            } else {
                Snackbar.make(getView(), R.string.fz_permission_write_external_storage, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.setting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAppSettings(REQUEST_APP_SETTINGS);
                            }
                        }).show();
            }
        }
    }

    /**
     * The intent targets this app's package details page; if it cannot be started, the exception
     * is only logged.
     */
    private void openAppSettings(int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
            // The settings screen is started for a result, so the check runs again on return.
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
