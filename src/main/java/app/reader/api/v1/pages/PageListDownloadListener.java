package app.reader.api.v1.pages;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;

import java.util.ArrayList;

import app.reader.download.EmptyDownloadListener;
import app.reader.download.action.DownloadActions;

/**
 * Follows the download of a book fetched for some of its pages: once the file is in, broadcasts
 * ACTION_COMPLETE with the ssid and the ids of the pages asked for, so the reader can show them.
 */
public class PageListDownloadListener extends EmptyDownloadListener {

    public Context context;
    public Book book;
    public ArrayList<String> pageIds;

    public PageListDownloadListener(Context context, Book book, ArrayList<String> pageIds) {
        this.context = context.getApplicationContext();
        this.book = book;
        this.pageIds = pageIds;
    }

    @Override
    public void onComplete(String task) {
        Intent intent = new Intent(DownloadActions.ACTION_COMPLETE);
        intent.putExtra("id", book.ssid);
        intent.putStringArrayListExtra("pageIds", pageIds);
        context.sendBroadcast(intent);
    }
}
