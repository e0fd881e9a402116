package app.course;

import app.database.TableContract;

/**
 * Course folders of an account.
 */
public class FolderTable extends TableContract {
    public static final String TABLE_NAME = "tb_cc_folder";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_FOLDER_NAME = "folder_name";
    public static final String COLUMN_PUID = "puid";

    public static final String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_FOLDER_NAME,
            COLUMN_PUID
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " integer",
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
