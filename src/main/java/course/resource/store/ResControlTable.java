package course.resource.store;

import app.database.TableContract;

public class ResControlTable extends TableContract {

    public static final String TABLE_NAME = "resControl";
    public static final String COL_CATA_ID = "cataId";
    public static final String COL_CATA_NAME = "cataName";
    public static final String COL_AVAILABLE = "available";
    public static final String COL_NEED_LOGIN = "needLogin";
    public static final String COL_LOGIN_ID = "loginId";
    public static final String COL_LOGIN_URL = "loginUrl";
    public static final String COL_USABLE_URL = "usableUrl";
    public static final String COL_ACCOUNT_KEY = "accountKey";
    public static final String COL_OTHER_CONFIG = "otherConfig";
    /**
     * COLUMN_TYPES follows this order; available, needLogin and loginId are the integer columns.
     */
    public static String[] COLUMNS = new String[]{
            COL_CATA_ID, COL_CATA_NAME, COL_AVAILABLE, COL_NEED_LOGIN, COL_LOGIN_ID, COL_LOGIN_URL, COL_USABLE_URL
            , COL_ACCOUNT_KEY, COL_OTHER_CONFIG
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text", " text", " integer", " integer", " integer", " text", " text", " text", " text"
    };

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getDefaults() {
        return COLUMN_TYPES;
    }

    /**
     * Returns null; the types are supplied through getDefaults.
     */
    @Override
    public String[] getColumnTypes() {
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
