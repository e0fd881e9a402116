package app.group.cache;

import app.database.TableContract;

/**
 * One row per group is expected but not enforced, since no key is declared.
 */
public class GroupUnreadMessageTable extends TableContract {
    public static final String TABLE_NAME = "groupUnreadMessage";

    public static final String COLUMN_GROUP_ID = "groupId";
    public static final String COLUMN_GROUP_NAME = "groupName";
    public static final String COLUMN_LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String COLUMN_IS_CANCEL_UNREAD_MSG_REMIND = "isCancelUnreadMsgRemind";

    public static final String[] COLUMNS = new String[]{
            COLUMN_GROUP_ID,
            COLUMN_GROUP_NAME,
            COLUMN_LAST_UPDATE_TIME,
            COLUMN_IS_CANCEL_UNREAD_MSG_REMIND
    };

    /**
     * Indexed in step with COLUMNS. lastUpdateTime and the cancel flag are stored as integers.
     */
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
