package app.resource.data;

import app.database.TableContract;

/**
 * Message records of an account.
 */
public class MessageRecordTable extends TableContract {
    public static final String TABLE_NAME = "message_record";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID,
            COLUMN_MSG_ID,
            COLUMN_CONTENT,
            COLUMN_CREATE_TIME
    };

    public static final String[] COLUMN_TYPES = new String[]{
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
