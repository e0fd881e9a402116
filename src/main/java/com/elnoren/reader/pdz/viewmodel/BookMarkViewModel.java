package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.reader.core.model.BookContext;
import app.common.reader.core.model.BookMark;

/**
 * The bookmarks and the read record (where reading stopped) of the open pdz book, kept per book
 * as JSON in the reader's preferences.
 */
public class BookMarkViewModel extends AndroidViewModel {

    public static final String PREFS_NAME = "pdz_book_marks";
    public static final String KEY_MARKS = "marks_";
    public static final String KEY_RECORD = "record_";

    private final BookContext bookContext;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final List<BookMark> bookMarks = new ArrayList<>();
    private final MutableLiveData<List<BookMark>> bookMarksData = new MutableLiveData<>();

    public BookMarkViewModel(@NonNull Application application, BookContext bookContext) {
        super(application);
        this.bookContext = bookContext;
        this.prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public LiveData<List<BookMark>> getBookMarksData() {
        return bookMarksData;
    }

    public List<BookMark> getBookMarks() {
        return bookMarks;
    }

    public void loadBookMarks() {
        bookMarks.clear();
        String json = prefs.getString(KEY_MARKS + bookContext.getBookId(), null);
        if (json != null) {
            List<BookMark> stored = gson.fromJson(json, new TypeToken<List<BookMark>>() {
            }.getType());
            if (stored != null) {
                bookMarks.addAll(stored);
            }
        }
        bookMarksData.setValue(bookMarks);
    }

    /**
     * The position of the bookmark on the same page of the same book, -1 for none.
     */
    public int findBookMark(BookMark record) {
        for (int i = 0; i < bookMarks.size(); i++) {
            if (bookMarks.get(i).isSamePage(record)) {
                return i;
            }
        }
        return -1;
    }

    public void addBookMark(BookMark record) {
        bookMarks.add(record);
        saveBookMarks();
    }

    public void removeBookMark(int position) {
        if (position >= 0 && position < bookMarks.size()) {
            bookMarks.remove(position);
            saveBookMarks();
        }
    }

    private void saveBookMarks() {
        prefs.edit().putString(KEY_MARKS + bookContext.getBookId(), gson.toJson(bookMarks)).apply();
        bookMarksData.setValue(bookMarks);
    }

    /**
     * Where reading of the book stopped last time; a record of page 0 when it was never read.
     */
    public BookMark getReadRecord() {
        String json = prefs.getString(KEY_RECORD + bookContext.getBookId(), null);
        BookMark record = json == null ? null : gson.fromJson(json, BookMark.class);
        if (record == null) {
            record = new BookMark();
            record.bookId = bookContext.getBookId();
        }
        return record;
    }

    public void saveReadRecord(BookMark record) {
        prefs.edit().putString(KEY_RECORD + bookContext.getBookId(), gson.toJson(record)).apply();
    }
}
