package app.note.draft;

import app.database.TableContract;

/**
 * Chat rooms.
 */
public class ChatRoomTable extends TableContract {
    public static final String TABLE_NAME = "chat_room";
    public static final String COLUMN_ROOM_ID = "room_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_ROOM_ID,
            COLUMN_NAME,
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
