package app.bookimport;

import com.elnoren.dao.SqliteShelfDao;

import app.base.lifecycle.AppLifecycleManager;
import app.notes.ShelfDao;

/**
 * What a file scan checks found books against: the bookshelf of the app.
 */
public class ScanArgs {

    public ShelfDao bookStore;

    public ShelfDao getBookStore() {
        if (bookStore == null) {
            bookStore = new SqliteShelfDao(AppLifecycleManager.getInstance().getApplication());
        }
        return bookStore;
    }

    public void setBookStore(ShelfDao bookStore) {
        this.bookStore = bookStore;
    }
}
