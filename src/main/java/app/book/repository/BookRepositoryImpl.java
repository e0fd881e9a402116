package app.book.repository;

import android.content.Context;

import com.google.inject.Inject;
import com.elnoren.dao.SqliteShelfDao;
import com.google.inject.Inject;

/**
 * The shelf repository the app binds to ShelfDao: the books on the user's shelf, stored in the
 * shelf database.
 */
public class BookRepositoryImpl extends SqliteShelfDao {

    @Inject
    public BookRepositoryImpl(Context context) {
        super(context);
    }
}
