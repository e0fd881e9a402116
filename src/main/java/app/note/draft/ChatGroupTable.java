package app.note.draft;

import app.database.TableContract;

/**
 * Notebooks (NoteBook) of the note database; local_id gets a unique index when the table is
 * created. Like note2, sort is kept as text.
 */
public class ChatGroupTable extends TableContract {
    public static final String TABLE_NAME = "note_book2";
    public static final String COLUMN_LOCAL_ID = "local_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_INTRODUCE = "introduce";
    public static final String COLUMN_PCID = "pcid";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_EDIT_STATUS = "edit_status";
    public static final String COLUMN_OPENED_STATE = "opened_state";
    public static final String COLUMN_OPERABLE = "operable";
    public static final String COLUMN_USERS_GROUP_ID = "users_group_id";
    public static final String COLUMN_FRIENDS_GROUP_IDS = "friends_group_ids";
    public static final String COLUMN_CIRCLE_GROUP_IDS = "circle_group_ids";
    public static final String COLUMN_DEPT_IDS = "dept_ids";
    public static final String COLUMN_GROUP_INFOS = "group_infos";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_STICK = "stick";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_VERSION_CODE = "version_code";
    public static final String COLUMN_DISPLAYABLE = "displayable";
    public static final String COLUMN_NUM_COUNT = "num_count";
    public static final String COLUMN_CAN_SYNC = "can_sync";
    public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_LOCAL_ID,
            COLUMN_NAME,
            COLUMN_INTRODUCE,
            COLUMN_PCID,
            COLUMN_USER_ID,
            COLUMN_EDIT_STATUS,
            COLUMN_OPENED_STATE,
            COLUMN_OPERABLE,
            COLUMN_USERS_GROUP_ID,
            COLUMN_FRIENDS_GROUP_IDS,
            COLUMN_CIRCLE_GROUP_IDS,
            COLUMN_DEPT_IDS,
            COLUMN_GROUP_INFOS,
            COLUMN_SORT,
            COLUMN_STICK,
            COLUMN_TAG,
            COLUMN_VERSION_CODE,
            COLUMN_DISPLAYABLE,
            COLUMN_NUM_COUNT,
            COLUMN_CAN_SYNC,
            COLUMN_LEVEL,
            COLUMN_DELETED,
            COLUMN_UPDATE_TIME
    };

    /**
     * Types pair by index with COLUMNS; integer flags and counts default to 0.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer default 0",
            " integer default 0",
            " integer default 0",
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer default 0",
            " text",
            " integer default 0",
            " integer default 0",
            " integer default 0",
            " integer default 0",
            " integer default 0",
            " integer default 0",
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
