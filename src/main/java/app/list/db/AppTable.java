package app.list.db;

import app.database.TableContract;

/**
 * The apps an account (owner and unit) has in its app list, per category.
 */
public class AppTable extends TableContract {
    public static final String TABLE_NAME = "tb_app_list";
    public static final String COLUMN_AID = "aid";
    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_CATA_ID = "cata_id";
    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_UNIT_ID = "unit_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_LOGO_URL = "logo_url";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_LOGIN_URL = "login_url";
    public static final String COLUMN_PROPERTIES = "properties";
    public static final String COLUMN_MSG = "msg";
    public static final String COLUMN_OTHER_CONFIG = "other_config";
    public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_LOGIN_ID = "login_id";
    public static final String COLUMN_USABLE = "usable";
    public static final String COLUMN_AVAILABLE = "available";
    public static final String COLUMN_NEED_LOGIN = "need_login";
    public static final String COLUMN_FOCUS = "focus";
    public static final String COLUMN_USE_CLIENT_TOOL = "use_client_tool";
    public static final String COLUMN_ORDER = "app_order";
    public static final String COLUMN_ACCOUNT_KEY = "account_key";

    public static final String[] COLUMNS = new String[]{
            COLUMN_AID,
            COLUMN_APP_ID,
            COLUMN_CATA_ID,
            COLUMN_OWNER,
            COLUMN_UNIT_ID,
            COLUMN_NAME,
            COLUMN_DESCRIPTION,
            COLUMN_LOGO_URL,
            COLUMN_URL,
            COLUMN_LOGIN_URL,
            COLUMN_PROPERTIES,
            COLUMN_MSG,
            COLUMN_OTHER_CONFIG,
            COLUMN_LEVEL,
            COLUMN_LOGIN_ID,
            COLUMN_USABLE,
            COLUMN_AVAILABLE,
            COLUMN_NEED_LOGIN,
            COLUMN_FOCUS,
            COLUMN_USE_CLIENT_TOOL,
            COLUMN_ORDER,
            COLUMN_ACCOUNT_KEY
    };

    public static final String[] COLUMN_TYPES = new String[]{
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_INTEGER,
            TYPE_INTEGER,
            TYPE_TEXT,
            TYPE_INTEGER,
            TYPE_INTEGER,
            TYPE_INTEGER,
            TYPE_INTEGER,
            TYPE_INTEGER,
            TYPE_TEXT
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
