package app.note.draft;

import app.database.TableContract;

/**
 * People an account has blocked in chat.
 */
public class ChatBlockTable extends TableContract {
    public static final String TABLE_NAME = "chat_block";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_BLOCK_PUID = "block_puid";
    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID,
            COLUMN_BLOCK_PUID,
            COLUMN_CREATE_TIME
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
