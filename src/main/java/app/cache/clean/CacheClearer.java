/*
 * Removes one shelf book when asked for its size. getSize cancels the book's download task and
 * then takes one of two routes by source: it hands the book to AccountManager2, or it deletes the
 * book's files on disk. It then clears the book's shelf, search-history and reading-record
 * entries, saves a sync record and notifies the listener. Only the file-deleting route yields a
 * non-zero size. deleteBookFiles and deleteRecursively count bytes only for files whose delete
 * succeeded.
 */
package app.cache.clean;

import android.content.Context;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;

import app.book.AccountManager2;
import app.book.BookDirectories;
import app.book.ShelfSync;
import app.book.data.SearchHistoryStore;
import app.notes.BookDao;
import app.notes.SearchHistoryDao;
import app.notes.ShelfDao;
import app.reader.download.DownloadManager;
import app.core.reader.record.BookRecordManager;
import app.cache.ui.ActionCallback;
import app.cache.ui.SizeProvider;
import app.base2.util.StringUtils2;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class CacheClearer implements SizeProvider {

    public Context context;
    public Book book;

    public BookDao bookDao;
    public SearchHistoryDao bookRecord;
    public ShelfDao shelfDao;

    public ActionCallback clearListener;


    /**
     * The DAOs are built from the passed context while the stored context is the application one;
     * the book is kept by reference, and getSize later changes its completed field.
     */
    public CacheClearer(Context context, Book book) {
        this.context = context.getApplicationContext();
        this.book = book;
        this.bookDao = new SqliteBookDao(context);
        this.shelfDao = new SqliteShelfDao(context);
        this.bookRecord = new SearchHistoryStore(context);
    }

    @Override
    public long getSize() {
        Book book = this.book;
        DownloadManager.removeTask(book.getSsid());
        long size = 0;
        // Sources 13 and 12 reload the stored book row and pass it to AccountManager2; if no row
        // exists nothing is removed there, but the shelf cleanup below still runs. Every other
        // source deletes files and is the only path returning a non-zero size.
        if (book.book_source == 13) {
            Book result = bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
            if (result != null) {
                AccountManager2.getInstance().removeBook(context, result);
            }
        } else if (book.book_source == 12) {
            Book result = bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
            if (result != null) {
                AccountManager2.getInstance().removeWebBook(context, result);
            }
        } else {
            // The completed flag is set to 2 both in the shelf table and on the in-memory book
            // before its files are removed.
            shelfDao.updateCompletedFlag(book.getSsid(), 2);
            book.completed = 2;
            size = deleteBookFiles(book);
        }

        // These removals run for every source, whichever branch ran above.
        shelfDao.delete(book.ssid);
        bookRecord.delete(book.ssid);
        BookRecordManager.getInstance(context).remove(book.ssid);

        // One BookSync with operate 0, built from the current user name, book key and source, is
        // saved through ShelfSync.
        List<BookSync> syncs = new ArrayList<>();
        syncs.add(CacheFileFactory.toBookSync(context, book));
        ShelfSync.getInstance().saveBookSyncs(context, syncs);

        // The listener runs on the calling thread after all cleanup, once per getSize call; with
        // AsyncClearer this starts a background sync.
        if (clearListener != null) clearListener.onComplete();

        return size;
    }


    /**
     * If neither the per-book directory nor the book path exists, this returns 0 without touching
     * anything. Otherwise the book file is deleted first, then the directory, and the two byte
     * counts are summed. If the book path lies inside that directory, the first call removes it
     * and the second skips it because it no longer exists.
     */
    private long deleteBookFiles(Book book) {
        File dir = new File(BookDirectories.getRoot(context).getDirectory(), book.getSsid());
        String path = book.getBookPath();
        File file = StringUtils2.isEmpty(path) ? null : new File(path);
        if (!dir.exists() && (file == null || !file.exists())) return 0;

        long size = 0;
        size += deleteRecursively(file);
        size += deleteRecursively(dir);
        return size;
    }

    // Deletes the file, or the directory and all of its contents; returns the bytes removed.
    private long deleteRecursively(File file) {
        // A null or missing input adds 0 bytes.
        if (file == null || !file.exists()) return 0;

        long size = 0;
        if (file.isFile()) {
            try {
                long length = file.length();
                // Length is read before deleting because it cannot be read afterwards; a failed
                // delete adds nothing.
                if (file.delete()) size += length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Subdirectories are deleted recursively, so their bytes are counted and the directory
            // is empty before it is deleted.
            Queue<File> queue = new ArrayDeque<>();
            queue.add(file);
            while (!queue.isEmpty()) {
                file = queue.poll();
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            size += deleteRecursively(f);
                            continue;
                        }
                        try {
                            long length = f.length();
                            if (f.delete()) size += length;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // The result is ignored and directories add no bytes themselves; if any child
                    // could not be deleted, the directory stays.
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * May be null, in which case getSize skips the notification.
     */
    public void setClearListener(ActionCallback listener) {
        this.clearListener = listener;
    }


}
