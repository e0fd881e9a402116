package app.group.cache;

import app.database.TableContract;

/**
 * Adds topicId to the group/puids layout. topicId is declared text here, so it is stored and
 * compared as text.
 */
public class TopicListBodyInfoTable extends TableContract {
    public static final String TABLE_NAME = "topicListBodyInfo";
    public static final String COLUMN_GROUP_TYPE = "group_type";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_CACHE_CONTENT = "cache_content";
    public static final String COLUMN_PUIDS = "puids";
    public static final String COLUMN_TOPIC_ID = "topicId";

    public static final String[] COLUMNS = new String[]{
            COLUMN_GROUP_TYPE,
            COLUMN_GROUP_ID,
            COLUMN_CACHE_CONTENT,
            COLUMN_PUIDS,
            COLUMN_TOPIC_ID
    };

    /**
     * Index-aligned with COLUMNS.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " text"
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
