package com.elnoren.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import d.g.reader.ReaderRepository;

/**
 * Loads the reading records of shelf books from the reader database one after another, off the
 * main thread, and hands each to its callback on the main thread.
 */
public class ReadingRecordLoader {

    public Context context;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler handler = new Handler(Looper.getMainLooper());

    public ReadingRecordLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Looks up the record the reader saved for the user and the book's id.
     */
    public void loadReadingRecord(final String userId, final CBook book, final ReadingRecordLoaderCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ReadingRecord record = null;
                try {
                    record = ReaderRepository.getInstance(context).getReadingRecord(userId, book.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ReadingRecord result = record;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(book.getId(), book, result);
                    }
                });
            }
        });
    }
}
