package app.group.cache;

import android.provider.BaseColumns;

/**
 * Not a TableContract; its schema comes only from createTableSql.
 */
public class TopicReplyOrderTable {

    public static final class TopicReplyOrderColumns implements BaseColumns {

        public static final String TABLE_NAME = "tb_topic_reply_order";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_ORDERS = "orders";

        public static final String[] COLUMNS = new String[]{
                _ID,
                COLUMN_ID,
                COLUMN_TYPE,
                COLUMN_ORDERS
        };
    }

    /**
     * Plain CREATE TABLE with no IF NOT EXISTS, so it fails if the table already exists.
     */
    public static final String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TopicReplyOrderColumns.TABLE_NAME).append(" (");
        // _ID is the BaseColumns "_id", an autoincrement row id separate from COLUMN_ID "id".
        sb.append(TopicReplyOrderColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ");
        sb.append(TopicReplyOrderColumns.COLUMN_ID).append(" INTEGER").append(", ");
        sb.append(TopicReplyOrderColumns.COLUMN_TYPE).append(" INTEGER").append(", ");
        sb.append(TopicReplyOrderColumns.COLUMN_ORDERS).append(" INTEGER");
        sb.append(")");
        return sb.toString();
    }

}
