package app.core.reader.record;

import android.content.Context;

import reader.bookmark.BookmarkDao;

/**
 * The reader's records of a book, kept by ssid in its bookMark table: the saved reading position
 * and the page and named bookmarks.
 */
public class BookRecordManager {

    private static BookRecordManager instance;

    private final BookmarkDao bookmarkDao;

    private BookRecordManager() {
        bookmarkDao = new BookmarkDao();
    }

    /**
     * The bookMark table is reached through the reader, so the context is not kept.
     */
    public static synchronized BookRecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new BookRecordManager();
        }
        return instance;
    }

    /**
     * Removes every record the reader keeps for the book; true when any row was deleted.
     */
    public boolean remove(String ssid) {
        return bookmarkDao.deleteAllMarks(ssid);
    }
}
