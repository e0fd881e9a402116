package app.note.draft;

import app.database.TableContract;

/**
 * Note drafts, read and written by NoteDraftDao: the note2 columns plus the delete flag, the note
 * uuid and the sync flag, which draft inserts leave at their defaults.
 */
public class ChatDraftTable extends TableContract {
    public static final String TABLE_NAME = "note_draft";
    public static final String COLUMN_LOCAL_ID = "local_id";
    public static final String COLUMN_NOTEBOOK_LOCAL_ID = "notebook_local_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_ATTACHMENT = "attachment";
    public static final String COLUMN_EDIT_STATUS = "edit_status";
    public static final String COLUMN_STICK = "stick";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_TEMP_ATTACHMENT = "temp_attachment";
    public static final String COLUMN_RELATION_ID = "relation_id";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_IS_RTF = "is_rtf";
    public static final String COLUMN_ACTION = "action";
    public static final String COLUMN_TRANS_INFO = "transInfo";
    public static final String COLUMN_EDITOR_DATA_ID = "editor_data_id";
    public static final String COLUMN_VERSION_CODE = "version_code";
    public static final String COLUMN_IS_NORMAL_SAVE = "is_normal_save";
    public static final String COLUMN_RESOURCES_TYPE = "resourcesType";
    public static final String COLUMN_RESOURCES_ID = "resourcesId";
    public static final String COLUMN_EXTENSION = "extension";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_ATTACH_TITLES = "attachTitles";
    public static final String COLUMN_NOTE_DELETE = "note_delete";
    public static final String COLUMN_NOTE_UUID = "note_uuid";
    public static final String COLUMN_IS_SYNC = "is_sync";

    public static final String[] COLUMNS = new String[]{
            COLUMN_LOCAL_ID,
            COLUMN_NOTEBOOK_LOCAL_ID,
            COLUMN_TITLE,
            COLUMN_CONTENT,
            COLUMN_ATTACHMENT,
            COLUMN_EDIT_STATUS,
            COLUMN_STICK,
            COLUMN_TYPE,
            COLUMN_USER_ID,
            COLUMN_CREATE_TIME,
            COLUMN_UPDATE_TIME,
            COLUMN_SORT,
            COLUMN_TEMP_ATTACHMENT,
            COLUMN_RELATION_ID,
            COLUMN_TAG,
            COLUMN_IS_RTF,
            COLUMN_ACTION,
            COLUMN_TRANS_INFO,
            COLUMN_EDITOR_DATA_ID,
            COLUMN_VERSION_CODE,
            COLUMN_IS_NORMAL_SAVE,
            COLUMN_RESOURCES_TYPE,
            COLUMN_RESOURCES_ID,
            COLUMN_EXTENSION,
            COLUMN_CATEGORY,
            COLUMN_ATTACH_TITLES,
            COLUMN_NOTE_DELETE,
            COLUMN_NOTE_UUID,
            COLUMN_IS_SYNC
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
            " integer",
            " integer",
            " text",
            " text",
            " text",
            " text",
            " integer default 0",
            " integer default 0",
            " text",
            " text",
            " integer default 0",
            " integer default 0",
            " integer default 0",
            " text",
            " text",
            " integer default 0",
            " text",
            " integer default 0",
            " text",
            " integer default 0"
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
