package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Base of row mappers, with column readers by name: a column the cursor doesn't have, or a null
 * value, reads as null for text and 0 for numbers.
 * <p>
 * A mapper overrides one of {@link #mapRow}, {@link #map} or {@link #fromCursor}; mapRow calls
 * map, which calls fromCursor.
 */
public abstract class AbstractRowMapper<T> implements RowMapper<T> {

    @Override
    public T mapRow(Cursor cursor) throws SQLiteException {
        return map(cursor);
    }

    public T map(Cursor cursor) throws SQLiteException {
        return fromCursor(cursor);
    }

    public T fromCursor(Cursor cursor) throws SQLiteException {
        throw new UnsupportedOperationException(getClass().getName() + " maps no rows: override mapRow");
    }

    private static int column(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index >= 0 && !cursor.isNull(index) ? index : -1;
    }

    public static String getString(Cursor cursor, String columnName) {
        int index = column(cursor, columnName);
        return index >= 0 ? cursor.getString(index) : null;
    }

    public static int getInt(Cursor cursor, String columnName) {
        int index = column(cursor, columnName);
        return index >= 0 ? cursor.getInt(index) : 0;
    }

    public static long getLong(Cursor cursor, String columnName) {
        int index = column(cursor, columnName);
        return index >= 0 ? cursor.getLong(index) : 0L;
    }

    public static double getDouble(Cursor cursor, String columnName) {
        int index = column(cursor, columnName);
        return index >= 0 ? cursor.getDouble(index) : 0d;
    }

    public static byte[] getBlob(Cursor cursor, String columnName) {
        int index = column(cursor, columnName);
        return index >= 0 ? cursor.getBlob(index) : null;
    }
}
