package app.study.data;

import app.database.TableContract;

/**
 * Study records of an account.
 */
public class StudyRecordTable extends TableContract {
    public static final String TABLE_NAME = "study_record";
    public static final String COLUMN_RECORD_ID = "record_id";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_RECORD_ID,
            COLUMN_PUID,
            COLUMN_CONTENT,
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
