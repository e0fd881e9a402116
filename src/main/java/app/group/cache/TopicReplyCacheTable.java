package app.group.cache;

import android.database.sqlite.SQLiteDatabase;

import app.database.DbRegistry;
import app.database.TableContract;

/**
 * Cached replies per uid, group, topic and parent. topicId and parentId are integers, while the
 * other ids are text.
 */
public class TopicReplyCacheTable extends TableContract {
    public static final String TABLE_NAME = "topic_reply_cache";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_GROUP_ID = "groupId";
    public static final String COLUMN_TOPIC_ID = "topicId";
    public static final String COLUMN_PARENT_ID = "parentId";
    public static final String COLUMN_PARENT_NAME = "parentName";
    public static final String COLUMN_REPLY_CONTENT = "replyContent";
    public static final String COLUMN_AT_TO = "atTo";
    public static final String COLUMN_IMAGES = "images";
    public static final String COLUMN_UPDATE_TIME = "updateTime";

    public static String[] COLUMNS = new String[]{
            COLUMN_UID,
            COLUMN_GROUP_ID,
            COLUMN_TOPIC_ID,
            COLUMN_PARENT_ID,
            COLUMN_PARENT_NAME,
            COLUMN_REPLY_CONTENT,
            COLUMN_AT_TO,
            COLUMN_IMAGES,
            COLUMN_UPDATE_TIME
    };
    /**
     * Nine types for nine COLUMNS. A column added to one array but not the other shifts every
     * later type.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " integer",
            " integer",
            " text",
            " text",
            " text",
            " text",
            " integer"
    };

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getPrimaryKeys() {
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    // Tables from version 47 or older are dropped and created again
    @Override
    public boolean canUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuilding discards every cached row. Returns true only when it rebuilt the table here,
        // and false for versions after 47.
        if (oldVersion <= 47) {
            DbRegistry.dropTable(db, TABLE_NAME);
            DbRegistry.createTable(db, this, TABLE_NAME);
            return true;
        }
        return false;
    }
}
