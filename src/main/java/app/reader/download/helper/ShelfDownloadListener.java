package app.reader.download.helper;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;

import app.notes.ShelfDao;
import app.reader.download.DownloadListener;
import app.reader.download.action.DownloadActions;
import app.reader.download.sync.BookSyncManager;

/**
 * Keeps the shelf row of a book in step with its download: marks it completed when the file is
 * in, and broadcasts ACTION_DOWNLOAD_STATE with the book's ssid on every change so shelf views
 * redraw its progress. Over mobile data the download waits unless the user allowed it there.
 */
public class ShelfDownloadListener implements DownloadListener {

    public Context context;
    public Book book;
    public ShelfDao shelfDao;

    public ShelfDownloadListener(Context context, Book book, ShelfDao shelfDao) {
        this.context = context.getApplicationContext();
        this.book = book;
        this.shelfDao = shelfDao;
    }

    @Override
    public void onComplete(String task) {
        book.completed = Book.BOOK_FINISHED;
        book.downloadTime = System.currentTimeMillis();
        shelfDao.updateCompletedFlag(book.ssid, book.downloadTime);
        sendState();
    }

    @Override
    public void onQueued(String task) {
        sendState();
    }

    @Override
    public void onProgress(String task, long totalLength, long completedLength, long bandWidth) {
        sendState();
    }

    @Override
    public boolean onCheck(String task, Context context, long partialOffset, long partialContentLen) {
        return !BookSyncManager.getInstance().canDownload(context, book.ssid);
    }

    @Override
    public void onError3(String task, Throwable e) {
        sendState();
    }

    @Override
    public void onStart2() {
        sendState();
    }

    @Override
    public void onPause2(String url) {
        sendState();
    }

    @Override
    public void onCancel(String url) {
        sendState();
    }

    private void sendState() {
        Intent intent = new Intent(DownloadActions.ACTION_DOWNLOAD_STATE);
        intent.putExtra("id", book.ssid);
        context.sendBroadcast(intent);
    }
}
