package app.api.state.db;

import app.database.TableContract;

/**
 * Changes of an account's app list not yet sent to the server: state 1 an app added, 2 an app
 * removed.
 */
public class AppStateTable extends TableContract {
    public static final String TABLE_NAME = "tb_app_state";
    public static final String COLUMN_AID = "aid";
    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_DES = "des";

    public static final String[] COLUMNS = new String[]{
            COLUMN_AID,
            COLUMN_OWNER,
            COLUMN_UID,
            COLUMN_STATE,
            COLUMN_DES
    };

    public static final String[] COLUMN_TYPES = new String[]{
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_INTEGER,
            TYPE_INTEGER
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
    public String getTableName() {
        return TABLE_NAME;
    }
}
