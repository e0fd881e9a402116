package app.study.data;

import app.database.TableContract;

/**
 * Study sessions of an account.
 */
public class StudySessionTable extends TableContract {
    public static final String TABLE_NAME = "study_session";
    public static final String COLUMN_SESSION_ID = "session_id";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_SESSION_ID,
            COLUMN_PUID,
            COLUMN_TITLE,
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
