package app.note.draft;

import app.database.TableContract;

/**
 * Chat settings of an account.
 */
public class ChatSettingTable extends TableContract {
    public static final String TABLE_NAME = "chat_setting";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_SETTING_KEY = "setting_key";
    public static final String COLUMN_SETTING_VALUE = "setting_value";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID,
            COLUMN_SETTING_KEY,
            COLUMN_SETTING_VALUE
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
