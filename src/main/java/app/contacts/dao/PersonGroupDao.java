/*
 * Keeps person groups (id, name, cnt, norder, insert and update times) in the shared PersonGroup
 * table, keyed by the integer id. A single DAO instance is created lazily from the application
 * context. save looks a group up with findById, then updates or inserts it. insertAll writes a
 * batch inside one transaction, while getAll and the delete methods work on the whole table or on
 * one id.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.study.contacts.PersonGroup;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database2.ContactDbHolder;
import app.database.AbstractRowMapper;
import app.database.RowMapper;

import java.util.List;

@NBSInstrumented
public class PersonGroupDao extends ContactDbHolder {
    public static PersonGroupDao instance;

    /**
     * Maps a cursor row into a PersonGroup. The column names here, such as insert_time and
     * update_time, must stay in step with the keys used in toContentValues.
     */
    public static final RowMapper<PersonGroup> mapper = new AbstractRowMapper<PersonGroup>() {
        @Override
        public PersonGroup mapRow(Cursor c) throws SQLiteException {
            PersonGroup p = new PersonGroup();
            p.setId(getInt(c, "id"));
            p.setName(getString(c, "name"));
            p.setCnt(getInt(c, "cnt"));
            p.setNorder(getInt(c, "norder"));
            p.setInserttime(getLong(c, "insert_time"));
            p.setUpdatetime(getLong(c, "update_time"));
            return p;
        }
    };

    public static synchronized PersonGroupDao getInstance(Context context) {
        if(instance == null) {
            instance = new PersonGroupDao(context.getApplicationContext());
        }
        return instance;
    }

    public PersonGroupDao(Context context) {
        super(context);
    }

    private ContentValues toContentValues(PersonGroup p) {
        ContentValues values = new ContentValues();
        // The id is written explicitly, so an inserted row keeps the caller's id.
        values.put("id", p.getId());
        values.put("name", p.getName());
        values.put("cnt", p.getCnt());
        values.put("norder", p.getNorder());
        values.put("insert_time", p.getInserttime());
        values.put("update_time", p.getUpdatetime());
        return values;
    }

    public boolean save(PersonGroup g) {
        if (g == null)
            return false;

        // An id already in the table leads to update, anything else to insert; a null from
        // findById is what marks a new group.
        if (findById(g.getId()) != null)
            return update(g);
        else
            return insert(g);
    }

    public PersonGroup findById(int id) {
        SQLiteDatabase db = dbManager.getReadableDb();
        String[] columns = {};
        String selection = "id" + "=?";
        // The int id is bound as its decimal text, for example 7 becomes "7".
        String[] selectionArgs = {"" + id};

        Cursor rawQuery = NBSSQLiteInstrumentation.query(db, "PersonGroup",
                columns, selection, selectionArgs, null, null, null);
        PersonGroup p = get(rawQuery, mapper);
        return p;
    }

    public boolean update(PersonGroup g) {
        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues values = toContentValues(g);
        String whereClause = "id" + "=?";
        String[] whereArgs = {"" + g.getId()};

        int raw = NBSSQLiteInstrumentation.update(db, "PersonGroup",
                values, whereClause, whereArgs);
        // True only if a row with this id existed and was changed.
        return (raw > 0);
    }


    public boolean insert(PersonGroup g) {
        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues values = toContentValues(g);

        long raw = NBSSQLiteInstrumentation.insert(db, "PersonGroup", null,
                values);
        return (raw > 0);
    }

    public boolean insertAll(List<PersonGroup> ps) {
        if (ps == null || ps.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = dbManager.getWritableDb();
        db.beginTransaction();
        // Entries that are null or carry id 0 are skipped. The rest are inserted inside one
        // transaction and committed together by setTransactionSuccessful before endTransaction.
        for (PersonGroup p : ps) {
            if (p != null && p.getId() != 0) {
                ContentValues values = toContentValues(p);
                NBSSQLiteInstrumentation.insert(db, "PersonGroup", null, values);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Returns true once the loop ends, without checking the result of each insert.
        return true;
    }

    public List<PersonGroup> getAll() {
        SQLiteDatabase db = dbManager.getReadableDb();
        String[] columns = {};

        Cursor rawQuery = NBSSQLiteInstrumentation.query(db, "PersonGroup",
                columns, null, null, null,
                null, null);
        List<PersonGroup> list = query(rawQuery, mapper);
        return list;
    }

    public boolean deleteAll() {
        SQLiteDatabase db = dbManager.getWritableDb();
        String whereClause = null;
        String[] whereArgs = null;
        NBSSQLiteInstrumentation.delete(db, "PersonGroup", whereClause,
                whereArgs);
        return true;
    }

    /**
     * Takes the id as a String and binds it as it is; the result is true whether or not a row was
     * removed.
     */
    public boolean delete(String id) {
        SQLiteDatabase db = dbManager.getWritableDb();
        String whereClause = "id=?";
        String[] whereArgs = {id};

        NBSSQLiteInstrumentation.delete(db, "PersonGroup", whereClause,
                whereArgs);
        return true;
    }
}
