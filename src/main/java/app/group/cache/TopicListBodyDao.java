package app.group.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.group.bean.GroupInTopicCache;

import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.MainDbHolder;

/**
 * Keeps the last loaded body of each topic (as JSON) per user, so a topic can be shown offline.
 */
public class TopicListBodyDao extends MainDbHolder {

    private static TopicListBodyDao instance;

    public static final RowMapper<GroupInTopicCache> MAPPER = new AbstractRowMapper<GroupInTopicCache>() {

        @Override
        public GroupInTopicCache mapRow(Cursor cursor) throws SQLiteException {
            GroupInTopicCache cache = new GroupInTopicCache();
            cache.setGroupType(getString(cursor, TopicListBodyInfoTable.COLUMN_GROUP_TYPE));
            cache.setGroupId(getString(cursor, TopicListBodyInfoTable.COLUMN_GROUP_ID));
            cache.setPuids(getString(cursor, TopicListBodyInfoTable.COLUMN_PUIDS));
            cache.setCacheContent(getString(cursor, TopicListBodyInfoTable.COLUMN_CACHE_CONTENT));
            return cache;
        }
    };

    private static final String SELECTION = TopicListBodyInfoTable.COLUMN_PUIDS + " = ? and "
            + TopicListBodyInfoTable.COLUMN_GROUP_ID + " = ? and " + TopicListBodyInfoTable.COLUMN_TOPIC_ID + " = ?";

    private TopicListBodyDao(Context context) {
        super(context);
        DbRegistry.register(dbManager.getWritableDatabase(), new TopicListBodyInfoTable(), TopicListBodyInfoTable.TABLE_NAME);
    }

    public static synchronized TopicListBodyDao getInstance(Context context) {
        if (instance == null) {
            instance = new TopicListBodyDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the user's cached body of the topic, or null
     */
    public GroupInTopicCache getBodyByTopic(String puid, String groupId, String topicId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(TopicListBodyInfoTable.TABLE_NAME, null, SELECTION,
                new String[]{puid, groupId, topicId}, null, null, null);
        return get(cursor, MAPPER);
    }

    /**
     * Replaces the user's cached body of the topic.
     */
    public synchronized boolean saveTopicCache(String groupType, String groupId, int page, String puid,
                                               String cacheContent, String topicId) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.delete(TopicListBodyInfoTable.TABLE_NAME, SELECTION, new String[]{puid, groupId, topicId});
        ContentValues cv = new ContentValues();
        cv.put(TopicListBodyInfoTable.COLUMN_GROUP_TYPE, groupType);
        cv.put(TopicListBodyInfoTable.COLUMN_GROUP_ID, groupId);
        cv.put(TopicListBodyInfoTable.COLUMN_CACHE_CONTENT, cacheContent);
        cv.put(TopicListBodyInfoTable.COLUMN_PUIDS, puid);
        cv.put(TopicListBodyInfoTable.COLUMN_TOPIC_ID, topicId);
        return db.insert(TopicListBodyInfoTable.TABLE_NAME, null, cv) > 0;
    }
}
