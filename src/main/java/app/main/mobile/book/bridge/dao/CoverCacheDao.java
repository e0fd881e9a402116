package app.main.mobile.book.bridge.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.book.bridge.BookDownloadAssistInfo;
import app.database.BaseDatabase;
import app.database.RowMapper;

/**
 * The download assist info of the books taken from the server, one row per ssid, read back to build
 * a book's detail URL.
 */
public class CoverCacheDao extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "covercache.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "t_cover_cache";

    public static final String SSID = "ssid";
    public static final String DX_NUMBER = "dxNumber";
    public static final String UNIT_ID = "unitId";
    public static final String EXTRA = "extra";

    public static final RowMapper<BookDownloadAssistInfo> ASSIST_INFO_MAPPER = new RowMapper<BookDownloadAssistInfo>() {
        @Override
        public BookDownloadAssistInfo mapRow(Cursor cursor) throws SQLiteException {
            BookDownloadAssistInfo info = new BookDownloadAssistInfo();
            info.setSsId(cursor.getString(cursor.getColumnIndex(SSID)));
            info.setDxNumber(cursor.getString(cursor.getColumnIndex(DX_NUMBER)));
            info.setUnitId(cursor.getString(cursor.getColumnIndex(UNIT_ID)));
            info.setExtra(cursor.getString(cursor.getColumnIndex(EXTRA)));
            return info;
        }
    };

    private static CoverCacheDao instance;

    public BaseDatabase database = new BaseDatabase();

    public CoverCacheDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized CoverCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new CoverCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + SSID + " TEXT PRIMARY KEY, "
                + DX_NUMBER + " TEXT, "
                + UNIT_ID + " TEXT, "
                + EXTRA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean exist(String ssid) {
        return database.exist(getReadableDatabase().query(TABLE_NAME, new String[]{SSID},
                SSID + "=?", new String[]{"" + ssid}, null, null, null));
    }

    public BookDownloadAssistInfo get(String ssid) {
        return database.get(getReadableDatabase().query(TABLE_NAME, null, SSID + "=?",
                new String[]{"" + ssid}, null, null, null), ASSIST_INFO_MAPPER);
    }

    public boolean insert(BookDownloadAssistInfo info) {
        ContentValues values = new ContentValues();
        values.put(SSID, "" + info.getSsId());
        values.put(DX_NUMBER, info.getDxNumber());
        values.put(UNIT_ID, info.getUnitId());
        values.put(EXTRA, info.getExtra());
        return getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }
}
