package app.resource.data;

import app.database.TableContract;

/**
 * Messages in an account's message box; status 0 is unread.
 */
public class MessageBoxTable extends TableContract {
    public static final String TABLE_NAME = "message_box";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID,
            COLUMN_MSG_ID,
            COLUMN_TITLE,
            COLUMN_CONTENT,
            COLUMN_STATUS,
            COLUMN_CREATE_TIME
    };

    /**
     * Types pair by index with COLUMNS; integer flags and counts default to 0.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " integer default 0",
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
