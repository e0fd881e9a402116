package app.group.cache;

import app.database.TableContract;

/**
 * Places the user forwarded to, read and written by ForwardHistoryDao. A row is found by userId,
 * id and targetType.
 */
public class ForwardHistoryTable extends TableContract {
    public static final String TABLE_NAME = "forward_history";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_TARGET_TYPE = "targetType";
    public static final String COLUMN_ID = "targetId";
    public static final String COLUMN_JSON = "json";
    public static final String COLUMN_UPDATE_TIME = "updateTime";
    public static final String COLUMN_TOP_SIGN = "topSign";
    public static final String COLUMN_ORDER_NUMBER = "orderNumber";

    public static final String[] COLUMNS = new String[]{
            COLUMN_USER_ID,
            COLUMN_TARGET_TYPE,
            COLUMN_ID,
            COLUMN_JSON,
            COLUMN_UPDATE_TIME,
            COLUMN_TOP_SIGN,
            COLUMN_ORDER_NUMBER
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " integer default 0",
            " text",
            " text",
            " integer",
            " integer default 0",
            " integer default 0"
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
    public String getTableName() {
        return TABLE_NAME;
    }
}
