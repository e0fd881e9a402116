package app.study.data;

import app.database.TableContract;

/**
 * Conversations of the message list and their folders, read and written by ConversationDao, which
 * names the table after ConversationItem. A row is found by id, type and uid.
 */
public class StudyConversationTable extends TableContract {
    public static final String TABLE_NAME = "ConversationItem";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_INSERT_TIME = "insert_time";
    public static final String COLUMN_FOLDER_ID = "folderId";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_IS_DEL_CONVERSATION = "isDelConversation";
    public static final String COLUMN_UID = "uid";

    public static final String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_TYPE,
            COLUMN_UPDATE_TIME,
            COLUMN_INSERT_TIME,
            COLUMN_FOLDER_ID,
            COLUMN_STATUS,
            COLUMN_IS_DEL_CONVERSATION,
            COLUMN_UID
    };

    /**
     * Types pair by index with COLUMNS; integer flags and counts default to 0.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " integer default 0",
            " integer",
            " integer",
            " text",
            " integer default 0",
            " integer default 0",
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
