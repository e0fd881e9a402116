package chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.ChatDbHolder;

import com.elnoren.mobile.chat.bean.ChatFromInfo;

/**
 * Stores ChatFromInfo rows in the chat database, one row per chat id (the uid column). The table
 * is created on first use.
 */
public class ChatFromInfoStore extends ChatDbHolder {

    public static final String TABLE_NAME = "chat_from_info";

    public static ChatFromInfoStore instance;

    public boolean tableReady;

    public ChatFromInfoStore(Context context) {
        super(context);
    }

    public static synchronized ChatFromInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new ChatFromInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    private synchronized void ensureTable(SQLiteDatabase db) {
        if (!tableReady) {
            db.execSQL("create table if not exists " + TABLE_NAME
                    + " (uid text primary key, puid text, type integer default 0, data_info text)");
            tableReady = true;
        }
    }

    /**
     * Inserts the row, or replaces the one with the same uid.
     */
    public boolean save(ChatFromInfo info) {
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ensureTable(db);
            ContentValues values = new ContentValues();
            values.put("uid", info.getUid());
            values.put("puid", info.getPuid());
            values.put("type", info.getType());
            values.put("data_info", info.getDataInfo());
            return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0;
        }
    }

    /**
     * Returns the row of the chat id, or null.
     */
    public ChatFromInfo getByUid(String uid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ensureTable(db);
        Cursor cursor = db.query(TABLE_NAME, null, "uid = ?", new String[]{uid}, null, null, null);
        return get(cursor, mapper);
    }

    public static final RowMapper<ChatFromInfo> mapper = new AbstractRowMapper<ChatFromInfo>() {

        @Override
        public ChatFromInfo mapRow(Cursor cursor) throws SQLiteException {
            ChatFromInfo info = new ChatFromInfo();
            info.setUid(getString(cursor, "uid"));
            info.setPuid(getString(cursor, "puid"));
            info.setType(getInt(cursor, "type"));
            info.setDataInfo(getString(cursor, "data_info"));
            return info;
        }
    };
}
