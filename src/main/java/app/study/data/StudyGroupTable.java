package app.study.data;

import app.database.TableContract;

/**
 * Group chats and the circle each belongs to, read and written by GroupChatInfoDao, which names
 * the table after GroupChatInfo. The group chat id is the key.
 */
public class StudyGroupTable extends TableContract {
    public static final String TABLE_NAME = "GroupChatInfo";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CIRCLE_ID = "circle_id";
    public static final String COLUMN_CIRCLE_NAME = "circle_name";
    public static final String COLUMN_LC_GROUP_CHAT_TYPE = "lc_group_chat_type";

    public static final String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_CIRCLE_ID,
            COLUMN_CIRCLE_NAME,
            COLUMN_LC_GROUP_CHAT_TYPE
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " integer",
            " text",
            " text"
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
        return new String[]{COLUMN_ID};
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
