/*
 * Describes the list_noticefolder table schema. It holds eleven column names and a matching array
 * of SQL type strings, handed to TableContract through its overridden getters. The two arrays are
 * parallel: the entry at each index of COLUMN_TYPES is the type of the column at the same index of
 * COLUMNS.
 */
package app.notice.db;

import app.database.TableContract;

public class NoticeFolderTable extends TableContract {
    public static final String TABLE_NAME = "list_noticefolder";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_FOLDER_ID = "folderId";
    public static final String COLUMN_CREATER_PUID = "createrPuid";
    public static final String COLUMN_FOLDER_TOP = "folderTop";
    public static final String COLUMN_FOLDER_NAME = "folderName";
    public static final String COLUMN_NOTICE_COUNT = "noticeCount";
    public static final String COLUMN_FOLDER_ORDER = "folderOrder";
    public static final String COLUMN_FOLDER_UUID = "folderUuid";
    public static final String COLUMN_UNREAD_COUNT = "unreadCount";
    public static final String COLUMN_FOLDER_PID = "folderPid";
    public static final String COLUMN_SEND_FOLDER = "sendFolder";

    /**
     * The order here must match COLUMN_TYPES one for one. Adding or moving a column means editing
     * both arrays at the same position.
     */
    public static final String[] COLUMNS = {
            COLUMN_PUID,
            COLUMN_FOLDER_ID,
            COLUMN_CREATER_PUID,
            COLUMN_FOLDER_TOP,
            COLUMN_FOLDER_NAME,
            COLUMN_NOTICE_COUNT,
            COLUMN_FOLDER_ORDER,
            COLUMN_FOLDER_UUID,
            COLUMN_UNREAD_COUNT,
            COLUMN_FOLDER_PID,
            COLUMN_SEND_FOLDER
    };
    /**
     * Only index 4 (folderName) and index 7 (folderUuid) are text; all others are integer. The
     * leading space lets a name and its type be joined directly, as in "folderName text".
     */
    public static final String[] COLUMN_TYPES = {
            " integer",
            " integer",
            " integer",
            " integer",
            " text",
            " integer",
            " integer",
            " text",
            " integer",
            " integer",
            " integer"
    };

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    /**
     * The per-column type strings come from this getter, in the same index order as
     * getColumnNames.
     */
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
