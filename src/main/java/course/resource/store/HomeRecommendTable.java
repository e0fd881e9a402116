/*
 * Defines the tb_home_recommend table as three parallel arrays indexed the same way: column names,
 * SQL types and DEFAULT clauses. The getters hand these arrays to the table registry.
 * getColumnTypes returns the DEFAULT-clause array and getDefaults returns the type array.
 */
package course.resource.store;

import app.database.TableContract;

@Deprecated
public class HomeRecommendTable extends TableContract {
    public static final String TABLE_NAME = "tb_home_recommend";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_CATA_ID = "cataid";
    public static final String COL_RESOURCE_KEY = "resource_key";
    public static final String COL_RESOURCE_JSON = "resource_json";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_TOP_SIGN = "top_sign";
    public static final String COL_ORDER_NUMBER = "order_number";
    public static final String COL_RECORD_COUNT = "record_count";
    public static final String COL_RECOMMEND_COUNT = "recommend_count";
    public static final String COL_RECOMMEND_VERSION = "recommend_version";

    /**
     * Keep all three arrays the same length and order; adding a column means appending to each
     * array at the same index.
     */
    public static final String[] COLUMNS = new String[]{
            COL_USER_ID,
            COL_CATA_ID,
            COL_RESOURCE_KEY,
            COL_RESOURCE_JSON,
            COL_UPDATE_TIME,
            COL_TOP_SIGN,
            COL_ORDER_NUMBER,
            COL_RECORD_COUNT,
            COL_RECOMMEND_COUNT,
            COL_RECOMMEND_VERSION
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer"
    };

    /**
     * Text columns carry a blank clause, so only the integer columns get defaults:
     * recommend_version starts at 1 and the other five integers start at 0.
     */
    public static final String[] COLUMN_DEFAULTS = new String[]{
            " ",
            " ",
            " ",
            " ",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 1",
    };

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_DEFAULTS;
    }

    @Override
    public String[] getDefaults() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
