/*
 * Tracks the download of one shelf book and mirrors its progress into the shelf list. The download
 * engine calls these callbacks, and each one except onComplete posts to the handler a runnable
 * that updates state, error or the byte counts in fileInfo and then asks the current view holder
 * to redraw its progress. onComplete marks the book completed in memory and in the shelf table on
 * the calling thread. For books whose source is 14 and whose file has an epub extension, it then
 * starts a background thread that caches the cover and metadata and posts a row refresh. The
 * holder is set from outside with setHolder and is used only while it still shows this book.
 */
package com.elnoren.bookshelf;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.elnoren.android.os.MainHandler;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.router.reader.bean.BookFormat;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util2.Logger2;
import app.book.BookDirectories;
import app.book.BookShelfAdapter2;
import app.util2.BitmapUtils;
import app.notes.BookDao;
import app.notes.ShelfDao;
import app.reader.download.DownloadListener;
import app.book.util.BookUtils;
import reader.pages.EpubOpener;
import app.file.util.FileTypes;

import java.io.File;
import java.util.Objects;

/**
 * Download callbacks for one shelf book. Every callback except onComplete posts its state change
 * to the main handler, so state, error and the view holder are only touched on the main thread
 * there.
 */
@NBSInstrumented
public class BookDownloadListener implements DownloadListener {
    public static final String TAG = "BookDownloadListener";
    /**
     * state always holds one of these four values; except in onComplete, it is written only inside
     * runnables posted to the handler.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_ERROR = 3;
    /**
     * onCheck and onProgress overwrite its existing and total lengths; when it is null, those
     * updates are skipped.
     */
    public DownloadFileInfo fileInfo;
    public Book book;
    public int state = STATE_IDLE;
    public Throwable error;
    /**
     * May point at a recycled holder that now shows another book, so code reads it through
     * getCurrentHolder; it is set to null on ON_DESTROY.
     */
    public BookShelfAdapter2.BookViewHolder holder;
    public BookDao bookDao;
    public ShelfDao shelfDao;
    public Handler handler;
    public Context context;

    public DownloadFileInfo getFileInfo() {
        return fileInfo;
    }

