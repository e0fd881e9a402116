/*
 * Downloads a Book passed in the launching intent, opens it once the download completes, then
 * finishes. startDownload creates a BookDownloadProvider; if it is ready the book is downloaded at
 * once, otherwise the book waits in pendingBooks until readyListener starts it. DownloadTask2 is
 * the download callback and finishes the activity on pause or completion, opening the file first
 * on completion. Back cancels the download, and onDestroy pauses it and releases the provider.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.book.util.BookUtils;
import app.base.lifecycle.BaseActivity;
import app.launch.BookDownloadCallback;
import app.util2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BookResourceDownloadActivity extends BaseActivity implements CToolbar.OnActionClickListener {

    /**
     * Created once and reused; pause and cancel read the book's ssid from it, so both do nothing
     * before a download has started.
     */
    public DownloadTask2 downloadTask;
    public BookDownloadProvider downloadProvider;

    public CToolbar toolbar;
    public NBSTraceUnit traceUnit;

    /**
     * Holds at most one book, because startDownload clears it before adding and onReady takes only
     * the first entry.
     */
    public List<Book> pendingBooks = new ArrayList<Book>();
    public final BookDownloadProvider.OnReadyListener readyListener = new BookDownloadProvider.OnReadyListener() {
        @Override
        public void onReady() {
            // Start the book queued while the provider was not ready yet
            if (pendingBooks != null && !pendingBooks.isEmpty()) {
                Book last = pendingBooks.remove(0);
                // An existing task is kept, so the task's book is the one given when it was first
                // created.
                if (downloadTask == null) {
                    downloadTask = new DownloadTask2(last);
                }
                downloadProvider.downloadBookWithCallback(last, downloadTask);
            }
        }
    };

    /**
     * Throwable is caught so teardown in onDestroy continues even if the provider fails.
     */
    private void pauseDownload() {
        try {
            if (downloadProvider != null && downloadTask != null) {
                String ssid = String.valueOf(downloadTask.book.ssid);
                downloadProvider.pauseDownload(ssid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity finishes whether or not the cancel succeeded.
     */
    private void cancelDownload() {
        try {
            if (downloadProvider != null && downloadTask != null) {
                String ssid = String.valueOf(downloadTask.book.ssid);
                downloadProvider.cancelDownload(ssid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        this.finish();
    }

    @Override
    public void onBackPressed() {
        cancelDownload();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BookResourceDownloadActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cxbook_resource_download);

        Book book = (Book) getIntent().getSerializableExtra("book");
        // Without a book there is nothing to download; the create-end hook is still called to
        // close the trace opened above.
        if (book == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initToolbar(book);
        startDownload(book);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initToolbar(Book book) {
        findViewById(R.id.view_loading);
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(this);
        toolbar.setTitle(book.getTitle());
    }

    private void startDownload(Book book) {
        // init registers readyListener before attach and the isReady check, so a provider that
        // becomes ready later can start the queued book.
        downloadProvider = new BookDownloadProvider();
        downloadProvider.init(this, readyListener);
        downloadProvider.attach(this);

        if (downloadProvider.isReady()) {
            if (downloadTask == null) {
                downloadTask = new DownloadTask2(book);
            }
            downloadProvider.downloadBookWithCallback(book, downloadTask);
        } else {
            pendingBooks.clear();
            pendingBooks.add(book);
        }
    }

    @Override
    public void onActionClick(CToolbar toolbar, View view) {
        if (view == toolbar.getLeftAction()) {
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        pauseDownload();
        if (downloadProvider != null) {
            downloadProvider.release();
        }
        super.onDestroy();
    }

    /**
     * An inner class so its callbacks can finish the enclosing activity.
     */
    public class DownloadTask2 extends BookDownloadCallback {

        public DownloadTask2(Book book) {
            super(book);
        }

        @Override
        public void onPause2(String ssid) {
            super.onPause2(ssid);
            BookResourceDownloadActivity.this.finish();
        }

        @Override
        public void onComplete(String ssid) {
            super.onComplete(ssid);
            try {
                // The file is expected in the external cache directory, named by ssid plus the
                // extension Book.exts gives for the bookType index.
                File filePath = new File(BookResourceDownloadActivity.this.getExternalCacheDir(),
                        book.ssid + Book.exts[book.bookType]);
                // An open failure is only logged; the activity finishes in either case.
                openBook(BookResourceDownloadActivity.this, book, filePath);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            BookResourceDownloadActivity.this.finish();
        }
    }

    public static void openBook(Activity activity, Book book, File file) {
        // Types 6 to 11 inclusive go to BookUtils.openFile with the MIME type for that type and
        // are skipped when it has none; every other type goes to CReader through a CBook and is
        // skipped when createCBook returns null. For example, type 8 takes the MIME path and type
        // 5 the reader path.
        if (book.bookType >= 6 && book.bookType <= 11) {
            String mimeType = BookUtils.getMimeType(book.bookType);
            if (!StringUtils3.isEmpty(mimeType)) {
                BookUtils.openFile(activity, file, mimeType);
            }
        } else {
            CBook cBook = BookUtils.createCBook(activity, book, file);
            if (cBook != null) {
                CReader.openBook(activity, cBook);
            }
        }
    }

    /**
     * The book travels as a Serializable extra, matching the getSerializableExtra read in
     * onCreate.
     */
    public static void launch(Context context, Book b) {
        Intent intent = new Intent(context, BookResourceDownloadActivity.class);
        intent.putExtra("book", b);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookResourceDownloadActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookResourceDownloadActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookResourceDownloadActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BookResourceDownloadActivity.class.getName());
        super.onStop();
    }
}
