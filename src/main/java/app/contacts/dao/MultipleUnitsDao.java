/*
 * Stores multiple-unit entries (name, fid, isOpenUnit) in a separate SQLite table for each
 * account, with the account's puid in the table name. getInstance hands out one shared DAO and
 * rebuilds it whenever the current account's puid changes. The constructor creates or upgrades
 * that account's table before any query runs. Rows are keyed by fid: save looks a row up with
 * findByFid and then chooses update or insert, while insertAll writes a batch in one transaction.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database2.ContactDbHolder;
import app.cache.store.Logger2;
import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;

import java.util.List;

@NBSInstrumented
public class MultipleUnitsDao extends ContactDbHolder {
    public static MultipleUnitsDao instance;

    /**
     * Turns one cursor row into a MultipleUnitsInfo by column name. It reads the same three
     * columns that toContentValues writes, so a column added to one must be added to the other.
     */
    public static final RowMapper<MultipleUnitsInfo> mapper = new AbstractRowMapper<MultipleUnitsInfo>() {
        @Override
        public MultipleUnitsInfo mapRow(Cursor c) throws SQLiteException {
            MultipleUnitsInfo p = new MultipleUnitsInfo();
            p.setName(getString(c, "name"));
            p.setFid(getString(c, "fid"));
            p.setIsOpenUnit(getString(c, "isOpenUnit"));
            return p;
        }
    };
    public String tableName = "";
    public String puid = "";

    /**
     * Reads the current account's puid on every call. For example, after switching from account A
     * to B the stored instance's puid no longer matches, so a new DAO bound to table
     * contact_multipunits_B replaces it. The application context is kept so the shared instance
     * does not hold the caller's context.
     */
    public static synchronized MultipleUnitsDao getInstance(Context context) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (instance == null || !TextUtils.equals(instance.puid, puid)) {
            instance = new MultipleUnitsDao(context.getApplicationContext(), puid);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public MultipleUnitsDao(Context context) {
        super(context);
    }

    // 每个用户(puid)使用单独的表
    public MultipleUnitsDao(Context context, String puid) {
        super(context);
        SQLiteDatabase db = dbManager.getWritableDb();

        this.tableName = "contact_multipunits_" + puid;
        this.puid = puid;
        Logger2.getLogger().i(MultipleUnitsDao.class.getSimpleName(),
                "SqliteContactMultipUnitsDao = " + tableName);
        // An existing table goes through updateTable instead of createTable, so an account's table
        // left from an earlier run is brought to the ContactMultiUnitsTable layout rather than
        // created again.
        if (DbRegistry.tableExists(db, tableName)) {
            DbRegistry.updateTable(db, new ContactMultiUnitsTable(), tableName);
        } else {
            DbRegistry.createTable(db, new ContactMultiUnitsTable(), tableName);
        }
    }

    private ContentValues toContentValues(MultipleUnitsInfo p) {
        ContentValues values = new ContentValues();
        values.put("name", p.getName());
        values.put("fid", p.getFid());
        values.put("isOpenUnit", p.getIsOpenUnit());
        return values;
    }

    public boolean save(MultipleUnitsInfo p) {
        if (p == null)
            return false;

        // The existence check and the write are two separate statements, matched on fid only, so a
        // stored row with the same fid is overwritten in full by update.
        if (findByFid(p.getFid()) != null)
            return update(p);
        else
            return insert(p);
    }

    public MultipleUnitsInfo findByFid(String fid) {
        SQLiteDatabase db = dbManager.getReadableDb();
        // An empty column array makes the query return every column, which the mapper reads.
        String[] columns = {};
        String selection = "fid" + "=?";
        // A null fid becomes the text "null" through the concatenation, so it matches only a row
        // whose fid is that string.
        String[] selectionArgs = {"" + fid};

        Cursor rawQuery = NBSSQLiteInstrumentation.query(db, tableName,
                columns, selection, selectionArgs, null, null, null);
        MultipleUnitsInfo p = get(rawQuery, mapper);
        return p;
    }

    public boolean update(MultipleUnitsInfo p) {
        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues values = toContentValues(p);
        String whereClause = "fid" + "=?";
        String[] whereArgs = {"" + p.getFid()};

        int raw = NBSSQLiteInstrumentation.update(db, tableName,
                values, whereClause, whereArgs);
        // True only when at least one row with this fid was changed; a missing row gives false and
        // is not inserted.
        return (raw > 0);
    }


    public boolean insert(MultipleUnitsInfo p) {
        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues values = toContentValues(p);
        long raw = NBSSQLiteInstrumentation.insert(db, tableName, null,
                values);
        // SQLiteDatabase insert yields -1 on failure, so a positive row id means the row was
        // written.
        return (raw > 0);
    }


    /**
     * Skips null entries and those whose fid is "0"; a null fid throws inside the try and is
     * swallowed. Any exception rolls back the whole batch and the method returns false.
     */
    public boolean insertAll(List<MultipleUnitsInfo> ps) {
        if (ps == null || ps.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = dbManager.getWritableDb();
        db.beginTransaction();
        try {
            for (MultipleUnitsInfo p : ps) {
                if (p != null && !p.getFid().equals("0")) {
                    ContentValues values = toContentValues(p);
                    NBSSQLiteInstrumentation.insert(db, tableName, null,
                            values);
                }
            }
            // Reached only if every insert ran without throwing. endTransaction in finally commits
            // when this was set and rolls back otherwise, including after the early return in
            // catch.
            db.setTransactionSuccessful();
        } catch (Exception ee) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public List<MultipleUnitsInfo> getAll() {
        SQLiteDatabase db = dbManager.getReadableDb();
        String[] columns = {};

        Cursor rawQuery = NBSSQLiteInstrumentation.query(db, tableName,
                columns, null, null, null,
                null, null);
        List<MultipleUnitsInfo> list = query(rawQuery, mapper);
        return list;
    }

    public boolean deleteAll() {
        SQLiteDatabase db = dbManager.getWritableDb();
        String whereClause = null;
        String[] whereArgs = null;
        NBSSQLiteInstrumentation.delete(db, tableName, whereClause,
                whereArgs);
        // Returns true whatever the delete removed, including when the table was already empty.
        return true;
    }

    public boolean delete(String fid) {
        SQLiteDatabase db = dbManager.getWritableDb();
        String whereClause = "fid=?";
        String[] whereArgs = {fid};

       NBSSQLiteInstrumentation.delete(db, tableName, whereClause,
                whereArgs);
        return true;
    }
}
