package app.search.data;

import app.database.TableContract;

/**
 * Keywords an account searched for.
 */
public class SearchHistoryTable extends TableContract {
    public static final String TABLE_NAME = "tb_search_history";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_KEYWORD = "keyword";
    public static final String COLUMN_SEARCH_TIME = "search_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_PUID,
            COLUMN_KEYWORD,
            COLUMN_SEARCH_TIME
    };

    public static final String[] COLUMN_TYPES = new String[]{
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
