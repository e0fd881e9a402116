/*
 * Reads and writes search-history rows through one shared instance. Most methods filter by search
 * type and by the puid of the account that is current at call time. saveOrUpdate uses exists to
 * choose between update and insert. The writing methods are synchronized on the instance, so no
 * other synchronized write can run between saveOrUpdate's check and its write. parseCursor turns a
 * cursor row into a SearchHistoryItem, and the manager reuses it.
 */
package app.search.history.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.database2.MainDbHolder;
import app.search.history.SearchHistoryItem;

import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchHistoryDao extends MainDbHolder {

    /**
     * Created lazily by getInstance from the application context rather than the caller's context.
     */
    public static SearchHistoryDao instance;

    public SearchHistoryDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SearchHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 查询出此搜索类型的历史记录
     */
    public List<SearchHistoryItem> queryHistory(int searchType) {
        List<SearchHistoryItem> list = new ArrayList<>();
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // Returns null when the database is not open but an empty list when no rows match, so
        // callers must handle both results.
        if (!db.isOpen()) {
            return null;
        }
        // Selects all columns for this type and the current account's puid, newest first by
        // searchTime. The int type is bound as a string, so 2 becomes "2".
        Cursor c = NBSSQLiteInstrumentation.query(db, HistoryTable.TABLE_NAME, null, HistoryTable.COLUMN_TYPE + " = ? and " + HistoryTable.COLUMN_PUID + " = ?",
                new String[]{searchType + "", AccountManager.getInstance().getCurrentAccount().getPuid()},
                null, null, "searchTime desc");
        if (c != null) {
            while (c.moveToNext()) {
                list.add(parseCursor(c));
            }
            c.close();
        }
        return list;
    }

    /**
     * Returns the first row that matches the type, keyword and current puid. It returns null when
     * the database is closed, the cursor is null or nothing matches, and it closes every non-null
     * cursor on both return paths.
     */
    public SearchHistoryItem queryItem(int searchType, String keyword) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }
        Cursor c = NBSSQLiteInstrumentation.query(db, HistoryTable.TABLE_NAME, null, HistoryTable.COLUMN_TYPE + " = ? and " + HistoryTable.COLUMN_KEYWORD + " = ? and " + HistoryTable.COLUMN_PUID + " = ?",
                new String[]{searchType + "", keyword, AccountManager.getInstance().getCurrentAccount().getPuid()},
                null, null, null);
        if (c == null) {
            return null;
        }
        List<SearchHistoryItem> list = new ArrayList<>();
        if (c.moveToNext()) {
            SearchHistoryItem item = parseCursor(c);
            c.close();
            return item;
        }
        c.close();
        return null;
    }

    /**
     * Expects a cursor positioned on a row that holds all five history columns; the queries here
     * pass a null projection, which selects every column. Columns are looked up by name, so their
     * order does not matter.
     */
    public SearchHistoryItem parseCursor(Cursor c) {
        SearchHistoryItem item = new SearchHistoryItem();
        item.setKeyword(c.getString(c.getColumnIndex(HistoryTable.COLUMN_KEYWORD)));
        item.setCount(c.getInt(c.getColumnIndex(HistoryTable.COLUMN_COUNT)));
        item.setSearchTime(c.getLong(c.getColumnIndex(HistoryTable.COLUMN_SEARCH_TIME)));
        item.setType(c.getInt(c.getColumnIndex(HistoryTable.COLUMN_TYPE)));
        item.setPuid(c.getString(c.getColumnIndex(HistoryTable.COLUMN_PUID)));
        return item;
    }

    /**
     * 插入数据
     */
    public synchronized boolean insert(SearchHistoryItem item) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        // The stored puid comes from the current account, not from item.getPuid(), so each
        // inserted row belongs to whoever is logged in at that moment.
        ContentValues values = new ContentValues();
        values.put(HistoryTable.COLUMN_KEYWORD, item.getKeyword());
        values.put(HistoryTable.COLUMN_COUNT, item.getCount());
        values.put(HistoryTable.COLUMN_SEARCH_TIME, item.getSearchTime());
        values.put(HistoryTable.COLUMN_TYPE, item.getType());
        values.put(HistoryTable.COLUMN_PUID, AccountManager.getInstance().getCurrentAccount().getPuid());
        // SQLite insert returns the new row id, or -1 on failure, so only a positive id counts as
        // success.
        long ret = NBSSQLiteInstrumentation.insert(db, HistoryTable.TABLE_NAME, null, values);
        if (ret > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断数据是否存在
     */
    public boolean exists(int searchType, String keyword) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        // Only the row count is used: any count above zero means the keyword exists.
        Cursor c = NBSSQLiteInstrumentation.query(db, HistoryTable.TABLE_NAME, null, HistoryTable.COLUMN_KEYWORD + " = ? and " + HistoryTable.COLUMN_TYPE + " = ? and " + HistoryTable.COLUMN_PUID + " = ?",
                new String[]{keyword, searchType + "", AccountManager.getInstance().getCurrentAccount().getPuid()},
                null, null, null);
        if (c == null) {
            return false;
        }
        int num = c.getCount();
        c.close();
        if (num > 0) {
            return true;
        }
        return false;
    }

    /**
     * 更新搜索历史
     */
    public synchronized boolean update(SearchHistoryItem item) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(HistoryTable.COLUMN_KEYWORD, item.getKeyword());
        values.put(HistoryTable.COLUMN_COUNT, item.getCount());
        values.put(HistoryTable.COLUMN_SEARCH_TIME, item.getSearchTime());
        values.put(HistoryTable.COLUMN_TYPE, item.getType());
        values.put(HistoryTable.COLUMN_PUID, AccountManager.getInstance().getCurrentAccount().getPuid());
        // Matches on the item's keyword and type plus the current puid, and rewrites all five
        // columns. It returns true only when at least one row changed, so a missing row gives
        // false and nothing is inserted.
        long ret = NBSSQLiteInstrumentation.update(db, HistoryTable.TABLE_NAME, values, HistoryTable.COLUMN_KEYWORD + " = ? and " + HistoryTable.COLUMN_TYPE + " = ? and " + HistoryTable.COLUMN_PUID + " = ?",
                new String[]{item.getKeyword(), item.getType() + "", AccountManager.getInstance().getCurrentAccount().getPuid()});
        if (ret > 0) {
            return true;
        }
        return false;
    }

    /**
     * 已存在则更新，否则插入
     */
    public synchronized boolean saveOrUpdate(SearchHistoryItem item) {
        // Type and keyword come from the item; both branches store the current account's puid.
        if (exists(item.getType(), item.getKeyword())) {
            return update(item);
        } else {
            return insert(item);
        }
    }


    /**
     * 删除此种类型的全部搜索记录
     */
    public synchronized boolean deleteByType(int type) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        long ret = NBSSQLiteInstrumentation.delete(db, HistoryTable.TABLE_NAME, HistoryTable.COLUMN_TYPE + " = ? and " + HistoryTable.COLUMN_PUID + " = ?",
                new String[]{type + "", AccountManager.getInstance().getCurrentAccount().getPuid()});
        // Returns false both when the database is closed and when no rows of this type existed,
        // because deleting zero rows is not counted as success.
        if (ret > 0) {
            return true;
        }
        return false;
    }

    /**
     * 将puid为空的原有数据更新为当前登录用户的puid
     */
    public synchronized void updatePuid() {
        String puid =  AccountManager.getInstance().getCurrentAccount().getPuid();
        // Without a current puid the migration is skipped and rows without an owner stay
        // untouched.
        if(TextUtils.isEmpty(puid)){
            return;
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        // The equality test catches rows with an empty puid and the IS NULL test catches rows with
        // a missing puid, because = never matches NULL in SQL.
        NBSSQLiteInstrumentation.execSQL(db, "update " + HistoryTable.TABLE_NAME + " set " + HistoryTable.COLUMN_PUID + "=? where "
                + HistoryTable.COLUMN_PUID + "= ? or " + HistoryTable.COLUMN_PUID + " is null", new String[]{puid,""});
    }

    /**
     * 删除某条关键字
     */
    public synchronized boolean deleteByKeyword(int type, String keyword) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        // Deletes the row for this keyword, type and current puid, and reports success only when a
        // row was removed.
        long ret = NBSSQLiteInstrumentation.delete(db, HistoryTable.TABLE_NAME, HistoryTable.COLUMN_KEYWORD + " = ? and " + HistoryTable.COLUMN_TYPE + " = ? and " + HistoryTable.COLUMN_PUID + " = ?",
                new String[]{keyword, type + "", AccountManager.getInstance().getCurrentAccount().getPuid()});
        return ret > 0;
    }
}
