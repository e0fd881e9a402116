package app.calendar.data.db;

import app.database.TableContract;

/**
 * Calendar events of an account.
 */
public class CalendarTable extends TableContract {
    public static final String TABLE_NAME = "calendar";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_END_TIME = "end_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID,
            COLUMN_TITLE,
            COLUMN_START_TIME,
            COLUMN_END_TIME
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " integer",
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
