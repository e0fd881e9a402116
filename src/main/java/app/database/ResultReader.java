package app.database;

import android.database.Cursor;

/**
 * Reads a whole query result from its cursor, which starts before the first row.
 */
public interface ResultReader<T> {
    T read(Cursor cursor);
}
