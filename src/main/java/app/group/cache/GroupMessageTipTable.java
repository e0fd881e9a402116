package app.group.cache;

import app.database.TableContract;

/**
 * Message-tip rows per user and group. No key is declared, so keeping one row per user and group
 * is up to callers.
 */
public class GroupMessageTipTable extends TableContract {
    public static final String TABLE_NAME = "tb_group_message_tip";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_GROUP_BBS_ID = "group_bbs_id";
    public static final String COLUMN_LAST_UPDATE_TIME = "last_update_time";
    public static final String COLUMN_SUPPRESS_TIP = "suppress_tip";

    public static final String[] COLUMNS = new String[]{
            COLUMN_USER_ID,
            COLUMN_GROUP_ID,
            COLUMN_GROUP_BBS_ID,
            COLUMN_LAST_UPDATE_TIME,
            COLUMN_SUPPRESS_TIP
    };
    /**
     * Paired with COLUMNS by index. Each type starts with a space so it can follow its column name
     * directly.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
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
