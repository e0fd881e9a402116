package com.elnoren.reader.db;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * Reading position of one book for one user: the page reached, the page count, and the mark
 * (the JSON of the bookmark that the epub reader stores).
 */
@Entity(primaryKeys = {"userId", "bookId"})
public class ReadingRecord {
    @NonNull
    public String userId = "";
    @NonNull
    public String bookId = "";
    public int pageNumber;
    public int pageCount;
    public String mark;

    public ReadingRecord(@NonNull String userId, @NonNull String bookId, int pageNumber, int pageCount, String mark) {
        this.userId = userId;
        this.bookId = bookId;
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
        this.mark = mark;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    @NonNull
    public String getBookId() {
        return bookId;
    }

    public void setBookId(@NonNull String bookId) {
        this.bookId = bookId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
