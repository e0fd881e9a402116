/*
 * Wraps a bound download service so that callers can start, pause, cancel and observe book
 * downloads. After init binds the service, onServiceConnected stores the binder and fires the
 * ready listener. Every download method then calls straight through that binder, so they may only
 * run once isReady is true, or the null binder throws. The book variants differ only in source URL
 * (pdzUrl or bookProtocol), target path, and which listener is passed as the primary or the
 * secondary callback. Subscript downloads skip the service: they run as separate tasks tracked in
 * a map keyed by id.
 */
package com.elnoren.download.book;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.util2.StringUtils3;
import app.reader.api.v1.pages.PageListDownloadListener;
import app.book.util.BookUtils;
import app.reader.download.DownloadListener;
import app.reader.download.EmptyDownloadListener;
import app.reader.download.SubscriptDownloadTask;
import app.reader.download.action.DownloadActions;
import app.reader.download.helper.BookDownloadListener;
import app.reader.download.helper.DownloadHeaders;
import app.reader.download.helper.DownloadServiceConnection;
import app.reader.download.helper.ShelfDownloadListener;
import app.notes.ShelfDao;
import app.util.UserSessionHolder;
import app.file.util.StorageDirs;

import com.elnoren.android.file.FileDirectory;
import com.elnoren.document.Book;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.service.DownloadService;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class BookDownloadProvider extends DownloadServiceConnection {

    /**
     * Called from onServiceConnected, and cleared both by unbind and by a lifecycle owner's
     * ON_DESTROY.
     */
    public OnReadyListener readyListener;
    public DownloadService.DownloadBinder binder;
    /**
     * Subscript tasks still running, keyed by caller id; entries leave on completion or error, so
     * the same id can be downloaded again afterwards.
     */
    public Map<String, SubscriptDownloadTask> tasks = new HashMap<>();

    public void downloadBook(Book book, ShelfDao shelfDao, DownloadListener callback) {
        downloadBookTo(book, shelfDao, callback, null, null, null);
    }

    @Override
    public String getServiceAction() {
        // The action is prefixed with the current user name, so a user name u binds
        // "u.SsreaderBookDownloadManager" and each user gets a separately named action.
        return UserSessionHolder.getUserName() + ".SsreaderBookDownloadManager";
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // Stored before the listener is notified, so onReady can start downloads at once; this
        // assumes the service hands back a DownloadBinder.
        binder = (DownloadService.DownloadBinder) service;
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    public void pauseDownload(String id) {
        binder.pauseDownload(id);
    }

    public boolean isDownloading(String id) {
        return binder.isDownloading(id);
    }

    public void downloadBookTo(Book book, ShelfDao shelfDao, DownloadListener callback,
                        String headerX, String headerY, String headerZ) {
        // The shelf listener is the primary listener, and the caller's callback is passed as the
        // secondary one.
        DownloadListener dl = new ShelfDownloadListener(context, book, shelfDao);
        // An explicit bookPath wins; only when it is null does the stored book file location from
        // BookUtils decide the target.
        binder.startDownload(book.ssid, book.pdzUrl,
                book.bookPath == null ?
                        BookUtils.getStoredBookFile(context, book).getAbsolutePath() : book.bookPath,
                DownloadHeaders.createHeaders(headerX, headerY, headerZ), dl, callback);

    }

    public void registerListener2(String id, DownloadListener listener) {
        binder.registerListener2(id, listener);
    }

    @Override
    public void unbind() {
        readyListener = null;
        super.unbind();
    }

    public void downloadBook(Book book) {
        // Unlike the sibling methods, any exception thrown while building the path or starting the
        // download is printed and swallowed, so the caller gets no signal.
        try {
            DownloadListener dl = new BookDownloadListener(context, book);
            // The target is <external cache>/<ssid><ext>, where bookType indexes Book.exts; for
            // example bookType 0 picks exts[0].
            binder.startDownload(book.ssid, book.pdzUrl,
                    new File(context.getExternalCacheDir(),
                            book.ssid + Book.exts[book.bookType]).getAbsolutePath(),
                    DownloadHeaders.createHeaders(null, null, null), dl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadBookWithCallback(Book book, DownloadListener callback) {
        // The caller's callback is the only listener here, so no shelf record is updated by this
        // download.
        binder.startDownload(book.ssid, book.pdzUrl,
                new File(context.getExternalCacheDir(),
                        book.ssid + Book.exts[book.bookType]).getAbsolutePath(),
                DownloadHeaders.createHeaders(null, null, null), callback, null);

    }

    public void downloadBookWithProgress(Book book, ShelfDao shelfDao) {
        DownloadListener dl = new ShelfDownloadListener(context, book, shelfDao);
        // Fetches from bookProtocol rather than pdzUrl, into the subscript zip path.
        binder.startDownload(book.ssid, book.bookProtocol, getSubscriptPath(context, book),
                DownloadHeaders.createHeaders(null, null, null), dl, null);
    }

    public void downloadBookWithProtocol(Book book, ShelfDao shelfDao, DownloadListener callback) {
        DownloadListener downloadListener;
        // A null callback falls back to the shelf listener; otherwise the callback replaces it
        // entirely, and the shelf is not updated by this call.
        if (callback == null) {
            downloadListener = new ShelfDownloadListener(context, book, shelfDao);
        } else {
            downloadListener = callback;
        }
        binder.startDownload(book.ssid, book.bookProtocol, getSubscriptPath(context, book),
                DownloadHeaders.createHeaders(null, null, null), downloadListener, null);
    }

    public void downloadPages(Book book, ArrayList<String> pageIds) {
        // Uses the same cache target as downloadBook, but the listener is given the requested page
        // ids.
        DownloadListener dl = new PageListDownloadListener(context, book, pageIds);
        binder.startDownload(book.ssid, book.pdzUrl,
                new File(context.getExternalCacheDir(),
                        book.ssid + Book.exts[book.bookType]).getAbsolutePath(),
                DownloadHeaders.createHeaders(null, null, null), dl, null);
    }

    public void downloadBookWithClient(Book book, ShelfDao shelfDao, HttpClient client,
                                       DownloadListener downloadListener) {
        DownloadListener dl = new ShelfDownloadListener(context, book, shelfDao);
        // Passes an HttpClient where other variants pass headers, selecting a different
        // startDownload overload.
        binder.startDownload(book.ssid, book.pdzUrl,
                BookUtils.getStoredBookFile(context, book).getAbsolutePath(),
                client, dl, downloadListener);

    }

    public void downloadBookWithHeaders(Book book, ShelfDao shelfDao, Header[] headers, DownloadListener downloadListener) {
        DownloadListener dl = new ShelfDownloadListener(context, book, shelfDao);
        binder.startDownload(book.ssid, book.pdzUrl,
                BookUtils.getStoredBookFile(context, book).getAbsolutePath(),
                headers, dl, downloadListener);
    }

    public void cancelDownload(String id) {
        // Null or empty ids stop here and never reach the binder.
        if (StringUtils3.isEmpty(id)) return;
        binder.cancelDownload(id);
    }

    private String getSubscriptPath(Context context, Book book) {
        // Resolves <external cache>/temp/subscript/<ssid>.zip, with createDirectory called on
        // every call.
        FileDirectory fsd = StorageDirs.externalCacheSubdirectory(context, "temp");
        FileDirectory tsd = fsd.createDirectory("subscript");
        return new File(tsd.getDirectory(), book.ssid + ".zip").getAbsolutePath();
    }

    public void registerListener(String id, DownloadListener callback) {
        binder.registerListener(id, callback);
    }

    public void downloadSubscript(final Context context, final String id, String url, String path) {
        try {
            // A second request for an id that is still running is ignored rather than starting a
            // parallel task.
            if (tasks.containsKey(id)) return;
            SubscriptDownloadTask task = new SubscriptDownloadTask(context, url, path);
            task.setListener(new EmptyDownloadListener() {
                @Override
                public void onError3(String taskId, Throwable t) {
                    // An already existing file counts as success: completion is broadcast before
                    // the entry is dropped.
                    if (t instanceof FileAlreadyExistException) {
                        onComplete(taskId);
                    }
                    tasks.remove(id);
                }

                @Override
                public void onComplete(String id0) {
                    Intent intent = new Intent(DownloadActions.ACTION_COMPLETE);
                    // Broadcasts the outer id captured from downloadSubscript, not the id argument
                    // the task reports.
                    intent.putExtra("id", id);
                    context.sendBroadcast(intent);
                    tasks.remove(id);
                }
            });
            // Registered before execution, so a repeat call while this task runs is rejected.
            tasks.put(id, task);
            task.executeOnExecutor();
        } catch (MalformedURLException e) {
            // A bad URL fails in the task constructor, so nothing is added to tasks and no
            // broadcast is sent.
            e.printStackTrace();
        }
    }

    /**
     * Binds to the download service for this screen; the binding holds the application context.
     */
    public void attach(Context context) {
        init(context);
    }

    public void open(Context context) {
        init(context);
    }

    /**
     * Binds with a listener told once the service is connected.
     */
    public void init(Context context, OnReadyListener listener) {
        // Set before binding so that it is already in place when onServiceConnected fires.
        this.readyListener = listener;
        init(context);
    }

    /**
     * True once the service is connected and downloads can start.
     */
    public boolean isReady() {
        // Needs both the superclass connection flag and the stored binder.
        return connected && binder != null;
    }

    public void detach() {
        unbind();
    }

    public void release() {
        unbind();
    }

    public void close() {
        unbind();
    }

    public void remove(String id) {
        // Same as cancelDownload, including ignoring empty ids.
        cancelDownload(id);
    }

    public void setReadyListener(LifecycleOwner owner, OnReadyListener listener) {
        // A null or already destroyed owner leaves the current listener untouched.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // Clears the listener on destroy and unregisters itself, so the listener does not outlive
        // its owner.
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner,
                                       Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    readyListener = null;
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
        // Assigned only after the observer is in place; a later unbind still clears it.
        this.readyListener = listener;
    }

    // 服务启动成功的回调
    public interface OnReadyListener {
        void onReady();
    }
}
