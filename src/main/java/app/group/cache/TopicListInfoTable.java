package app.group.cache;

import app.database.TableContract;

/**
 * Rows are looked up by puids, group_id, page and, when set, folder_uuid. No key enforces
 * uniqueness of that combination.
 */
public class TopicListInfoTable extends TableContract {
    public static final String TABLE_NAME = "topicListInfo";
    public static final String COLUMN_GROUP_TYPE = "group_type";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_PAGE = "page";
    public static final String COLUMN_CACHE_CONTENT = "cache_content";
    public static final String COLUMN_PUIDS = "puids";
    public static final String COLUMN_FOLDER_UUID = "folder_uuid";

    public static final String[] COLUMNS = new String[]{
            COLUMN_GROUP_TYPE,
            COLUMN_GROUP_ID,
            COLUMN_PAGE,
            COLUMN_CACHE_CONTENT,
            COLUMN_PUIDS,
            COLUMN_FOLDER_UUID
    };

    /**
     * page is text, so the DAO binds it as a string: page 2 is stored and matched as "2".
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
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
