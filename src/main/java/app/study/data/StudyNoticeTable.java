package app.study.data;

import app.database.TableContract;

/**
 * Study notices of an account.
 */
public class StudyNoticeTable extends TableContract {
    public static final String TABLE_NAME = "study_notice";
    public static final String COLUMN_NOTICE_ID = "notice_id";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_NOTICE_ID,
            COLUMN_PUID,
            COLUMN_TITLE,
            COLUMN_CONTENT,
            COLUMN_CREATE_TIME
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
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
