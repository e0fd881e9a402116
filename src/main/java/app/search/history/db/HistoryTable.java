/*
 * Describes the search-history table to the TableContract base, giving its name and five columns.
 */
package app.search.history.db;

import app.database.TableContract;

public final class HistoryTable extends TableContract {

    public static final String TABLE_NAME = "search_history";

    public static final String COLUMN_KEYWORD = "keyword";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_SEARCH_TIME = "searchTime";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_PUID = "puid";

    /**
     * Column order matches COLUMN_TYPES index by index, so reordering one array means reordering
     * the other.
     */
    public static final String[] COLUMNS = {
            COLUMN_KEYWORD,
            COLUMN_COUNT ,
            COLUMN_SEARCH_TIME,
            COLUMN_TYPE,
            COLUMN_PUID
    };
    /**
     * Each type starts with a space, so appending it to a column name gives a definition such as
     * "keyword text".
     */
    public static final String[] COLUMN_TYPES = {
            " text",
            " integer",
            " integer",
            " integer",
            " text"
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getDefaults() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getColumnTypes() {
        return null;
    }
}
