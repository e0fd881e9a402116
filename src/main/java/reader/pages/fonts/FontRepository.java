package reader.pages.fonts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.mark.PageMark;
import com.google.gson.Gson;

/**
 * The reader's local store of downloaded fonts (by objectId) and page marks (by uuid). Each row
 * keeps its object as JSON.
 */
public class FontRepository extends SQLiteOpenHelper {

    public static final String DB_NAME = "db-reader-local";
    public static final int DB_VERSION = 1;

    public static final String TABLE_FONT = "book_font";
    public static final String TABLE_PAGE_MARK = "page_mark";

    private static FontRepository instance;

    private final Gson gson = new Gson();

    public static synchronized FontRepository getInstance(Context context) {
        if (instance == null) {
            instance = new FontRepository(context.getApplicationContext());
        }
        return instance;
    }

    private FontRepository(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FONT
                + " (objectId TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PAGE_MARK
                + " (uuid TEXT PRIMARY KEY, data TEXT, modifyTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored font with the objectId, or null when it was never saved.
     */
    public BookFont findFont(String objectId) {
        if (objectId == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE_FONT, new String[]{"data"},
                "objectId = ?", new String[]{objectId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return gson.fromJson(cursor.getString(0), BookFont.class);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public void saveFont(BookFont font) {
        ContentValues values = new ContentValues();
        values.put("objectId", font.getObjectId());
        values.put("data", gson.toJson(font));
        getWritableDatabase().insertWithOnConflict(TABLE_FONT, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the mark, replacing a stored one with the same uuid.
     */
    public void insert(PageMark mark) {
        ContentValues values = new ContentValues();
        values.put("uuid", mark.getUuid());
        values.put("data", gson.toJson(mark));
        values.put("modifyTime", mark.getModifyTime());
        getWritableDatabase().insertWithOnConflict(TABLE_PAGE_MARK, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(PageMark mark) {
        getWritableDatabase().delete(TABLE_PAGE_MARK, "uuid = ?", new String[]{mark.getUuid()});
    }
}
