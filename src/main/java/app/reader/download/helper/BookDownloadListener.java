package app.reader.download.helper;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;

import app.reader.download.EmptyDownloadListener;
import app.reader.download.action.DownloadActions;

/**
 * Follows the download of a book file that is not on the shelf: broadcasts
 * ACTION_DOWNLOAD_STATE with the ssid while it runs and ACTION_COMPLETE once the file is in.
 */
public class BookDownloadListener extends EmptyDownloadListener {

    public Context context;
    public Book book;

    public BookDownloadListener(Context context, Book book) {
        this.context = context.getApplicationContext();
        this.book = book;
    }

    @Override
    public void onProgress(String task, long totalLength, long completedLength, long bandWidth) {
        send(DownloadActions.ACTION_DOWNLOAD_STATE);
    }

    @Override
    public void onError3(String task, Throwable e) {
        send(DownloadActions.ACTION_DOWNLOAD_STATE);
    }

    @Override
    public void onComplete(String task) {
        book.completed = Book.BOOK_FINISHED;
        send(DownloadActions.ACTION_COMPLETE);
    }

    private void send(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("id", book.ssid);
        context.sendBroadcast(intent);
    }
}
