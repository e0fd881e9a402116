package app.note.draft;

import app.database.TableContract;

/**
 * Members of chat groups.
 */
public class ChatMemberTable extends TableContract {
    public static final String TABLE_NAME = "chat_member";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_NAME = "name";

    public static final String[] COLUMNS = new String[]{
            COLUMN_GROUP_ID,
            COLUMN_PUID,
            COLUMN_NAME
    };

    public static final String[] COLUMN_TYPES = new String[]{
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
