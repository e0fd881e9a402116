package app.group.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import app.database.DbRegistry;
import app.database2.MainDbHolder;

/**
 * Unsent reply drafts (text, at-to names and images as JSON) of a user, one row per draft key,
 * in a group_topic_reply table of that user.
 */
public class GroupTopicReplyCache extends MainDbHolder {

    private static final Map<String, GroupTopicReplyCache> INSTANCES = new HashMap<>();

    private final String tableName;

    private GroupTopicReplyCache(Context context, String uid) {
        super(context);
        tableName = GroupTopicReplyTable.TABLE_NAME + "_" + uid;
        DbRegistry.register(dbManager.getWritableDatabase(), new GroupTopicReplyTable(), tableName);
    }

    public static synchronized GroupTopicReplyCache getInstance(Context context, String uid) {
        GroupTopicReplyCache cache = INSTANCES.get(uid);
        if (cache == null) {
            cache = new GroupTopicReplyCache(context.getApplicationContext(), uid);
            INSTANCES.put(uid, cache);
        }
        return cache;
    }

    /**
     * Saves or replaces the draft of the key.
     */
    public synchronized void save(String key, String replyContent, String atTo, String images) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(GroupTopicReplyTable.COLUMN_GROUP_ID, key);
        cv.put(GroupTopicReplyTable.COLUMN_REPLY_CONTENT, replyContent);
        cv.put(GroupTopicReplyTable.COLUMN_AT_TO, atTo);
        cv.put(GroupTopicReplyTable.COLUMN_IMAGES, images);
        cv.put(GroupTopicReplyTable.COLUMN_UPDATE_TIME, System.currentTimeMillis());
        String[] args = {key};
        if (db.update(tableName, cv, GroupTopicReplyTable.COLUMN_GROUP_ID + " = ?", args) <= 0) {
            db.insert(tableName, null, cv);
        }
    }

    /**
     * The draft of the key by column name (replyContent, atTo, images), or null when none is saved.
     */
    public synchronized Map<String, String> getReplies(String key) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(tableName, GroupTopicReplyTable.COLUMNS,
                GroupTopicReplyTable.COLUMN_GROUP_ID + " = ?", new String[]{key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<String, String> draft = new HashMap<>();
            draft.put(GroupTopicReplyTable.COLUMN_REPLY_CONTENT,
                    cursor.getString(cursor.getColumnIndex(GroupTopicReplyTable.COLUMN_REPLY_CONTENT)));
            draft.put(GroupTopicReplyTable.COLUMN_AT_TO,
                    cursor.getString(cursor.getColumnIndex(GroupTopicReplyTable.COLUMN_AT_TO)));
            draft.put(GroupTopicReplyTable.COLUMN_IMAGES,
                    cursor.getString(cursor.getColumnIndex(GroupTopicReplyTable.COLUMN_IMAGES)));
            return draft;
        } finally {
            cursor.close();
        }
    }

    public synchronized boolean delete(String key) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(tableName, GroupTopicReplyTable.COLUMN_GROUP_ID + " = ?", new String[]{key}) > 0;
    }
}
