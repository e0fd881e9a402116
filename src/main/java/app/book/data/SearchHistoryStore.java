package app.book.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;

import app.notes.SearchHistoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of recently opened books in SQLite: one row of t_book_record per book and type,
 * with the time it was opened.
 */
public class SearchHistoryStore extends SQLiteOpenHelper implements SearchHistoryDao {

    public static final String DATABASE_NAME = "book_record.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "t_book_record";

    public static final String SSID = "ssid";
    public static final String TYPE = "type";
    public static final String TIME = "time";

    public static final int RECENT_BOOKS = 1;

    @Inject
    public SearchHistoryStore(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + SSID + " TEXT, " + TYPE + " INTEGER, "
                + TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public List<String> query(int limit, int type) {
        List<String> ssids = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{SSID}, TYPE + "=?",
                new String[]{String.valueOf(type)}, null, null, TIME + " DESC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                ssids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ssids;
    }

    @Override
    public boolean delete(String ssid) {
        return getWritableDatabase().delete(TABLE_NAME, SSID + "=?", new String[]{ssid}) > 0;
    }
}
