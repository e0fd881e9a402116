package app.group.cache;

import app.database.TableContract;

public class GroupTopicReplyTable extends TableContract {
    public static final String TABLE_NAME = "group_topic_reply";
    public static final String COLUMN_GROUP_ID = "groupId";
    public static final String COLUMN_REPLY_CONTENT = "replyContent";
    public static final String COLUMN_AT_TO = "atTo";
    public static final String COLUMN_IMAGES = "images";
    public static final String COLUMN_UPDATE_TIME = "updateTime";

    /**
     * Must stay in step with COLUMN_TYPES, entry for entry.
     */
    public static String[] COLUMNS = new String[]{
            COLUMN_GROUP_ID,
            COLUMN_REPLY_CONTENT,
            COLUMN_AT_TO,
            COLUMN_IMAGES,
            COLUMN_UPDATE_TIME
    };
    /**
     * The key is declared inside groupId's type string, which is why getPrimaryKeys returns null.
     * At most one row per group.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text PRIMARY KEY",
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
}
