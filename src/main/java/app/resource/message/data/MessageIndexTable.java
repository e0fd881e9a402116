package app.resource.message.data;

import app.database.TableContract;

/**
 * Index of the messages an account has received.
 */
public class MessageIndexTable extends TableContract {
    public static final String TABLE_NAME = "message_index";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID,
            COLUMN_MSG_ID,
            COLUMN_UPDATE_TIME
    };

    public static final String[] COLUMN_TYPES = new String[]{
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
