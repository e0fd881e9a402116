package app.note.draft;

import app.database.TableContract;

/**
 * Chat friends of an account.
 */
public class ChatFriendTable extends TableContract {
    public static final String TABLE_NAME = "chat_friend";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_FRIEND_PUID = "friend_puid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID,
            COLUMN_FRIEND_PUID,
            COLUMN_NAME,
            COLUMN_UPDATE_TIME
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
