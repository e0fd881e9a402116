package app.group.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.GroupUnreadMessage;

import java.util.HashMap;
import java.util.Map;

import app.database.DbRegistry;
import app.database2.MainDbHolder;

/**
 * The groups a user has read, with the update time seen, in a groupUnreadMessage table of that
 * user.
 */
public class GroupUnreadCache extends MainDbHolder {

    private static final Map<String, GroupUnreadCache> INSTANCES = new HashMap<>();

    private final String tableName;

    private GroupUnreadCache(Context context, String uid) {
        super(context);
        tableName = GroupUnreadMessageTable.TABLE_NAME + "_" + uid;
        DbRegistry.register(dbManager.getWritableDatabase(), new GroupUnreadMessageTable(), tableName);
    }

    public static synchronized GroupUnreadCache getInstance(Context context, String uid) {
        GroupUnreadCache cache = INSTANCES.get(uid);
        if (cache == null) {
            cache = new GroupUnreadCache(context.getApplicationContext(), uid);
            INSTANCES.put(uid, cache);
        }
        return cache;
    }

    /**
     * Marks the group read up to its update time.
     */
    public synchronized void clearUnread(GroupUnreadMessage message) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(GroupUnreadMessageTable.COLUMN_GROUP_ID, message.getGroupId());
        cv.put(GroupUnreadMessageTable.COLUMN_GROUP_NAME, message.getGroupName());
        cv.put(GroupUnreadMessageTable.COLUMN_LAST_UPDATE_TIME, message.getLastUpdateTime());
        cv.put(GroupUnreadMessageTable.COLUMN_IS_CANCEL_UNREAD_MSG_REMIND, message.getIsCancelUnreadMsgRemind());
        String[] args = {message.getGroupId()};
        if (db.update(tableName, cv, GroupUnreadMessageTable.COLUMN_GROUP_ID + " = ?", args) <= 0) {
            db.insert(tableName, null, cv);
        }
    }

    /**
     * Forgets the read state of the group (for example after leaving it).
     */
    public boolean remove(String groupId) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(tableName, GroupUnreadMessageTable.COLUMN_GROUP_ID + " = ?", new String[]{groupId}) > 0;
    }
}
