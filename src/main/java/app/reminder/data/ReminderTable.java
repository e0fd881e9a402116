package app.reminder.data;

import app.database.TableContract;

/**
 * Reminders of an account.
 */
public class ReminderTable extends TableContract {
    public static final String TABLE_NAME = "reminder";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_REMIND_TIME = "remind_time";
    /** JSON of the attachment (e.g. the notice) the reminder was sent with. */
    public static final String COLUMN_ATTACHMENT = "attachment";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID,
            COLUMN_TITLE,
            COLUMN_CONTENT,
            COLUMN_REMIND_TIME,
            COLUMN_ATTACHMENT
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " integer",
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
