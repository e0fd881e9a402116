/*
 * Adds a book to the shelf, downloads it and shows the related shelf dialogs, all through static
 * helpers. A book already marked completed on the shelf gets a "read now" dialog instead.
 * Otherwise addBookToShelf binds a BookDownloadProvider to the activity's lifecycle. A background
 * task then stores the book record and shelf entry and queues a sync entry. AddBookCallback then
 * shows the "added" dialog and starts the download, either at once or after a BookUrlProvider
 * emits a URL. The download step keeps rechecking on the main looper until the provider's service
 * is ready.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.document.BookWeb;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;

import app.book.BookUrlProvider;
import app.book.ShelfSync;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.book.util.BookPathUtils;
import app.book.util.BookUtils;
import app.notes.BookDao;
import app.notes.ShelfDao;
import app.util2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookshelfHelper {

    /**
     * Used by AddBookCallback and AddBookObserver to start the download; it starts the readiness
     * polling with a retry count of 0.
     */
    public static void startBookDownload(Activity attachActivity, ShelfDao shelfDao, BookDownloadProvider provider,
                                         Book book) {
        downloadBookAndCover(attachActivity, shelfDao, provider, book);
    }

    /**
     * Waits, without blocking the calling thread, up to 5 seconds (five retries 1000 ms apart) until
     * the download service is ready, then gives up without downloading.
     */
    public static void downloadBookAndCover(Activity attachActivity, ShelfDao shelfDao, BookDownloadProvider provider,
                                            Book book) {
        downloadBookAndCover(attachActivity, shelfDao, provider, book, 0);
    }

    /**
     * The Handler is built on the main looper, so every recheck runs on the main thread whatever
     * thread made the first call. Trace: retry 0 through 4 each post one recheck 1000 ms later. At
     * retry 5 the first guard fails, so the code falls through to the readiness test, which
     * downloads only if the provider became ready.
     */
    private static void downloadBookAndCover(final Activity attachActivity, final ShelfDao shelfDao,
                                             final BookDownloadProvider provider, final Book book, final int retry) {
        if (!provider.isReady() && retry < 5) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadBookAndCover(attachActivity, shelfDao, provider, book, retry + 1);
                }
            }, 1000L);
            return;
        }
        // The activity may have finished during the delayed rechecks; in that case nothing is
        // downloaded.
        if (provider.isReady() && !attachActivity.isFinishing()) {
            provider.downloadBook(book, shelfDao, null);
            // The cover is fetched only when its file is missing and the book has a cover value,
            // so adding a book again does not fetch the cover again.
            File file = BookPathUtils.getBookCoverFile(attachActivity, book);
            if (!file.exists() && !StringUtils3.isEmpty(book.cover)) {// 没有下载封面
                provider.downloadSubscript(attachActivity, book.ssid, book.cover, file.getAbsolutePath());
            }
        }
    }

    /**
     * Builds one BookSync entry (source 14, operate 1) for the current account, keyed by the
     * book's ssid and carrying its extras. The account manager must have a current account,
     * because its uid is read without a check.
     */
    public static void uploadBookSync(Context mContext, Book book) {
        BookSync bookSync = new BookSync();
        bookSync.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        bookSync.setSource(14);
        bookSync.setOperate(1);
        bookSync.setKey(book.ssid);
        bookSync.setContent(book.extras);
        List<BookSync> bookSyncList = new ArrayList<>();
        bookSyncList.add(bookSync);
        // The entry is saved before the sync thread starts, so that thread's sync call can find
        // it.
        ShelfSync.getInstance().saveBookSyncs(mContext, bookSyncList);
        // The thread keeps only the application context, so it holds no reference to a short-lived
        // activity or service context.
        final Context appContext = mContext.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShelfSync.getInstance().sync(appContext);
            }
        }).start();
    }

    public static void syncBook(Context context, Book book) {
        uploadBookSync(context, book);// 上传同步信息
    }

    /**
     * The order is: completed check, provider bind, then storage on the background executor, and
     * only after that the callback that shows the dialog and downloads.
     */
    public static void addBookToShelf(AppCompatActivity activity, Book book, BookUrlProvider urlProvider) {
        final BookDao bookDao = new SqliteBookDao(activity);
        final ShelfDao shelfDao = new SqliteShelfDao(activity);
        // 图书已经在书架，则打开
        if (openIfCompleted(activity, book.ssid)) return;
        // 下载图书
        final BookDownloadProvider provider = new BookDownloadProvider();
        provider.attach(activity);
        // The observer unbinds the download service when the activity is destroyed. It removes
        // itself first so the activity's lifecycle keeps no reference to it.
        activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // activity 销毁时移除观察者并解绑下载服务
                if (event == Lifecycle.Event.ON_DESTROY) {
                    activity.getLifecycle().removeObserver(this);
                    provider.unbind();
                }
            }
        });
        final Context appContext = activity.getApplicationContext();
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // The stored file path is set on the book before the insert, so the saved record
                // and shelf entry carry it.
                book.setBookPath(((BookUtils) null).getStoredBookFile(appContext, book).getAbsolutePath());
                // 保存书籍信息
                if (!bookDao.exist(book.ssid)) {
                    bookDao.insertIfNotExist(book);
                    // 保存到书架
                    if (!shelfDao.isExist(book.ssid))
                        shelfDao.insertShelfAddBook(book);
                    // 上传同步信息
                    syncBook(appContext, book);
                }
                return null;
            }
        }).execute(activity, new AddBookCallback(activity, urlProvider, book, shelfDao, provider));
    }

    /**
     * Carries everything the main-thread step needs once the background storage task finishes.
     */
    public static final class AddBookCallback implements TaskCallback<Void> {
        public final AppCompatActivity activity;
        public final BookUrlProvider urlProvider;
        public final Book book;
        public final ShelfDao shelfDao;
        public final BookDownloadProvider provider;

        public AddBookCallback(AppCompatActivity activity, BookUrlProvider urlProvider, Book book, ShelfDao shelfDao, BookDownloadProvider provider) {
            this.activity = activity;
            this.urlProvider = urlProvider;
            this.book = book;
            this.shelfDao = shelfDao;
            this.provider = provider;
        }

        @Override
        public void onComplete(Void aVoid) {
            showAlreadyAddedToShelf(activity);
            // With a URL provider, the download waits until a URL is emitted. observeForever is
            // not tied to the activity's lifecycle, so AddBookObserver checks the activity itself.
            // Without a provider, the book downloads with the URLs it already has.
            if (urlProvider != null) {
                urlProvider.getBookUrl(book).observeForever(new AddBookObserver(AddBookCallback.this));
            } else {
                startBookDownload(activity, shelfDao, provider, book);
            }
        }

        @Override
        public void onError(Throwable t) {

        }

        /**
         * On each non-empty URL, and only while the activity is alive, it writes that URL into
         * both the protocol and PDZ fields and starts a download. The observer is never removed
         * here, so each later emission starts another download.
         */
        public static class AddBookObserver implements Observer<String> {
            public final AddBookCallback callback;

            public AddBookObserver(AddBookCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onChanged(@Nullable String url) {
                if (callback.activity != null && !callback.activity.isFinishing() && !StringUtils2.isEmpty(url)) {
                    callback.book.setBookProtocol(url);
                    callback.book.setPdzUrl(url);
                    startBookDownload(callback.activity, callback.shelfDao, callback.provider, callback.book);
                }
            }
        }
    }

    public static void showAlreadyAddedToShelf(Activity activity) {
        // 显示已经加入到书架的提示信息
        showShelfDialog(activity, activity.getString(R.string.already_add_to_bookshelf));
    }

    /**
     * The OK button leads to the BookShelf screen; the cancel button only closes the dialog.
     */
    public static void showShelfDialog(final Activity activity, String message) {
        new CustomerDialog(activity).setMessage(message)
                .setOkButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBookshelf(activity);
                    }
                })
                .setCancelButton(R.string.i_know, null)
                .show();
    }

    public static void handleBookWeb(AppCompatActivity activity, BookWeb bookWeb) {

    }

    public static void openBookshelf(Activity activity) {
        Intent intent = new Intent(activity, BookShelf.class);
        activity.startActivity(intent);
    }

    /**
     * A shelf book counts as done only when completed equals 1. A book missing from the shelf or
     * not finished returns false and shows nothing.
     */
    public static boolean openIfCompleted(Activity activity, String bookId) {
        SqliteShelfDao dao = new SqliteShelfDao(activity);
        Book book = dao.get(bookId, SqliteShelfDao.BOOK_INFO_MAPPER);
        if (book != null && book.completed == 1) {
            showDownloadCompleteDialog(activity, book);
            return true;
        }
        return false;
    }

    public static void showDownloadCompleteDialog(final Activity activity, final Book book) {
        String message = activity.getString(R.string.download_book_complete_message);
        // The message resource is a format string; the book title without its extension fills its
        // placeholder.
        message = String.format(message, book.getTitleWithoutExt());
        new CustomerDialog(activity).setMessage(message)
                .setCancelButton(R.string.i_know_download_book, null)
                .setOkButton(R.string.read_immediately, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBook(activity, book);
                    }
                })
                .show();
    }

    /**
     * If no open intent can be built from storage, nothing happens.
     */
    public static void openBook(Context context, Book book) {
        Intent intent = BookUtils.createOpenIntentFromStorage(true, context, book);
        if (intent != null) {
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK; activity contexts keep the current task.
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static Book getShelfBook(Context context, String bookId) {
        SqliteShelfDao dao = new SqliteShelfDao(context);
        return dao.get(bookId, SqliteShelfDao.BOOK_INFO_MAPPER);
    }

    /**
     * An id that StringUtils2.isEmpty accepts is reported as added without querying the database.
     * Any other id is added only if the book table holds it.
     */
    public static boolean isBookAdded(Context context, String bookId) {
        boolean addedToShelf;
        SqliteBookDao bookDao = new SqliteBookDao(context);
        if (!StringUtils2.isEmpty(bookId)) {
            addedToShelf = bookDao.exist(bookId);
        } else {
            addedToShelf = true;
        }
        return addedToShelf;
    }
}
