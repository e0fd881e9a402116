package app.group.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import app.database.DbRegistry;
import app.database2.MainDbHolder;

/**
 * The read state of a user's topic folders in topicFolderUnread.
 */
public class TopicFolderUnreadDao extends MainDbHolder {

    private static final Map<String, TopicFolderUnreadDao> INSTANCES = new HashMap<>();

    private final String uid;

    private TopicFolderUnreadDao(Context context, String uid) {
        super(context);
        this.uid = uid;
        DbRegistry.register(dbManager.getWritableDatabase(), new TopicFolderUnreadTable(), TopicFolderUnreadTable.TABLE_NAME);
    }

    public static synchronized TopicFolderUnreadDao getInstance(Context context, String uid) {
        TopicFolderUnreadDao dao = INSTANCES.get(uid);
        if (dao == null) {
            dao = new TopicFolderUnreadDao(context.getApplicationContext(), uid);
            INSTANCES.put(uid, dao);
        }
        return dao;
    }

    /**
     * Removes the read state of the folder (after the folder is deleted).
     */
    public boolean deleteUnread(String folderId) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(TopicFolderUnreadTable.TABLE_NAME, TopicFolderUnreadTable.COLUMN_UID + " = ? and "
                + TopicFolderUnreadTable.COLUMN_FOLDER_ID + " = ?", new String[]{uid, folderId}) > 0;
    }

    public boolean remove(String folderId) {
        return deleteUnread(folderId);
    }
}
