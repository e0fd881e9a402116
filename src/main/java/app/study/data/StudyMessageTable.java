package app.study.data;

import app.database.TableContract;

/**
 * Messages of study sessions.
 */
public class StudyMessageTable extends TableContract {
    public static final String TABLE_NAME = "study_message";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_SESSION_ID = "session_id";
    public static final String COLUMN_SENDER_PUID = "sender_puid";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_MSG_ID,
            COLUMN_SESSION_ID,
            COLUMN_SENDER_PUID,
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
