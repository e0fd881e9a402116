package app.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads query results from cursors. Every method accepts a null cursor and closes the cursor it
 * was given once it has read it.
 */
public class BaseDatabase {

    public boolean exist(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps the first row, or returns null when there is none.
     */
    public <T> T get(Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
        List<T> list = new ArrayList<>();
        query(list, cursor, mapper);
        return list;
    }

    /**
     * Appends every mapped row to the given list, in cursor order.
     */
    public <T> void query(List<T> list, Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    public void query(Cursor cursor, CursorCallback callback) {
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                callback.onRow(cursor);
            }
        } finally {
            cursor.close();
        }
    }

    public <T> T query(Cursor cursor, ResultReader<T> reader) {
        if (cursor == null) {
            return null;
        }
        try {
            return reader.read(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the first column of the first row; 0 when there is no row.
     */
    public long queryForLong(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public int queryForInt(Cursor cursor) {
        return (int) queryForLong(cursor);
    }

    public short queryForShort(Cursor cursor) {
        return (short) queryForLong(cursor);
    }

    public float queryForFloat(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getFloat(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the first column of the first row as text; null when there is no row.
     */
    public String queryForString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