    public BookDownloadListener(Context context, LifecycleOwner lifecycleOwner) {
        // Keeps the application context, and builds the DAOs from it, rather than keeping the
        // context that was passed in.
        this.context = context.getApplicationContext();
        this.shelfDao = new SqliteShelfDao(context.getApplicationContext());
        this.bookDao = new SqliteBookDao(context.getApplicationContext());
        lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
                // On destroy the observer removes itself and drops the holder, so runnables posted
                // after that find no holder and change only the fields.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycleOwner.getLifecycle().removeObserver(this);
                    BookDownloadListener.this.holder = null;
                }
            }
        });
        this.handler = new MainHandler(lifecycleOwner);
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setFileInfo(DownloadFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public Throwable getError() {
        return error;
    }


    @Nullable
    public BookShelfAdapter2.BookViewHolder getCurrentHolder() {
        // Returns the holder only while its book has the same ssid as this listener's book; for
        // example, a holder recycled to show another ssid gives null, so progress is never drawn
        // on the wrong row.
        return holder != null && Objects.equals(holder.book.getSsid(), this.book.getSsid()) ? holder : null;
    }


    public void onStart(String s) {
        handler.post(() -> {
            Logger2.debug(TAG, "onStart id: " + s);
            state = STATE_DOWNLOADING;
            // Clears any earlier failure, so a restarted download no longer reports the old error
            // through getError.
            error = null;
            notifyProgress();
        });
    }

    @Override
    public void onCancel(String s) {
        handler.post(() -> {
            Logger2.debug(TAG, "onCancel id: " + s);
            state = STATE_IDLE;
            notifyProgress();
        });
    }

    @Override
    public boolean onCheck(String s, Context context, long l, long l1) {
        handler.post(() -> {
            Logger2.debug(TAG, "onTotalLength id: " + s + " totalLength: " + l1 + " existLength: " + l);
            if (fileInfo != null) {
                fileInfo.setExistLen(l);
                fileInfo.setTotalLen(l1);
                notifyProgress();
            }
        });
        // This value is returned at once, before the posted runnable has run.
        return false;
    }

    public void onError(String s, Throwable throwable) {
        handler.post(() -> {
            Logger2.debug(TAG, "onError id: " + s + " error: " + (throwable != null ? throwable.getMessage() : ""));
            state = STATE_ERROR;
            this.error = throwable;
            notifyProgress();
        });
    }

    @Override
    public void onProgress(String s, long l, long l1, long l2) {
        handler.post(() -> {
            if (fileInfo != null) {
                fileInfo.setExistLen(l);
                fileInfo.setTotalLen(l1);
                notifyProgress();
            }
        });
    }

    @Override
    public void onQueued(String s) {
        handler.post(() -> {
            Logger2.debug(TAG, "onPending id: " + s);
            state = STATE_PENDING;
            notifyProgress();
        });
    }

    @Override
    public void onComplete(String s) {
        // Runs on the caller's thread: state, the book and the shelf table are written directly
        // here, not through the handler.
        Logger2.debug(TAG, "onCompleted id: " + s);
        state = STATE_IDLE;
        book.setCompleted(1);
        // A positive downloadTime selects the overload that also stores the time; zero or negative
        // stores only the flag.
        if (book.downloadTime > 0) {
            shelfDao.updateCompletedFlag(book.ssid, book.downloadTime);
        } else {
            shelfDao.updateCompletedFlag(book.ssid);
        }
        if (book.getBook_source() == 14) {
            File doc = BookUtils.getBookFile(BookDirectories.getBookDirectory(context).getDirectory(), book);
            BookFormat format = null;
            // format stays null when the file is missing or its extension is unknown, and that
            // skips epub caching.
            if (doc != null && doc.exists()) {
                String flag = FileTypes.getExtension(doc);
                format = BookFormat.get(flag);
            }
            if (format != null && format.isEpub()) {
                new Thread(() -> {
                    // Locking on the class object serializes epub caching across all listeners, so
                    // only one epub is parsed at a time.
                    synchronized (BookDownloadListener.class) {
                        if (cacheEpubInfo(context, book, doc)) {
                            // refreshItem touches the adapter, so it is posted back to the
                            // handler, and only when caching returned true.
                            handler.post(() -> refreshItem());
                        }
                    }
                }).start();
            }
        }
        handler.post(() -> {
            BookShelfAdapter2.BookViewHolder holder2 = getCurrentHolder();
            if (holder2 != null) {
                // The holder's book may be a different Book instance with the same ssid, so its
                // completion flag is set as well before the redraw.
                holder2.book.setCompleted(1);
            }
            notifyProgress();
        });
    }

    public void onFinish() {
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onError3(String s, Throwable throwable) {
        onError(s, throwable);
    }

    @Override
    public void onPause2(String s) {
        // A pause is handled like a cancel, which puts state back to idle.
        onCancel(s);
    }

    private void notifyProgress() {
        // Called only from runnables posted to the handler, so the holder is touched only on the
        // handler's thread.
        BookShelfAdapter2.BookViewHolder holder = getCurrentHolder();
        if (holder != null) {
            holder.refreshProgress();
        }
    }

    private void refreshItem() {
        // Unlike notifyProgress, this rebinds the whole row through the adapter, so a newly cached
        // cover and author appear.
        BookShelfAdapter2.BookViewHolder holder = getCurrentHolder();
        if (holder != null && holder.parent != null) {
            holder.parent.notifyItemChanged(holder.getAdapterPosition());
        }
    }

    // 读取 epub 的封面和作者、出版社信息并缓存
    private boolean cacheEpubInfo(Context context, Book book, File epubFile) {
        // Returns false when the epub cannot be opened or has neither a title nor cover bytes;
        // otherwise it returns true, even if saving the cover failed.
        EpubInfo epubInfo = EpubOpener.openEpub(context, epubFile, book.getSsid());
        if (epubInfo != null) {
            boolean noInfo = false;
            // For example, a null title with a zero-length coverData counts as no information; a
            // title with no cover does not.
            if (epubInfo.title == null && (epubInfo.coverData == null || epubInfo.coverData.length == 0)) {
                noInfo = true;
            }
            if (noInfo) {
                return false;
            }
            Logger2.debug(TAG, "epubInfo: \n" + epubInfo.toString());
            try {
                File coverFile = new File(BookUtils.getBookFileInStorage(context, book), "Cover.jpg");
                // An existing Cover.jpg is never overwritten, and nothing is written when the
                // cover bytes do not decode to a bitmap.
                if (!coverFile.exists()) {
                    Bitmap bmp = null;
                    if (epubInfo.coverData != null && epubInfo.coverData.length != 0) {
                        bmp = NBSBitmapFactoryInstrumentation.decodeByteArray(epubInfo.coverData, 0, epubInfo.coverData.length);
                    }
                    if (bmp != null) {
                        BitmapUtils.saveBitmap(BookUtils.getBookFileInStorage(context, book), "Cover.jpg", bmp);
                        bmp.recycle();
                    }
                }
            } catch (Exception ex) {
                // A failure while decoding or saving the cover is swallowed, so the author and
                // publisher are still updated below.
                ex.printStackTrace();
            }
            //更新到中数据库
            Book dest = bookDao.getBook(book.getSsid());
            if (dest != null) {
                boolean update = false;
                if (dest.getAuthor() == null) {
                    dest.setAuthor(epubInfo.creator);
                    book.setAuthor(epubInfo.creator);
                    update = true;
                }
                if (dest.getPublisher() == null) {
                    dest.setPublisher(epubInfo.publisher);
                    book.setPublisher(epubInfo.publisher);
                    update = true;
                }
                if (update) {
                    bookDao.update(dest);
                }
            }
            return true;
        }
        return false;
    }

    public void setHolder(BookShelfAdapter2.BookViewHolder holder) {
        this.holder = holder;
    }

    public int getState() {
        return state;
    }
}
