package app.note.draft;

import app.database.TableContract;

/**
 * The file database's table of file relations (see FileRelationDao): a local file, the url and
 * crc of its uploaded copy, its suffix and cloud object id.
 */
public class ChatMemberTable extends TableContract {
    public static final String TABLE_NAME = "file_relation";
    public static final String COLUMN_LOCAL_PATH = "local_path";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_CRC = "crc";
    public static final String COLUMN_SUFFIX = "suffix";
    public static final String COLUMN_OBJECTID = "objectid";

    public static final String[] COLUMNS = new String[]{
            COLUMN_LOCAL_PATH,
            COLUMN_URL,
            COLUMN_CRC,
            COLUMN_SUFFIX,
            COLUMN_OBJECTID
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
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
