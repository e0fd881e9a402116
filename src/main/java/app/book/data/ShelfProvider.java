package app.book.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.dao.SqliteShelfDao;

/**
 * Answers queries on ShelfUris from the t_shelf table of the shelf database. Read only: the shelf
 * is written through SqliteShelfDao.
 */
public class ShelfProvider extends ContentProvider {

    public SqliteShelfDao shelfDao;

    @Override
    public boolean onCreate() {
        shelfDao = new SqliteShelfDao(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return shelfDao.getReadableDatabase().query(SqliteShelfDao.TABLE_NAME, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + ShelfUris.AUTHORITY + ".shelf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the shelf is written through SqliteShelfDao");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the shelf is written through SqliteShelfDao");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the shelf is written through SqliteShelfDao");
    }
}
