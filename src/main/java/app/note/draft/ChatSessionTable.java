package app.note.draft;

import app.database.TableContract;

/**
 * Chat sessions of an account.
 */
public class ChatSessionTable extends TableContract {
    public static final String TABLE_NAME = "chat_session";
    public static final String COLUMN_SESSION_ID = "session_id";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_SESSION_ID,
            COLUMN_PUID,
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
