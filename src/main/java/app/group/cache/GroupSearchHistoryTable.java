package app.group.cache;

import app.database.TableContract;

/**
 * No primary key, so the same keyword can sit in several rows unless callers merge them.
 */
public final class GroupSearchHistoryTable extends TableContract {
    public static final String TABLE_NAME = "group_search_history";
    public static final String COLUMN_KEYWORD = "keyword";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_SEARCH_TIME = "searchTime";

    public static final String[] COLUMNS = new String[]{
            COLUMN_KEYWORD,
            COLUMN_COUNT,
            COLUMN_SEARCH_TIME
    };
    /**
     * Must keep the same length and order as COLUMNS.
     */
    public static final String[] COLUMN_TYPES = new String[]{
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
