/*
 * Describes the resource log table under its new name, tb_new_resource_log. getColumnTypes and
 * getDefaults return the type and DEFAULT-clause arrays directly. ResourceLogDao also applies
 * these column constants to the legacy tb_resource_log table. It reads from that legacy table
 * instead whenever it still exists.
 */
package course.resource.store;

import app.database.TableContract;

public class NewResourceLogTable extends TableContract {
    public static final String NEW_TABLE_NAME = "tb_new_resource_log";
    /**
     * Never returned by getTableName. ResourceLogDao looks up this name in sqlite_master to choose
     * its table, and drops the table by this name.
     */
    public static final String LEGACY_TABLE_NAME = "tb_resource_log";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_CATA_ID = "cataid";
    public static final String COL_RESOURCE_KEY = "resource_key";
    public static final String COL_RESOURCE_JSON = "resource_json";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_TOP_SIGN = "top_sign";
    public static final String COL_ORDER_NUMBER = "order_number";
    public static final String COL_RECORD_COUNT = "record_count";
    /**
     * 是否在首页显示这个资料
     */
    public static final String COL_SHOW_IN_HP = "showInHp";

    /**
     * Index i lines up with COLUMN_TYPES[i] and COLUMN_DEFAULTS[i]; showInHp is the ninth column,
     * an integer defaulting to 0.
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
            COL_SHOW_IN_HP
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
            " integer"
    };

    public static final String[] COLUMN_DEFAULTS = new String[]{
            " ",
            " ",
            " ",
            " ",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0"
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
    public String[] getDefaults() {
        return COLUMN_DEFAULTS;
    }

    @Override
    public String getTableName() {
        return NEW_TABLE_NAME;
    }
}
