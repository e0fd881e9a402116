package app.group.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.study.account.AccountManager;

import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.MainDbHolder;

/**
 * Keeps the current user's reply drafts, one per topic, in topic_reply_cache.
 */
public class ReplyCacheManager extends MainDbHolder {

    public static final RowMapper<TopicReplyCache> MAPPER = new AbstractRowMapper<TopicReplyCache>() {

        @Override
        public TopicReplyCache mapRow(Cursor cursor) throws SQLiteException {
            TopicReplyCache cache = new TopicReplyCache();
            cache.setUid(getString(cursor, TopicReplyCacheTable.COLUMN_UID));
            cache.setGroupId(getString(cursor, TopicReplyCacheTable.COLUMN_GROUP_ID));
            cache.setTopicId(getLong(cursor, TopicReplyCacheTable.COLUMN_TOPIC_ID));
            cache.setParentId(getInt(cursor, TopicReplyCacheTable.COLUMN_PARENT_ID));
            cache.setParentName(getString(cursor, TopicReplyCacheTable.COLUMN_PARENT_NAME));
            cache.setContent(getString(cursor, TopicReplyCacheTable.COLUMN_REPLY_CONTENT));
            cache.setAtTo(getString(cursor, TopicReplyCacheTable.COLUMN_AT_TO));
            cache.setImages(getString(cursor, TopicReplyCacheTable.COLUMN_IMAGES));
            cache.setUpdateTime(getLong(cursor, TopicReplyCacheTable.COLUMN_UPDATE_TIME));
            return cache;
        }
    };

    private static final String SELECTION = TopicReplyCacheTable.COLUMN_UID + " = ? and "
            + TopicReplyCacheTable.COLUMN_TOPIC_ID + " = ?";

    public ReplyCacheManager(Context context) {
        super(context);
        DbRegistry.register(dbManager.getWritableDatabase(), new TopicReplyCacheTable(), TopicReplyCacheTable.TABLE_NAME);
    }

    private static String currentUid() {
        return AccountManager.getInstance().getCurrentAccount().getUid();
    }

    /**
     * @return the current user's draft for the topic, or null
     */
    public TopicReplyCache query(String topicId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(TopicReplyCacheTable.TABLE_NAME, null, SELECTION,
                new String[]{currentUid(), topicId}, null, null, null);
        return get(cursor, MAPPER);
    }

    public TopicReplyCache get(String topicId) {
        return query(topicId);
    }

    public TopicReplyCache getCache(String topicId) {
        return query(topicId);
    }

    /**
     * Replaces the draft of the same user and topic.
     */
    public synchronized boolean save(TopicReplyCache cache) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String[] args = {cache.getUid(), String.valueOf(cache.getTopicId())};
        db.delete(TopicReplyCacheTable.TABLE_NAME, SELECTION, args);
        ContentValues cv = new ContentValues();
        cv.put(TopicReplyCacheTable.COLUMN_UID, cache.getUid());
        cv.put(TopicReplyCacheTable.COLUMN_GROUP_ID, cache.getGroupId());
        cv.put(TopicReplyCacheTable.COLUMN_TOPIC_ID, cache.getTopicId());
        cv.put(TopicReplyCacheTable.COLUMN_PARENT_ID, cache.getParentId());
        cv.put(TopicReplyCacheTable.COLUMN_PARENT_NAME, cache.getParentName());
        cv.put(TopicReplyCacheTable.COLUMN_REPLY_CONTENT, cache.getContent());
        cv.put(TopicReplyCacheTable.COLUMN_AT_TO, cache.getAtTo());
        cv.put(TopicReplyCacheTable.COLUMN_IMAGES, cache.getImages());
        cv.put(TopicReplyCacheTable.COLUMN_UPDATE_TIME, System.currentTimeMillis());
        return db.insert(TopicReplyCacheTable.TABLE_NAME, null, cv) > 0;
    }

    public boolean saveCache(TopicReplyCache cache) {
        return save(cache);
    }

    /**
     * Removes the current user's draft for the topic.
     */
    public boolean delete(String topicId) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(TopicReplyCacheTable.TABLE_NAME, SELECTION, new String[]{currentUid(), topicId}) > 0;
    }

    public boolean deleteCache(String topicId) {
        return delete(topicId);
    }
}
