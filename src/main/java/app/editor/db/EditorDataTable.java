/*
 * Describes the EditorData table to the TableContract base: its name, column names, declared types
 * and no defaults array. Both DAOs use these constants to write ContentValues and read cursors,
 * and EditorDataDraftTable inherits them for the draft table.
 */
package app.editor.db;

import app.database.TableContract;

public class EditorDataTable extends TableContract {

    public static final String TABLE_NAME = "EditorData";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String DESCRIBE = "describe";
    public static final String IMG_LIST = "img_list";
    public static final String ATTACHMENT_LIST = "attachment_list";
    /**
     * create_time and update_time hold System.currentTimeMillis values written by the DAOs.
     */
    public static final String CREATE_TIME = "create_time";
    public static final String UPDATE_TIME = "update_time";


    public static final String[] COLUMNS = new String[]{
            ID,
            TITLE,
            CONTENT,
            DESCRIBE,
            IMG_LIST,
            ATTACHMENT_LIST,
            CREATE_TIME,
            UPDATE_TIME
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getDefaults() {
        return null;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

}
