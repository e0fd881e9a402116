/*
 * Persists ResControl records in the resControl table. replaceAll clears the table and writes a
 * new list inside one transaction. findByCataId reads one record back by category id through the
 * mapper, which rebuilds a ResControl from the same columns toContentValues writes. A lazily
 * created shared instance holds the application context. Each database call goes through
 * NBSSQLiteInstrumentation whenever the handle is a SQLiteDatabase.
 */
package course.resource.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.MainDbHolder;
import com.elnoren.mobile.resource.ResControl;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class ResControlDao extends MainDbHolder {
    /**
     * Shared instance built by getInstance; being public and non-final, it can also be read or
     * replaced directly.
     */
    public static ResControlDao instance;
    public ResControlDao(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists. The
     * inner test stops two threads that both passed the outer test from each building an instance.
     */
    public static ResControlDao getInstance(Context context){
        if (instance==null){
            synchronized (ResourceDao.class){
                if(instance==null){
                    // Holds the application context rather than the caller's, so the long-lived
                    // instance does not keep a shorter-lived context reachable.
                    instance = new ResControlDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Maps each ResControl field to its column. The mapper below reads the same nine columns, so a
     * field added here needs a matching line there.
     */
    private ContentValues toContentValues(ResControl resControl) {
        ContentValues values = new ContentValues();
        values.put(ResControlTable.COL_ACCOUNT_KEY, resControl.getAccountKey());
        values.put(ResControlTable.COL_AVAILABLE, resControl.getAvailable());
        values.put(ResControlTable.COL_CATA_ID, resControl.getCataid());
        values.put(ResControlTable.COL_CATA_NAME, resControl.getCataName());
        values.put(ResControlTable.COL_LOGIN_ID, resControl.getLoginId());
        values.put(ResControlTable.COL_LOGIN_URL, resControl.getLoginUrl());
        values.put(ResControlTable.COL_NEED_LOGIN, resControl.getNeedLogin());
        values.put(ResControlTable.COL_OTHER_CONFIG, resControl.getOtherConfig());
        values.put(ResControlTable.COL_USABLE_URL, resControl.getUsable());
        return values;
    }

    /**
     * Deletes all rows, then inserts the given list, inside one transaction so other readers see
     * either the old set or the new one. If anything throws, the transaction is ended and
     * rolled back.
     */
    public void replaceAll(List<ResControl> resControls) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.beginTransaction();
        try {
        // db is declared as SQLiteDatabase, so this test is true whenever db is non-null and the
        // instrumented calls are the ones that run.
        boolean b = db instanceof SQLiteDatabase;
        if(!b){
            db.delete(ResControlTable.TABLE_NAME, null, null);
        }else{
            NBSSQLiteInstrumentation.delete(db, ResControlTable.TABLE_NAME, null, null);
        }

        // An empty list leaves the table empty after the commit, because the delete above has
        // already removed every row.
        for (ResControl resControl : resControls) {
            ContentValues values = toContentValues(resControl);
            if(!b){
                db.insert(ResControlTable.TABLE_NAME, null, values);
            }else{
                NBSSQLiteInstrumentation.insert(db, ResControlTable.TABLE_NAME, null, values);
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the first row whose cataId equals the argument, or null when none matches. With
     * duplicate cataIds, SQLite picks which row comes first, since no ordering is given.
     */
    public ResControl findByCataId(String cataid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String[] columns = ResControlTable.COLUMNS;
        String selection = ResControlTable.COL_CATA_ID + " = ?";
        String[] selectionArgs = new String[]{cataid};
        Cursor cursor = null;
        boolean b = db instanceof SQLiteDatabase;
        if(!b){
            cursor = db.query(ResControlTable.TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        }else{
            cursor = NBSSQLiteInstrumentation.query(db, ResControlTable.TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        }
        ResControl resControl = null;
        if (cursor != null && cursor.moveToNext()) {
            resControl = mapper.mapRow(cursor);
        }
        cursor.close();
        return resControl;
    }


    /**
     * Reads each column by name through the AbstractRowMapper helpers, so it does not depend on
     * the order of ResControlTable.COLUMNS.
     */
    public final RowMapper<ResControl> mapper = new AbstractRowMapper<ResControl>() {

        @Override
        public ResControl map(Cursor c) throws SQLiteException {
            ResControl resControl = new ResControl();
            resControl.setAccountKey(getString(c, ResControlTable.COL_ACCOUNT_KEY));
            resControl.setCataid(getString(c, ResControlTable.COL_CATA_ID));
            resControl.setCataName(getString(c, ResControlTable.COL_CATA_NAME));
            resControl.setAvailable(getInt(c, ResControlTable.COL_AVAILABLE));
            resControl.setLoginId(getInt(c, ResControlTable.COL_LOGIN_ID));
            resControl.setLoginUrl(getString(c, ResControlTable.COL_LOGIN_URL));
            resControl.setNeedLogin(getInt(c, ResControlTable.COL_NEED_LOGIN));
            resControl.setOtherConfig(getString(c, ResControlTable.COL_OTHER_CONFIG));
            resControl.setUsable(getString(c, ResControlTable.COL_USABLE_URL));
            return resControl;
        }
    };
}
