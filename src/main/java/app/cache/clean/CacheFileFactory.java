/*
 * Builds CacheFile entries for books and the sync records that removing a book produces.
 * buildCacheFile sets a CacheClearer, with the given listener, as the entry's clear executor.
 * createCacheFile supplies an AsyncClearer, so clearing a book through it also starts a background
 * shelf sync.
 */
package app.cache.clean;

import android.content.Context;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.document.Book;
import com.elnoren.study.settings.cache.CacheFile;

import app.book.AccountManager2;
import app.book.BookDirectories;
import app.cache.ui.ActionCallback;
import app.base2.util.StringUtils2;

public class CacheFileFactory {


    public static CacheFile createCacheFile(Context context, Book book) {
        return buildCacheFile(context, book, new AsyncClearer(context));
    }

    public static CacheFile buildCacheFile(
            Context context, Book book, ActionCallback clearListener) {
        CacheFile file = new CacheFile();
        file.setName(book.getTitle());
        String path = book.getBookPath();
        // When the book has no stored path, the entry shows the book's subdirectory from
        // BookDirectories instead.
        path = StringUtils2.isEmpty(path) ? BookDirectories.getSubDirectory(context, book.getSsid()).getDirectory().getAbsolutePath() : path;
        file.setPath(path);

        CacheClearer clearer = new CacheClearer(context, book);
        clearer.setClearListener(clearListener);
        file.setClearExecutor(clearer);

        return file;
    }

    public static BookSync toBookSync(Context context, Book book) {
        BookSync sync = new BookSync();
        sync.setUid(AccountManager2.getInstance().getUserName(context));
        sync.setKey(book.getSsid());
        // CacheClearer builds this record right after removing a book and saves it through
        // ShelfSync.
        sync.setOperate(0);
        sync.setSource(book.getBook_source());
        return sync;
    }
}
