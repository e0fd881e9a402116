/*
 * Reuses every EditorDataTable column name and type for a separate EditorDataDraft table, and
 * answers false to canUpgrade for all versions.
 */
package app.editor.db;

import android.database.sqlite.SQLiteDatabase;

public class EditorDataDraftTable extends EditorDataTable {

    public static final String DRAFT_TABLE_NAME = "EditorDataDraft";

    @Override
    public String getTableName() {
        return DRAFT_TABLE_NAME;
    }

    @Override
    public boolean canUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

}
