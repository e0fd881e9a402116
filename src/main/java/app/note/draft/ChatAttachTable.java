package app.note.draft;

import app.database.TableContract;

/**
 * Attachments of chat messages: the local file and its uploaded address.
 */
public class ChatAttachTable extends TableContract {
    public static final String TABLE_NAME = "chat_attach";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_LOCAL_PATH = "local_path";
    public static final String COLUMN_URL = "url";

    public static final String[] COLUMNS = new String[]{
            COLUMN_MSG_ID,
            COLUMN_LOCAL_PATH,
            COLUMN_URL
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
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
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
