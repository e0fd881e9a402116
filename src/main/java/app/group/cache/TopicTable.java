package app.group.cache;

import app.database.TableContract;

/**
 * Saved topic drafts of a group or a board, read and written by TopicHistoryDao. A row is found
 * by uid, uuid and either groupId or groupBBSId.
 */
public class TopicTable extends TableContract {
    public static final String TABLE_NAME = "newTopic";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_GROUP_ID = "groupId";
    public static final String COLUMN_GROUP_BBSID = "groupBBSId";
    public static final String COLUMN_TOPIC_CONTENT = "topicContent";
    public static final String COLUMN_TOPIC_TITLE = "topicTitle";
    public static final String COLUMN_SELECT_IMG = "selectImg";
    public static final String COLUMN_ATTACHMENTS = "attachments";
    public static final String COLUMN_TEMP_ATTACHMENT = "temp_attachment";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_IS_NORMAL_SAVE = "is_normal_save";
    public static final String COLUMN_RTF_CONTENT = "rtf_content";
    public static final String COLUMN_ISRTF = "isrtf";
    public static final String COLUMN_FORDID = "fordid";
    public static final String COLUMN_CHAPTER_ID = "chapterId";
    public static final String COLUMN_DESCRIBES = "describes";
    public static final String COLUMN_TAGS = "tags";
    public static final String COLUMN_NOTE_CONTENT = "noteContent";
    public static final String COLUMN_IS_EDIT = "isEdit";
    public static final String COLUMN_FOLDER_UUID = "folder_uuid";
    public static final String COLUMN_TOPIC_LABEL = "topicLabel";
    public static final String COLUMN_TOPIC_SYNC = "topicSync";
    public static final String COLUMN_TOPIC_STATE = "topicState";
    public static final String COLUMN_CONTENT_IMGS = "content_imgs";
    public static final String COLUMN_CREATETIME = "createtime";
    public static final String COLUMN_UPDATETIME = "updatetime";

    public static final String[] COLUMNS = new String[]{
            COLUMN_UID,
            COLUMN_GROUP_ID,
            COLUMN_GROUP_BBSID,
            COLUMN_TOPIC_CONTENT,
            COLUMN_TOPIC_TITLE,
            COLUMN_SELECT_IMG,
            COLUMN_ATTACHMENTS,
            COLUMN_TEMP_ATTACHMENT,
            COLUMN_UUID,
            COLUMN_IS_NORMAL_SAVE,
            COLUMN_RTF_CONTENT,
            COLUMN_ISRTF,
            COLUMN_FORDID,
            COLUMN_CHAPTER_ID,
            COLUMN_DESCRIBES,
            COLUMN_TAGS,
            COLUMN_NOTE_CONTENT,
            COLUMN_IS_EDIT,
            COLUMN_FOLDER_UUID,
            COLUMN_TOPIC_LABEL,
            COLUMN_TOPIC_SYNC,
            COLUMN_TOPIC_STATE,
            COLUMN_CONTENT_IMGS,
            COLUMN_CREATETIME,
            COLUMN_UPDATETIME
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
            " text",
            " text",
            " text",
            " text",
            " integer default 0",
            " text",
            " integer default 0",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer default 0",
            " text",
            " text",
            " integer default 0",
            " integer default 0",
            " text",
            " integer",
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
