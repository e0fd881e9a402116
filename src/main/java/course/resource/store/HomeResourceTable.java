/*
 * Declares the homeResource table for the table registry as an array of column names and a
 * same-order array of SQL types. The type array is exposed through getDefaults, while
 * getColumnTypes returns null.
 */
package course.resource.store;

import app.database.TableContract;

public class HomeResourceTable extends TableContract {

    public static final String TABLE_NAME = "homeResource";
    public static final String COL_CATA_ID = "cataId";
    public static final String COL_CATA_NAME = "cataName";
    public static final String COL_KEY = "key";
    public static final String COL_TOP_SIGN = "topSign";
    public static final String COL_OWNER = "owner";
    public static final String COL_UNIT_ID = "unitId";
    public static final String COL_RES_ORDER = "resOrder";
    public static final String COL_CONTENT = "content";
    /**
     * Position i here pairs with COLUMN_TYPES[i]; topSign and resOrder are the two integer columns
     * and the other six are text.
     */
    public static String[] COLUMNS = new String[]{
            COL_CATA_ID, COL_CATA_NAME, COL_KEY, COL_TOP_SIGN, COL_OWNER, COL_UNIT_ID, COL_RES_ORDER
            , COL_CONTENT
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text", " text", " text", " integer", " text", " text", " integer", " text"
    };

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return null;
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
