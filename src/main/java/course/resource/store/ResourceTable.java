/*
 * Declares the resource table for the registry as an array of column names and a same-order array.
 * Each entry of that second array holds the SQL type and, for the integer columns, a default
 * value. The combined array is returned by getDefaults, and getColumnTypes returns null.
 */
package course.resource.store;

import app.database.TableContract;

public class ResourceTable extends TableContract {

    public static final String TABLE_NAME = "resource";

    public static final String COL_OWNER = "owner";
    public static final String COL_UNIT_ID = "unitId";
    public static final String COL_CATA_ID = "cataId";
    public static final String COL_CATA_NAME = "cataName";
    public static final String COL_KEY = "key";
    public static final String COL_FOLDER_ID = "folderId";
    public static final String COL_CONTENT = "content";
    public static final String COL_RES_ORDER = "resOrder";
    public static final String COL_TOP_SIGN = "topSign";
    public static final String COL_SUB_COUNT = "subCount";
    public static final String COL_PRAISE_COUNT = "praiseCount";
    public static final String COL_REVIEW_COUNT = "reviewCount";
    public static final String COL_READ_COUNT = "readCount";
    public static final String COL_FLAG = "_flag";

    /**
     * Fourteen columns, each of which must match COLUMN_TYPES by index, so a new column is
     * appended to both arrays at the same position.
     */
    public static String[] COLUMNS = new String[]{
            COL_CATA_ID,COL_CATA_NAME,COL_KEY,
            COL_TOP_SIGN,COL_OWNER,COL_UNIT_ID,
            COL_RES_ORDER,COL_CONTENT, COL_FOLDER_ID
            ,COL_SUB_COUNT,COL_PRAISE_COUNT,COL_REVIEW_COUNT,COL_READ_COUNT
            ,COL_FLAG
    };
    /**
     * Worked pairing: index 8, folderId, is an integer with default -1. topSign, resOrder, the
     * four count columns and _flag default to 0.
     */
    public static final String[] COLUMN_TYPES = new String[] {
            " text",
            " text",
            " text",
            " integer default 0",
            " text",
            " text",
            " integer default 0",
            " text",
            " integer default -1",
            " integer default 0",
            " integer default 0",
            " integer default 0",
            " integer default 0",
            " integer default 0",
    };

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

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
