package app.database;

import android.database.Cursor;

/**
 * Called once for each row of a query, with the cursor moved to that row.
 */
public interface CursorCallback {
    void onRow(Cursor cursor);
}
