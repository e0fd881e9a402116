/*
 * Stores and queries contact rows for one signed-in account in a per-account SQLite table, and
 * keeps the in-memory ContactCache in step with many of its reads and writes. getInstance builds
 * the instance for the current account. Its constructor creates or upgrades the table, deletes
 * rows that repeat a (uid, fid, cata) key, and creates a unique index named INDEX_ID over those
 * columns if no index of that name exists yet. One person may own several rows that differ by
 * cata, fid or unitFid, so lookups return every row, collapse rows by uid, or merge them in
 * listWhere by summing cata. Keyword searches build LIKE clauses with bound parameters and hand
 * them to listWhere, listByWhere or listByWhereGrouped. Bulk writes run inside transactions.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.cache.store.Logger2;
import app.async.AsyncCallback;
import app.contacts.ContactCache;
import app.contacts.ErrorReporter;
import app.contacts.event.ContactPersonEvent;
import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.ContactDbHolder;
import app.image3.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * Every database call below picks between the plain SQLiteDatabase method and the static
 * instrumentation wrapper, passing the same arguments to each, so a change to one query must be
 * made in both branches.
 */
@NBSInstrumented
public class ContactPersonInfoDao extends ContactDbHolder {
    public static final String TAG = "ContactPersonInfoDao";
    /**
     * Puid of the account this table belongs to; getInstance compares it with the current account
     * to decide whether to rebuild. Stays empty with the one-argument constructor.
     */
    public String ownerPuid = "";
    /**
     * Per-account table name, "ContactPersonInfo_" followed by the owner puid; every query here
     * targets it except the PersonInGroup lookups and the persons_depts_ subquery.
     */
    public String tableName = "";
    /**
     * Shared instance created by getInstance and cleared by reset.
     */
    public static ContactPersonInfoDao instance;

    /**
     * Maps every stored column, including unitFid and description, into a ContactPersonInfo. When
     * a query selects fewer columns, as listWhere does, only the selected ones carry row data.
     */
    public static final RowMapper<ContactPersonInfo> FULL_MAPPER = new AbstractRowMapper<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo mapRow(Cursor c) throws SQLiteException {
            ContactPersonInfo p = new ContactPersonInfo();
            p.setId(getInt(c, "id"));
            p.setUid(getString(c, "uid"));
            p.setPuid(getString(c, "puid"));
            p.setFid(getString(c, "fid"));
            p.setDxfid(getString(c, "dxfid"));
            p.setPpfid(getString(c, "ppfid"));
            p.setName(getString(c, "name"));
            p.setNick(getString(c, "nick"));
            p.setCata(getInt(c, "cata"));
            p.setPhone(getString(c, "phone"));
            p.setEmail(getString(c, "email"));
            p.setFullpinyin(getString(c, "fullpinyin"));
            p.setSimplepinyin(getString(c, "simplepinyin"));
            p.setDept(getString(c, "dept"));
            p.setDeptID(getString(c, "dept_id"));
            p.setRights(getString(c, "rights"));
            p.setPic(getString(c, "pic"));
            p.setType(getInt(c, "type"));
            p.setSex(getInt(c, "sex"));
            p.setStatus(getInt(c, "status"));
            p.setSchoolname(getString(c, "schoolname"));
            p.setTopsign(getInt(c, "topsign"));
            p.setInsertTime(getLong(c, "insertTime"));
            p.setAttentionTime(getLong(c, "attentionTime"));
            p.setAlias(getString(c, "alias"));
            p.setPpath(getString(c, "ppath"));
            p.setUnitFid(getString(c, "unitFid"));
            p.setDescription(getString(c, "description"));
            p.setRole(getString(c, "role"));
            return p;
        }
    };

    /**
     * Lighter mapping used by the grouped keyword searches: uid, puid, name, nick, dept, role,
     * pic, cata, schoolname, fid, unitFid, fullpinyin and description. Fields such as id, phone,
     * email and alias are never set and keep the values a new ContactPersonInfo starts with.
     */
    public static final RowMapper<ContactPersonInfo> SIMPLE_MAPPER = new AbstractRowMapper<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo mapRow(Cursor c) throws SQLiteException {
            ContactPersonInfo p = new ContactPersonInfo();
            p.setUid(getString(c, "uid"));
            p.setPuid(getString(c, "puid"));
            p.setName(getString(c, "name"));
            p.setNick(getString(c, "nick"));
            p.setDept(getString(c, "dept"));
            p.setRole(getString(c, "role"));
            p.setPic(getString(c, "pic"));
            p.setCata(getInt(c, "cata"));
            p.setSchoolname(getString(c, "schoolname"));
            p.setFid(getString(c, "fid"));
            p.setUnitFid(getString(c, "unitFid"));
            p.setFullpinyin(getString(c, "fullpinyin"));
            p.setDescription(getString(c, "description"));
            return p;
        }
    };

    /**
     * Leaves tableName and ownerPuid empty and creates no table; the query methods build SQL from
     * tableName, so they depend on the two-argument constructor having set it.
     */
    public ContactPersonInfoDao(Context context) {
        super(context);
    }

    /**
     * Opens the writable database, then creates the owner's table or upgrades the existing one to
     * ContactPersonTable's layout before any cleanup runs. The duplicate delete must come before
     * the index, because SQLite refuses to build a unique index over rows that already repeat a
     * key. Both statements share one try, so a failure is only logged and the instance is still
     * returned.
     */
    public ContactPersonInfoDao(Context context, String owner) {
        super(context);
        SQLiteDatabase db = dbManager.getWritableDatabase();
        // For owner "12345" the table is ContactPersonInfo_12345.
        tableName = "ContactPersonInfo_" + owner;
        ownerPuid = owner;
        Logger2.getLogger().v(ContactPersonInfoDao.class.getSimpleName(),
                "SqliteContactPersonInfoDao = " + tableName);
        // An existing table is brought up to date instead of recreated, so stored rows survive a
        // rebuild of the instance.
        if (DbRegistry.tableExists(db, tableName)) {
            DbRegistry.upgradeTable(db, new ContactPersonTable(), tableName);
        } else {
            DbRegistry.createTable(db, new ContactPersonTable(), tableName);
        }
        try {
            // Example: three rows keyed (u, f, 1) with rowids 4, 9 and 12 leave only rowid 12.
            String sqlDelete = getDeleteDuplicateSql();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqlDelete);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqlDelete);
            }
            // Because of "if not exists", later constructions do not try to recreate the index.
            // Where the index covers this table, an insert that repeats a (uid, fid, cata) key
            // fails, and a replace overwrites the older row.
            String sqlUnique = getUniqueIndexSql();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqlUnique);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqlUnique);
            }
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, "Exception = " + e.toString());
        }
    }

    /**
     * Synchronized so concurrent callers share one instance per account. A null context falls back
     * to the application from AppLifecycleManager, and the application context is what gets passed
     * on. The instance is rebuilt whenever the current account's puid differs from ownerPuid, for
     * example after switching accounts, which reruns the table setup for the new owner.
     */
    public static synchronized ContactPersonInfoDao getInstance(Context context) {
        if (context == null) {
            context = AppLifecycleManager.getInstance().getApplication();
        }
        AccountManager accountManager = AccountManager.getInstance();
        // getCurrentAccount must return an account here; a null result would throw before any
        // instance is built.
        String puid = accountManager.getCurrentAccount().getPuid();
        if (instance == null || !TextUtils.equals(instance.ownerPuid, puid)) {
            instance = new ContactPersonInfoDao(context.getApplicationContext(), puid);
        }
        return instance;
    }

    /**
     * Forces the next getInstance to construct a fresh instance even when the account has not
     * changed.
     */
    public static void reset() {
        instance = null;
    }

    // Keeps only the newest row for each (uid, fid, cata) so the unique index can be created.
    private String getDeleteDuplicateSql() {
        return "delete from " + tableName +
                " where rowid not in(select max(rowid) from " + tableName +
                " group by uid, fid, cata)";
    }

    public String getUniqueIndexSql() {
        return "create unique index if not exists INDEX_ID on " + tableName + "(uid,fid,cata)";
    }

    /**
     * Matches rows with cata below 8 whose name, simplepinyin, space-stripped fullpinyin or alias
     * contains the keyword. Spaces in the keyword become wildcards, so "li ming" turns into
     * "%li%ming%". Results go through listWhere, so a person's rows that agree on all grouped
     * columns come back as one entry with summed cata. Returns null, not an empty list, for a null
     * or empty keyword.
     */
    public List<ContactPersonInfo> searchByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        String pattern = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        List<String> params = new ArrayList<>();
        where.append("cata<8 and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        params.add(pattern);
        params.add(pattern);
        params.add(pattern);
        // Phone and email are searched only for keywords longer than three characters: "abc" binds
        // four parameters, "abcd" binds six. Parameters must be added in the same order as the
        // placeholders they fill.
        if (keyword.length() > 3) {
            where.append("phone like ? or ");
            params.add(pattern);
            where.append("email like ?  or ");
            params.add(pattern);
        }
        where.append("alias like ?)");
        params.add(pattern);
        return listWhere(where.toString(), params.toArray(new String[0]));
    }

    /**
     * Loads uncached contacts into ContactCache off the calling thread. The caller's list is
     * edited in place: uids already cached or already pending are removed, and the rest are marked
     * pending so an overlapping call skips them. If nothing remains, the method returns without
     * starting a task or invoking callback. Otherwise the task reads every row for the remaining
     * uids, puts each into the cache, then calls ContactCache.remove for each requested uid;
     * callback receives the task's null result.
     */
    public void loadByUidsAsync(List<String> uids, final AsyncCallback callback, Executor executor) {
        // Walks backwards so that remove(i) never shifts an index that has not been visited yet.
        for (int i = uids.size() - 1; i >= 0; i--) {
            final String uid = uids.get(i);
            ContactPersonInfo cache = ContactCache.getInstance().getByUid(uid);
            if (cache != null || ContactCache.getInstance().isPending(uid)) {
                uids.remove(i);
            } else {
                ContactCache.getInstance().putPending(uid);
            }
        }
        if (uids.isEmpty()) {
            return;
        }
        // The task reads the trimmed uids list later on another thread, so the caller must not
        // modify that list until the task finishes.
        TaskExecutor.getInstance().<String>execute(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                long start = System.currentTimeMillis();
                // listByUids returns one entry per row, so a uid with several rows is put into the
                // cache several times.
                List<ContactPersonInfo> list = listByUids(uids);
                for (ContactPersonInfo p : list) {
                    ContactCache.getInstance().put(p);
                }
                // Runs after all puts and covers uids that had no row as well as loaded ones.
                for (String uid : uids) {
                    ContactCache.getInstance().remove(uid);
                }
                Logger2.getLogger().i(TAG, "loadPersonListByUidsForConversation:" + (System.currentTimeMillis() - start) + ";" +
                        "   listSize:" + uids.size() + ";" + list.size());
                return null;
            }
        }).setCallback(new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Builds a uid-to-contact map from a single "uid in (...)" query. Returns an empty map for
     * null or empty input, and whatever was collected so far if an exception occurs. When a uid
     * has several rows, the row read last overwrites the earlier ones in the map.
     */
    public Map<String, ContactPersonInfo> getMapByUids(List<String> uids) {
        Map<String, ContactPersonInfo> result = new HashMap<>();
        if (uids == null || uids.isEmpty()) {
            return result;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < uids.size(); i++) {
            String uid = uids.get(i);
            // Each uid is quoted as an SQL string literal, so ["7", "o'k"] becomes ('7','o''k');
            // String.valueOf turns a null element into the literal 'null'.
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(uid)));
            if (i < uids.size() - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        try {
            SQLiteDatabase database = dbManager.getReadableDatabase();
            Cursor cursor;
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.query
                        (tableName, null, "uid in " + builder.toString(), null, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query
                        (database, tableName, null, "uid in " + builder.toString(), null, null, null, null);
            }
            // A null cursor simply leaves the map empty.
            while (cursor != null && cursor.moveToNext()) {
                ContactPersonInfo bean = FULL_MAPPER.mapRow(cursor);
                if (bean != null) {
                    result.put(bean.getUid(), bean);
                }
            }
        } catch (Exception e) {
            Logger2.getLogger().e("getPersonMapByUids e = " + e.toString());
        }
        return result;
    }

    /**
     * Same fields as searchByKeyword but limited to cata 1, 2, 16 or 17, and built as a raw query
     * that keeps one row per uid. Rows are mapped with SIMPLE_MAPPER. Returns null for an empty
     * keyword.
     */
    public List<ContactPersonInfo> searchFriendsByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        String pattern = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        List<String> params = new ArrayList<>();
        where.append("(");
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        params.add(pattern);
        params.add(pattern);
        params.add(pattern);
        if (keyword.length() > 3) {
            where.append("phone like ? or ");
            params.add(pattern);
            where.append("email like ?  or ");
            params.add(pattern);
        }
        where.append("alias like ?").append(") and  (").append("cata").append("=1 or ")
                .append("cata").append("=16 or ").append("cata").append("=17 or ").append("cata").append("=2)");
        params.add(pattern);
        SQLiteDatabase database = dbManager.getReadableDatabase();
        // With min(cata) as the only aggregate, SQLite fills the bare columns of each uid group
        // from the row that holds the smallest cata. A uid with rows of cata 16 and 1 therefore
        // yields its cata 1 row.
        String sql = "select min(cata) as cata,* from " + tableName + " where " + where.toString() +
                " group by uid order by cata";
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(sql, params.toArray(new String[0]));
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, params.toArray(new String[0]));
        }
        return query(cursor, SIMPLE_MAPPER);
    }

    /**
     * Same cata filter as searchFriendsByKeyword, but every matching row is returned ungrouped and
     * ordered by fullpinyin then name, so a person with rows in several catas appears once per
     * row. The name is matched with spaces removed: stored "Li Ming" becomes "LiMing", which
     * "%liming%" matches because SQLite LIKE ignores ASCII case.
     */
    public List<ContactPersonInfo> searchAllByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        String pattern = "%" + keyword.replace(" ", "%") + "%";
        Logger2.getLogger().d("kw = " + pattern);
        StringBuilder where = new StringBuilder();
        List<String> params = new ArrayList<>();
        where.append("(");
        where.append("simplepinyin like ? or replace(name,' ','') like ? or replace(fullpinyin,' ','') like ? or ");
        params.add(pattern);
        params.add(pattern);
        params.add(pattern);
        if (keyword.length() > 3) {
            where.append("phone like ? or ");
            params.add(pattern);
            where.append("email like ?  or ");
            params.add(pattern);
        }
        where.append("alias like ?").append(") and  (").append("cata").append("=1 or ")
                .append("cata").append("=16 or ").append("cata").append("=17 or ").append("cata").append("=2)");
        params.add(pattern);
        SQLiteDatabase database = dbManager.getReadableDatabase();
        StringBuilder sql = (new StringBuilder()).append("select").append(" * ").append("from ").append(tableName)
                .append(" where ").append(where.toString()).append(" order by fullpinyin , name");
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(sql.toString(), params.toArray(new String[0]));
        } else {
            cursor = NBSSQLiteInstrumentation
                    .rawQuery(database, sql.toString(), params.toArray(new String[0]));
        }
        Logger2.getLogger().info("sql = " + sql.toString());
        return query(cursor, SIMPLE_MAPPER);
    }

    /**
     * Identical to searchAllByKeyword except that cata 1 rows are excluded, leaving cata 2, 16 and
     * 17.
     */
    public List<ContactPersonInfo> searchUnitByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        String pattern = "%" + keyword.replace(" ", "%") + "%";
        Logger2.getLogger().d("kw = " + pattern);
        StringBuilder where = new StringBuilder();
        List<String> params = new ArrayList<>();
        where.append("(");
        where.append("simplepinyin like ? or replace(name,' ','') like ? or replace(fullpinyin,' ','') like ? or ");
        params.add(pattern);
        params.add(pattern);
        params.add(pattern);
        if (keyword.length() > 3) {
            where.append("phone like ? or ");
            params.add(pattern);
            where.append("email like ?  or ");
            params.add(pattern);
        }
        where.append("alias like ?").append(") and  (").append("cata").append("=16 or ")
                .append("cata").append("=17 or ").append("cata").append("=2)");
        params.add(pattern);
        SQLiteDatabase database = dbManager.getReadableDatabase();
        StringBuilder sql = (new StringBuilder()).append("select").append(" * ").append("from ").append(tableName)
                .append(" where ").append(where.toString()).append(" order by fullpinyin , name");
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(sql.toString(), params.toArray(new String[0]));
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(
                    database, sql.toString(), params.toArray(new String[0]));
        }
        Logger2.getLogger().info("sql = " + sql.toString());
        return query(cursor, SIMPLE_MAPPER);
    }

    /**
     * Lists contacts whose uid appears with deptId in the persons_depts_ table, one row per uid.
     * That table name comes from the current account's puid, not from ownerPuid, so both must
     * refer to the same account for the subquery to match this table.
     */
    public List<ContactPersonInfo> listByDeptId(String deptId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "select *  from " + tableName + " where uid in (select uid from  persons_depts_" + puid
                + " where deptid = ?) group by uid";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, new String[]{deptId});
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{deptId});
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Searches the members of one unit or department. With isUnit it keeps cata 1 or 16, filtered
     * by unitFid when unitRole is 1 and by dept_id otherwise; without isUnit it keeps cata 2, 4 or
     * 17 filtered by dept_id. deptId is inlined into the clause rather than bound, so it must be
     * text that forms a valid SQL operand, such as a number. Results go through listWhere with
     * summed cata; null for an empty keyword.
     */
    public List<ContactPersonInfo> searchDeptMembers(String keyword, boolean isUnit, int unitRole, String deptId) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        String pattern = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        List<String> params = new ArrayList<>();
        if (isUnit) {
            if (unitRole == 1) {
                where.append("(cata =1 or cata =16) and unitFid=" + deptId + " and (");
            } else {
                where.append("(cata =1 or cata =16) and dept_id=" + deptId + " and (");
            }
        } else {
            where.append("(cata =2 or cata =4 or cata =17) and dept_id=" + deptId + " and (");
        }
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        params.add(pattern);
        params.add(pattern);
        params.add(pattern);
        if (keyword.length() > 3) {
            where.append("phone like ? or ");
            params.add(pattern);
            where.append("email like ?  or ");
            params.add(pattern);
        }
        where.append("alias like ?)");
        params.add(pattern);
        return listWhere(where.toString(), params.toArray(new String[0]));
    }

    /**
     * Same filters as searchDeptMembers, additionally limited to uids. uids is a preformatted
     * comma-separated list inlined as-is, for example "'a','b'". Returns null when either keyword
     * or uids is empty.
     */
    public List<ContactPersonInfo> searchDeptMembersInUids(String keyword, boolean isUnit, int unitRole, String deptId, String uids) {
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(uids)) {
            return null;
        }
        String pattern = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        if (!TextUtils.isEmpty(uids)) {
            where.append(" uid in (" + uids + ") and ");
        }
        List<String> params = new ArrayList<>();
        if (isUnit) {
            if (unitRole == 1) {
                where.append("(cata =1 or cata =16) and unitFid=" + deptId + " and (");
            } else {
                where.append("(cata =1 or cata =16) and dept_id=" + deptId + " and (");
            }
        } else {
            where.append("(cata =2 or cata =4 or cata =17) and dept_id=" + deptId + " and (");
        }
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        params.add(pattern);
        params.add(pattern);
        params.add(pattern);
        if (keyword.length() > 3) {
            where.append("phone like ? or ");
            params.add(pattern);
            where.append("email like ?  or ");
            params.add(pattern);
        }
        where.append("alias like ?)");
        params.add(pattern);
        return listWhere(where.toString(), params.toArray(new String[0]));
    }

    /**
     * Inserts with an empty unitFid when neither the cache nor the table knows the uid; otherwise
     * updates every row for that uid through updateInfo. A cache hit alone selects the update
     * path. If the table then has no row for the uid, nothing is written and false is returned.
     */
    public boolean saveOne(ContactPersonInfo info) {
        if (info == null) {
            return false;
        }
        ContactPersonInfo exists = findByUidOrCache(info.getUid());
        if (exists == null) {
            return insertWithUnit(info, "");
        } else {
            return updateInfo(info);
        }
    }

    /**
     * Holds this instance's lock while it looks for a row matching uid, unitFid and cata, then
     * either inserts a new row or updates that row. The lookup and the update match on the cata
     * argument, but the written values take cata from info, so the row ends up with
     * info.getCata(). Returns false for null info, an empty unitFid, no row changed, or any
     * exception.
     */
    public boolean saveWithUnit(ContactPersonInfo info, String unitFid, int cata) {
        synchronized (this) {
            boolean success = false;
            if (info != null && !TextUtils.isEmpty(unitFid)) {
                try {
                    ContactPersonInfo exists = findByUidUnitCata(info.getUid(), unitFid, cata);
                    if (exists == null) {
                        success = insertWithUnit(info, unitFid);
                    } else {
                        SQLiteDatabase db = dbManager.getWritableDatabase();
                        ContentValues values = buildValuesWithUnit(info, unitFid);
                        int ret;
                        if (!(db instanceof SQLiteDatabase)) {
                            ret = db.update(tableName, values, "uid=? and unitFid=? and cata=?",
                                    new String[]{info.getUid(), unitFid, "" + cata});
                        } else {
                            ret = NBSSQLiteInstrumentation.update(
                                    db, tableName, values, "uid=? and unitFid=? and cata=?", new String[]{info.getUid(), unitFid, "" + cata});
                        }
                        // update reports the number of affected rows, so 0 means no row matched
                        // the three keys.
                        success = ret > 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return success;
        }
    }

    /**
     * Makes the same insert-or-update choice as saveWithUnit, but reports nothing back. The insert
     * and update results are ignored. Exceptions thrown by update are not caught here, so they
     * reach the caller. Null info or an empty unitFid does nothing.
     */
    public void updateOrInsertWithUnit(ContactPersonInfo info, String unitFid, int cata) throws SQLException {
        synchronized (this) {
            if (info != null && !TextUtils.isEmpty(unitFid)) {
                if (findByUidUnitCata(info.getUid(), unitFid, cata) != null) {
                    SQLiteDatabase db = dbManager.getWritableDatabase();
                    ContentValues values = buildValuesWithUnit(info, unitFid);
                    String[] args = {info.getUid(), unitFid, "" + cata};
                    if (!(db instanceof SQLiteDatabase)) {
                        db.update(tableName, values, "uid=? and unitFid=? and cata=?", args);
                    } else {
                        NBSSQLiteInstrumentation.update(db, tableName, values, "uid=? and unitFid=? and cata=?", args);
                    }
                } else {
                    SQLiteDatabase db = dbManager.getWritableDatabase();
                    ContentValues values = buildValuesWithUnit(info, unitFid);
                    if (!(db instanceof SQLiteDatabase)) {
                        db.insert(tableName, null, values);
                    } else {
                        NBSSQLiteInstrumentation.insert(db, tableName, null, values);
                    }
                }
            }
        }
    }

    public List<ContactPersonInfo> searchByKeywordAndType(String keyword, boolean isFriends) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        String pattern = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        List<String> params = new ArrayList<>();
        if (isFriends) {
            where.append("(cata =1 or cata =16) and (");
        } else {
            where.append("(cata =2 or cata =4 or cata=17) and (");
        }
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        params.add(pattern);
        params.add(pattern);
        params.add(pattern);
        if (keyword.length() > 3) {
            where.append("phone like ? or ");
            params.add(pattern);
            where.append("email like ?  or ");
            params.add(pattern);
        }
        where.append("alias like ?)");
        params.add(pattern);
        return listWhere(where.toString(), params.toArray(new String[0]));
    }

    /**
     * Returns the row for uid and cata, mapped with FULL_MAPPER, or null for an empty uid or on an
     * exception. The cursor is closed in finally on every path that opened one.
     */
    public ContactPersonInfo findByUidAndCata(String uid, int cata) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=? and cata=?",
                        new String[]{uid, "" + cata}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, "uid=? and cata=?", new String[]{uid, "" + cata}, null, null, null);
            }
            return get(cursor, FULL_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Puts info into the cache before touching the database and again after a successful insert,
     * so the cache holds info even when the insert fails. insert returns the new rowid or -1, so a
     * clash on an indexed (uid, fid, cata) key yields false.
     */
    public boolean insertWithUnit(ContactPersonInfo info, String unitFid) {
        ContactCache.getInstance().put(info);
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = buildValuesWithUnit(info, unitFid);
        boolean ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.insert(tableName, null, values) > 0;
        } else {
            ret = NBSSQLiteInstrumentation.insert(
                    db, tableName, null, values) > 0;
        }
        if (ret) {
            ContactCache.getInstance().put(info);
        }
        return ret;
    }

    /**
     * Uses info's own cata; every caller of this helper therefore stores whatever cata is set on
     * info.
     */
    private ContentValues buildValuesWithUnit(ContactPersonInfo info, String unitFid) {
        return buildValues(info, unitFid, info.getCata());
    }

    /**
     * Builds the full column set for an insert or replace: every ContactPersonInfo field plus the
     * given unitFid. The stored cata is read from info, so a caller that wants a different cata
     * must set it on info first.
     */
    private ContentValues buildValues(ContactPersonInfo info, String unitFid, int cata) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("uid", info.getUid());
        values.put("puid", info.getPuid());
        values.put("unitFid", unitFid);
        values.put("fid", info.getFid());
        values.put("dxfid", info.getDxfid());
        values.put("dept", info.getDept());
        values.put("ppfid", info.getPpfid());
        values.put("name", info.getName());
        values.put("nick", info.getNick());
        values.put("phone", info.getPhone());
        values.put("email", info.getEmail());
        values.put("fullpinyin", info.getFullpinyin());
        values.put("simplepinyin", info.getSimplepinyin());
        values.put("rights", info.getRights());
        values.put("pic", info.getPic());
        values.put("sex", info.getSex());
        values.put("insertTime", info.getInsertTime());
        values.put("attentionTime", info.getAttentionTime());
        values.put("alias", info.getAlias());
        values.put("ppath", info.getPpath());
        values.put("role", info.getRole());
        values.put("status", info.getStatus());
        values.put("cata", info.getCata());
        values.put("dept_id", info.getDeptID());
        values.put("type", info.getType());
        values.put("schoolname", info.getSchoolname());
        values.put("topsign", info.getTopsign());
        values.put("description", info.getDescription());
        return values;
    }

    /**
     * Bulk save in one transaction, synchronized on this instance. For each entry with a uid, it
     * first deletes that uid's cata 8 rows. If other rows remain for the uid they are all updated,
     * otherwise a new row is inserted with an empty unitFid. Returns false for null or empty
     * input, when any insert fails, or on an exception.
     */
    public synchronized boolean insertAll(List<ContactPersonInfo> list, final TaskCallback<List<ContactPersonInfo>> callback) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        boolean result = true;
        Logger2.getLogger().d("insertAll");
        SQLiteDatabase db = dbManager.getWritableDatabase();
        // Everything up to endTransaction forms one unit; without setTransactionSuccessful the
        // whole batch rolls back.
        db.beginTransaction();
        try {
            final List<ContactPersonInfo> insertSuccess = new ArrayList<>();
            Iterator<ContactPersonInfo> it = list.iterator();
            while (it.hasNext()) {
                ContactPersonInfo p = it.next();
                if (p != null && !TextUtils.isEmpty(p.getUid())) {
                    ContentValues values = buildValuesWithUnit(p, "");
                    if (!(db instanceof SQLiteDatabase)) {
                        // Because the cata 8 rows are cleared first, a uid whose only row had cata
                        // 8 takes the insert path below.
                        db.delete(tableName, "uid=? and cata =8",
                                new String[]{p.getUid()});
                    } else {
                        NBSSQLiteInstrumentation.delete(
                                db, tableName, "uid=? and cata =8", new String[]{p.getUid()});
                    }
                    ContactPersonInfo exists = findFirstByUid(p.getUid());
                    if (exists != null) {
                        // updateInfo also writes the cache, while the insert branch does not, so
                        // newly inserted entries are not cached by this method.
                        updateInfo(p);
                    } else {
                        boolean ret;
                        if (!(db instanceof SQLiteDatabase)) {
                            ret = db.insert(tableName, null, values) > 0;
                        } else {
                            ret = NBSSQLiteInstrumentation.insert(db, tableName, null, values) > 0;
                        }
                        if (ret) {
                            insertSuccess.add(p);
                        } else {
                            // Logs the uid whose insert failed; the loop continues and the rest of
                            // the batch is still committed.
                            Logger2.getLogger().e("\u6570\u636e\u63d2\u5165\u5931\u8d25 = " + p.getUid());
                            result = false;
                        }
                    }
                }
            }
            // callback receives only the entries inserted in this call, not the updated ones. It
            // runs after the transaction is marked successful but before endTransaction commits
            // it. If callback throws, the catch returns false, yet the batch is still committed.
            db.setTransactionSuccessful();
            if (callback != null) {
                callback.onComplete(insertSuccess);
            }
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, "insertAll e = " + e);
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * insertAll without a callback, taking the same lock.
     */
    public synchronized boolean saveAll(List<ContactPersonInfo> list) {
        return insertAll(list, null);
    }

    /**
     * Synchronous counterpart of loadByUidsAsync. It edits the caller's list the same way, loads
     * and caches the remaining uids, and returns the rows it read. Returns null, not an empty
     * list, when every uid was already cached or pending or the list was empty; a null list
     * throws.
     */
    public List<ContactPersonInfo> fetchAndCacheByUids(List<String> uids) {
        for (int i = uids.size() - 1; i >= 0; i--) {
            String u = uids.get(i);
            if (ContactCache.getInstance().getByUid(u) != null || ContactCache.getInstance().isPending(u)) {
                uids.remove(i);
            } else {
                ContactCache.getInstance().putPending(u);
            }
        }
        if (uids.isEmpty()) {
            return null;
        }
        List<ContactPersonInfo> list = listByUids(uids);
        for (ContactPersonInfo p : list) {
            ContactCache.getInstance().put(p);
        }
        for (String u : uids) {
            ContactCache.getInstance().remove(u);
        }
        return list;
    }

    /**
     * True when any row carries both uid and unitFid, whatever its cata; false for empty arguments
     * or on an exception.
     */
    public boolean existsByUidAndUnitFid(String uid, String unitFid) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(unitFid)) {
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=? and unitFid=?",
                        new String[]{uid, unitFid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, "uid=? and unitFid=?", new String[]{uid, unitFid}, null, null, null);
            }
            ContactPersonInfo p = get(cursor, FULL_MAPPER);
            return p != null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns every row with cata below 8, merged by listWhere: a person whose rows have cata 1
     * and 2 and agree on the grouped columns comes back once with cata 3.
     */
    public List<ContactPersonInfo> listVisibleContacts() {
        return listWhere("cata<8", null);
    }

    /**
     * Searches inside uids, a preformatted list inlined as-is. With isUnit it keeps cata 1 or 16,
     * narrowed to unitFid when one is given; otherwise it keeps cata 2, 4 or 17. Unlike the dept
     * searches, unitFid is bound as a parameter, and results go through listByWhere, giving one
     * full row per uid with that row's own cata.
     */
    public List<ContactPersonInfo> searchUnitMembers(String keyword, String uids, boolean isUnit, String unitFid) {
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(uids)) {
            return null;
        }
        String pattern = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        if (!TextUtils.isEmpty(uids)) {
            where.append(" uid in (" + uids + ") and (");
        }
        List<String> params = new ArrayList<>();
        if (isUnit) {
            where.append("(cata =1 or cata =16) and ");
            if (!TextUtils.isEmpty(unitFid)) {
                where.append("unitFid =? and ");
                // Added before the patterns because its placeholder comes earlier in the clause
                // than theirs.
                params.add(unitFid);
            }
        } else {
            where.append("(cata =2 or cata =4 or cata =17) and ");
        }
        where.append("(name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        params.add(pattern);
        params.add(pattern);
        params.add(pattern);
        if (keyword.length() > 3) {
            where.append("phone like ? or ");
            params.add(pattern);
            where.append("email like ?  or ");
            params.add(pattern);
        }
        where.append("alias like ?)");
        // Closes the parenthesis opened right after "uid in (...) and", under the same condition
        // that opened it.
        if (!TextUtils.isEmpty(uids)) {
            where.append(")");
        }
        // Appended after the closing parenthesis, but its placeholder is still the last one in the
        // clause, so the order still matches.
        params.add(pattern);
        return listByWhere(where.toString(), params.toArray(new String[0]));
    }

    /**
     * Returns all rows for the given uids with no cata filter, so one uid can yield several
     * entries; an empty list for null or empty input. Each uid is quoted as an SQL literal, so
     * ["a", "o'b"] becomes ('a','o''b') and a null element becomes 'null'.
     */
    public List<ContactPersonInfo> listByUids(List<String> uids) {
        if (uids == null || uids.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < uids.size(); i++) {
            String uid = uids.get(i);
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(uid)));
            if (i < uids.size() - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        SQLiteDatabase database = dbManager.getReadableDatabase();

        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query(tableName, null, "uid in " + builder.toString(),
                    null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(
                    database, tableName, null, "uid in " + builder.toString(), null, null, null, null);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Same as listByUids, but matched on the puid column.
     */
    public List<ContactPersonInfo> listByPuids(List<String> puids) {
        if (puids == null || puids.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < puids.size(); i++) {
            String puid = puids.get(i);
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(puid)));
            if (i < puids.size() - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        SQLiteDatabase database = dbManager.getReadableDatabase();

        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query(tableName, null, "puid in " + builder.toString(),
                    null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(
                    database, tableName, null, "puid in " + builder.toString(), null, null, null, null);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Returns rows with cata 1 or 16 whose fid equals condition. condition is inlined unquoted
     * after "fid=", so the caller supplies a complete SQL operand such as a number or an already
     * quoted string.
     */
    public List<ContactPersonInfo> listByFidCondition(String condition) {
        String whereClause = "(cata =1 or cata =16) and fid=" + condition;
        SQLiteDatabase database = dbManager.getReadableDatabase();

        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query(tableName, null, "" + whereClause,
                    null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(
                    database, tableName, null, "" + whereClause, null, null, null, null);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Returns every row whose id column is not null, across all catas.
     */
    public List<ContactPersonInfo> listAllWithId() {
        SQLiteDatabase database = dbManager.getReadableDatabase();

        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query(tableName, null, "id is not null ",
                    null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(
                    database, tableName, null, "id is not null ", null, null, null, null);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Inserts or updates a UserProfile by uid. If any row exists, all rows for the uid are updated
     * without touching cata; otherwise one row is inserted with cata 8. After a successful write
     * it re-reads a row for the uid, caches it and posts a ContactPersonEvent on the default
     * EventBus. A null profile throws, an empty uid returns false, and exceptions during the write
     * are logged and return false.
     */
    public boolean insertOrUpdateProfile(UserProfile profile) {
        if (TextUtils.isEmpty(profile.getUid())) {
            return false;
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "uid=?", new String[]{profile.getUid()}, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(
                    db, tableName, null, "uid=?", new String[]{profile.getUid()}, null, null, null);
        }
        boolean ret;
        try {
            if (cursor.getCount() > 0) {
                // Passing -1 makes buildProfileValues leave cata out, so each updated row keeps
                // its own.
                ContentValues values = buildProfileValues(profile, -1);
                if (!(db instanceof SQLiteDatabase)) {
                    ret = db.update(tableName, values, "uid=?", new String[]{profile.getUid()}) > 0;
                } else {
                    ret = NBSSQLiteInstrumentation.update(
                            db, tableName, values, "uid=?", new String[]{profile.getUid()}) > 0;
                }
            } else {
                // The new row gets cata 8. Searches that filter on cata below 8 skip it, and
                // insertAll and insertContactsAndPurge delete it once a regular row for the uid is
                // written.
                ContentValues values = buildProfileValues(profile, 8);
                if (!(db instanceof SQLiteDatabase)) {
                    ret = db.insert(tableName, null, values) > 0;
                } else {
                    ret = NBSSQLiteInstrumentation.insert(
                            db, tableName, null, values) > 0;
                }
            }
            if (ret) {
                Cursor query;
                if (!(db instanceof SQLiteDatabase)) {
                    query = db.query(tableName, null, "uid=?", new String[]{profile.getUid()}, null, null, null);
                } else {
                    query = NBSSQLiteInstrumentation.query(
                            db, tableName, null, "uid=?", new String[]{profile.getUid()}, null, null, null);
                }
                ContactPersonInfo p = get(query, FULL_MAPPER);
                ContactCache.getInstance().put(p);
                EventBus.getDefault().post(new ContactPersonEvent(p));
                query.close();
            }
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, "insertOrUpdate = e " + e);
            ret = false;
        }
        return ret;
    }

    /**
     * Writes only the profile's own fields. Columns such as alias, pinyin, unitFid and dept_id
     * keep their stored values on update and get the table's defaults on insert.
     */
    private ContentValues buildProfileValues(UserProfile profile, int cata) {
        ContentValues values = new ContentValues();
        values.put("uid", profile.getUid());
        values.put("puid", profile.getPuid());
        values.put("fid", profile.getFid());
        values.put("name", profile.getName());
        values.put("nick", profile.getNick());
        // A cata of 0 or below is left out, which is how the update path keeps existing values.
        if (cata > 0) {
            values.put("cata", cata);
        }
        values.put("phone", profile.getPhone());
        values.put("email", profile.getEmail());
        values.put("dept", profile.getDept());
        values.put("rights", profile.getRights());
        values.put("pic", profile.getPic());
        values.put("sex", profile.getSex());
        values.put("status", profile.getStatus());
        values.put("schoolname", profile.getSchoolname());
        values.put("role", profile.getRole());
        return values;
    }

    /**
     * Returns one row for uid whatever its cata, fid or unitFid, reading the table directly
     * without the cache. Null for an empty uid or on an exception.
     */
    private ContactPersonInfo findFirstByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        String sqlStr = "uid=?";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, sqlStr,
                        new String[]{uid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, sqlStr, new String[]{uid}, null, null, null);
            }
            return get(cursor, FULL_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Exact lookup on the uid, unitFid and cata triple used by the unit save paths; null for an
     * empty uid or unit, for no match, or on an exception.
     */
    public ContactPersonInfo findByUidUnitCata(String uid, String unit, int cata) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(unit)) {
            return null;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            String sqlStr = "uid=? and unitFid=? and cata=?";

            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, sqlStr,
                        new String[]{uid, unit, "" + cata}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, sqlStr, new String[]{uid, unit, "" + cata}, null, null, null);
            }
            return get(cursor, FULL_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns one row for uid among cata 1 and 16, collapsed by grouping on uid; null when the uid
     * has only other catas. If both catas exist, SQLite fills the result from one of the rows
     * without any ordering to choose which.
     */
    public ContactPersonInfo findMainByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        String sqlStr = "uid = ? and cata in (1, 16)";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, sqlStr,
                        new String[]{uid}, "uid", null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, sqlStr, new String[]{uid}, "uid", null, null);
            }
            return get(cursor, FULL_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Checks the cache first, then the table, and returns null for an empty uid or when nothing
     * matches. A row found by the direct lookup is put into the cache.
     */
    public ContactPersonInfo findByUidOrCache(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo cache = ContactCache.getInstance().getByUid(uid);
        if (cache == null) {
            String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
            // On a cache miss for a uid that starts with the current account's uid plus "/", for
            // example current "100" and requested "100/2", the row for "100" is returned and not
            // cached. If no such row exists, the full uid is tried next.
            if (!TextUtils.isEmpty(currentUid) && uid.contains(currentUid + "/")) {
                cache = findFirstByUid(currentUid);
                if (cache != null) {
                    return cache;
                }
            }
        }
        if (cache == null) {
            cache = findFirstByUid(uid);
            if (cache != null) {
                ContactCache.getInstance().put(cache);
            }
        }
        return cache;
    }

    /**
     * Checks the cache by puid, then reads a matching row from the table. Whatever get returned,
     * including null, is passed to ContactCache.put. Exceptions are printed and the method returns
     * null.
     */
    public ContactPersonInfo findByPuid(String puid) {
        ContactPersonInfo p = ContactCache.getInstance().getByPuid(puid);
        if (p != null) {
            return p;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "puid=?",
                        new String[]{puid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, "puid=?", new String[]{puid}, null, null, null);
            }
            p = get(cursor, FULL_MAPPER);
            ContactCache.getInstance().put(p);
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return p;
    }

    /**
     * Returns all rows whose name equals the argument exactly, without using the cache.
     */
    public List<ContactPersonInfo> listByName(String name) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "name=?",
                    new String[]{name}, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(
                    db, tableName, null, "name=?", new String[]{name}, null, null, null);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Checks the cache by name, then the table; the database result, including null, is passed to
     * the cache. Unlike findByPuid, exceptions from the query are not caught here.
     */
    public ContactPersonInfo findByName(String name) {
        ContactPersonInfo p = ContactCache.getInstance().getByName(name);
        if (p == null) {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "name=?",
                        new String[]{name}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, "name=?", new String[]{name}, null, null, null);
            }
            p = get(cursor, FULL_MAPPER);
            ContactCache.getInstance().put(p);
        }
        return p;
    }

    /**
     * Exact match on fullpinyin, spaces included, over all rows.
     */
    public List<ContactPersonInfo> listByFullPinyin(String fullPinyin) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "fullpinyin=?",
                    new String[]{fullPinyin}, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(
                    db, tableName, null, "fullpinyin=?", new String[]{fullPinyin}, null, null, null);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Looks for the first non-empty alias for puid in three places: the cached contact, then
     * PersonInGroup rows, then this table's rows. The first row found with an alias is cached and
     * its alias returned. If none has one, the last row examined is cached and null is returned.
     * Because that cached contact still has no alias, the next call runs both queries again.
     */
    public String findAliasByPuid(String puid) {
        if (TextUtils.isEmpty(puid)) {
            return null;
        }
        ContactPersonInfo p = ContactCache.getInstance().getByPuid(puid);
        if (p != null) {
            if (!TextUtils.isEmpty(p.getAlias())) {
                return p.getAlias();
            }
            // Clearing p sends a cached contact that has no alias on to the database lookups.
            p = null;
        }
        if (p == null) {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("PersonInGroup", null, "puid=?",
                        new String[]{puid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, "PersonInGroup", null, "puid=?", new String[]{puid}, null, null, null);
            }
            List<ContactPersonInfo> list = query(cursor, FULL_MAPPER);
            ContactPersonInfo last = null;
            if (list != null) {
                for (ContactPersonInfo p1 : list) {
                    last = p1;
                    if (!TextUtils.isEmpty(p1.getAlias())) {
                        ContactCache.getInstance().put(p1);
                        return p1.getAlias();
                    }
                }
            }
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "puid=?",
                        new String[]{puid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, "puid=?", new String[]{puid}, null, null, null);
            }
            list = query(cursor, FULL_MAPPER);
            if (list != null) {
                for (ContactPersonInfo p1 : list) {
                    last = p1;
                    if (!TextUtils.isEmpty(p1.getAlias())) {
                        ContactCache.getInstance().put(p1);
                        return p1.getAlias();
                    }
                }
            }
            // Holds the final row of this table's query, or of PersonInGroup when this table had
            // no row for the puid.
            if (last != null) {
                ContactCache.getInstance().put(last);
            }
        }
        return null;
    }

    /**
     * Same cascade as findAliasByPuid, keyed by uid, but only this table is queried after the
     * cache.
     */
    public String findAliasByUid(String uid) {
        ContactPersonInfo p = ContactCache.getInstance().getByUid(uid);
        if (p != null) {
            if (!TextUtils.isEmpty(p.getAlias())) {
                return p.getAlias();
            }
            p = null;
        }
        if (p == null) {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=?",
                        new String[]{uid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, "uid=?", new String[]{uid}, null, null, null);
            }
            List<ContactPersonInfo> list = query(cursor, FULL_MAPPER);
            ContactPersonInfo last = null;
            if (list != null) {
                for (ContactPersonInfo p1 : list) {
                    last = p1;
                    if (!TextUtils.isEmpty(p1.getAlias())) {
                        ContactCache.getInstance().put(p1);
                        return p1.getAlias();
                    }
                }
            }
            if (last != null) {
                ContactCache.getInstance().put(last);
            }
        }
        return null;
    }

    /**
     * Returns one row per uid for the uids in a preformatted comma list, which is inlined as-is,
     * for example "'a','b'".
     */
    public List<ContactPersonInfo> listByUidList(String cata1, String uids) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "select *  from " + tableName + " where uid in (" + uids + ") group by uid";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(
                    db, sql, null);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Counts rows, not people. With isCata1 it counts cata 1 rows; otherwise it adds cata 2 and
     * cata 4 rows, so a uid that has both counts twice. Returns 0 on any exception.
     */
    public int countContacts(boolean isCata1) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            String sql;
            if (isCata1) {
                sql = "select count(1) from " + tableName + " where cata=?";
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, new String[]{"1"});
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(
                            db, sql, new String[]{"1"});
                }
            } else {
                sql = "select count(1) from " + tableName + " where cata=? or cata=?";
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, new String[]{"2", "4"});
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(
                            db, sql, new String[]{"2", "4"});
                }
            }
            if (cursor != null) {
                // A count query always produces one row; moveToNext positions the cursor on it.
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns every row with the given cata, with all columns.
     */
    public List<ContactPersonInfo> listByCata(int cata) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "cata=?",
                    new String[]{"" + cata}, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(
                    db, tableName, null, "cata=?", new String[]{"" + cata}, null, null, null);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * The friend path returns raw cata 1 rows. The other path goes through listWhere, so a contact
     * with a cata 2 row and a cata 4 row that agree on the grouped columns comes back once with
     * cata 6.
     */
    public List<ContactPersonInfo> listFriendsOrGroups(boolean isFriend) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if (isFriend) {
            String sql = "select *  from " + tableName + " where cata=?";
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, new String[]{"1"});
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{"1"});
            }
            return query(cursor, FULL_MAPPER);
        }
        return listWhere("cata=? or cata=?", new String[]{"2", "4"});
    }

    // Rows merged per contact, with the cata values of all merged rows summed up.
    public List<ContactPersonInfo> listWhere(String where, String[] whereArgs) {
        // Produces "select uid, name, ..., sum(cata) as cata from table where <where> group by
        // uid, name, ...". Rows merge only when all sixteen listed columns are equal, so two rows
        // of one person that differ in fid stay separate, each with its own cata. Only these
        // columns and the sum reach FULL_MAPPER. where is inlined, so its placeholders must match
        // whereArgs in order; null whereArgs means it has none.
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String[] columns = new String[]{"uid", "name", "id", "fid", "puid", "nick", "phone", "email", "fullpinyin",
                "pic", "simplepinyin", "sex", "status", "dept", "schoolname", "description"};
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(columns[i]);
            // Every column gets a trailing comma here, because sum(cata) follows the last one.
            sql.append(",");
        }
        sql.append("sum(cata) as cata from ").append(tableName).append(" where ").append(where).append(" group by ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(columns[i]);
            // No comma after the last group-by column, since the statement ends there.
            if (i < columns.length - 1) {
                sql.append(",");
            }
        }
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql.toString(), whereArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql.toString(), whereArgs);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Selects whole rows grouped by uid and maps them with FULL_MAPPER. With no aggregate to pick
     * a row, SQLite takes each uid's columns from one of its rows, so the cata returned is that
     * row's. The groupBy array holds only "uid", so the loop emits just that column.
     */
    public List<ContactPersonInfo> listByWhere(String where, String[] whereArgs) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String[] groupBy = new String[]{"uid"};
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(tableName).append(" where ").append(where).append(" group by ");
        for (int i = 0; i < groupBy.length; i++) {
            String tmp = groupBy[i];
            sql.append(tmp);
            if (i < groupBy.length - 1) {
                sql.append(",");
            }
        }
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql.toString(), whereArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql.toString(), whereArgs);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Same SQL as listByWhere, but mapped with SIMPLE_MAPPER.
     */
    public List<ContactPersonInfo> listByWhereGrouped(String where, String[] whereArgs) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "select * from " + tableName + " where " + where + " group by uid";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, whereArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, whereArgs);
        }
        return query(cursor, SIMPLE_MAPPER);
    }

    /**
     * Puts info into the cache, then updates every row with info's uid using buildUpdateValues.
     * Returns false when no row has that uid, even though the cache already holds info.
     */
    public boolean updateInfo(ContactPersonInfo info) {
        ContactCache.getInstance().put(info);
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = buildUpdateValues(info);
        int ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.update(tableName, values, "uid=?",
                    new String[]{info.getUid()});
        } else {
            ret = NBSSQLiteInstrumentation.update(
                    db, tableName, values, "uid=?", new String[]{info.getUid()});
        }
        return ret > 0;
    }

    /**
     * The update set leaves out cata, dept, dept_id, type, status, schoolname and topsign, so
     * those keep their per-row values across all of a uid's rows. unitFid and description are
     * written only when non-empty, so an empty value never clears a stored one.
     */
    private ContentValues buildUpdateValues(ContactPersonInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("uid", info.getUid());
        values.put("puid", info.getPuid());
        values.put("fid", info.getFid());
        values.put("dxfid", info.getDxfid());
        values.put("ppfid", info.getPpfid());
        values.put("name", info.getName());
        values.put("nick", info.getNick());
        values.put("phone", info.getPhone());
        values.put("email", info.getEmail());
        values.put("fullpinyin", info.getFullpinyin());
        values.put("simplepinyin", info.getSimplepinyin());
        values.put("rights", info.getRights());
        values.put("pic", info.getPic());
        values.put("sex", info.getSex());
        values.put("insertTime", info.getInsertTime());
        values.put("attentionTime", info.getAttentionTime());
        values.put("alias", info.getAlias());
        values.put("ppath", info.getPpath());
        values.put("role", info.getRole());
        if (!TextUtils.isEmpty(info.getUnitFid())) {
            values.put("unitFid", info.getUnitFid());
        }
        if (!TextUtils.isEmpty(info.getDescription())) {
            values.put("description", info.getDescription());
        }
        return values;
    }

    /**
     * Sets alias on every row for uid. On success it re-reads one row and caches it, so the cached
     * contact carries the new alias.
     */
    public boolean updateAliasByUid(String uid, String alias) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        SQLiteDatabase db = dbManager.getWritableDatabase();
        int ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.update(tableName, values,
                    "uid=?", new String[]{uid});
        } else {
            ret = NBSSQLiteInstrumentation.update(
                    db, tableName, values, "uid=?", new String[]{uid});
        }
        boolean result = ret > 0;
        if (result) {
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=?",
                        new String[]{uid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, "uid=?", new String[]{uid}, null, null, null);
            }
            ContactPersonInfo p = get(cursor, FULL_MAPPER);
            ContactCache.getInstance().put(p);
        }
        return result;
    }

    /**
     * Sets alias by puid in this table and in PersonInGroup. Only this table's count decides the
     * result and whether the cache is refreshed, so a puid found only in PersonInGroup is updated
     * there but still returns false.
     */
    public boolean updateAliasByPuid(String puid, String alias) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        SQLiteDatabase db = dbManager.getWritableDatabase();
        int ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.update(tableName, values, "puid=?", new String[]{puid});
        } else {
            ret = NBSSQLiteInstrumentation.update(db, tableName, values, "puid=?", new String[]{puid});
        }
        boolean result = ret > 0;
        if (!(db instanceof SQLiteDatabase)) {
            db.update("PersonInGroup", values, "puid=?", new String[]{puid});
        } else {
            NBSSQLiteInstrumentation.update(db, "PersonInGroup", values, "puid=?", new String[]{puid});
        }
        if (result) {
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "puid=?", new String[]{puid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db, tableName, null, "puid=?", new String[]{puid}, null, null, null);
            }
            ContactPersonInfo p = get(cursor, FULL_MAPPER);
            ContactCache.getInstance().put(p);
        }
        return result;
    }

    /**
     * Deletes the cata 1 rows with the given fid and returns true however many rows went.
     */
    public boolean removeCata1ByFid(String fid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "fid=? and cata=?", new String[]{fid, "1"});
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "fid=? and cata=?", new String[]{fid, "1"});
        }
        return true;
    }

    /**
     * Deletes the cata 17 rows matching puid and dept_id; true only if at least one row was
     * removed.
     */
    public boolean removeByPuidDept(String puid, String dept_id) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String sqlStr = "puid=? and dept_id=? and cata=17";
        int ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.delete(tableName, sqlStr, new String[]{puid, dept_id});
        } else {
            ret = NBSSQLiteInstrumentation.delete(
                    db, tableName, sqlStr, new String[]{puid, dept_id});
        }
        return ret > 0;
    }

    /**
     * Removes a team member (cata 2) from one dept.
     */
    public boolean deletePersonFromDept(String puid, String dept_id) {
        // Returns true only if at least one matching row was deleted.
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String sqlStr = "puid=? and dept_id=? and cata=2";
        int ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.delete(tableName, sqlStr, new String[]{puid, dept_id});
        } else {
            ret = NBSSQLiteInstrumentation.delete(
                    db, tableName, sqlStr, new String[]{puid, dept_id});
        }
        return ret > 0;
    }

    /**
     * unitFid arrives as an int and is bound as its decimal text, so 42 is matched as "42".
     */
    public boolean removeByUidAndUnit(String uid, int unitFid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        int ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.delete(tableName, "uid=? and unitFid=?", new String[]{uid, "" + unitFid});
        } else {
            ret = NBSSQLiteInstrumentation.delete(
                    db, tableName, "uid=? and unitFid=?", new String[]{uid, "" + unitFid});
        }
        return ret > 0;
    }

    /**
     * Guest accounts get false and no delete runs.
     */
    public boolean removeByUidAndUnitGuarded(String uid, String unit) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        int ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.delete(tableName, "uid=? and unitFid=?", new String[]{uid, unit});
        } else {
            ret = NBSSQLiteInstrumentation.delete(
                    db, tableName, "uid=? and unitFid=?", new String[]{uid, unit});
        }
        return ret > 0;
    }

    /**
     * Deletes only this uid's cata 2 rows; its rows with other catas stay.
     */
    public boolean removeCata2ByUid(String uid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        int ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.delete(tableName, "uid=? and cata=2", new String[]{uid});
        } else {
            ret = NBSSQLiteInstrumentation.delete(db, tableName, "uid=? and cata=2", new String[]{uid});
        }
        return ret > 0;
    }

    /**
     * Writes name and pic for uid. If rows exist, all rows for the uid get the new uid, name and
     * pic; otherwise one row is inserted with cata 8. If the query itself threw, cursor stays null
     * and the method returns false without writing. Returns false when the update touched nothing
     * or the insert failed.
     */
    public boolean insertOrUpdateNameAndPic(String name, String uid, String pic) {
        boolean result = true;
        Cursor cursor = null;
        ContentValues values = null;
        SQLiteDatabase db = null;
        try {
            db = dbManager.getWritableDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=?", new String[]{uid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid=?", new String[]{uid}, null, null, null);
            }
            values = new ContentValues();
            values.put("uid", uid);
            values.put("name", name);
            values.put("pic", pic);
        } catch (Exception e) {
            // the write below still runs with whatever was prepared
        } finally {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int ret;
                    if (!(db instanceof SQLiteDatabase)) {
                        ret = db.update(tableName, values, "uid=?", new String[]{uid});
                    } else {
                        ret = NBSSQLiteInstrumentation.update(db, tableName, values, "uid=?", new String[]{uid});
                    }
                    if (ret <= 0) {
                        result = false;
                    }
                } else {
                    // Uses the same cata 8 as insertOrUpdateProfile, so the cata 8 purges in
                    // insertAll and insertContactsAndPurge also remove this row.
                    values.put("cata", 8);
                    long ret;
                    if (!(db instanceof SQLiteDatabase)) {
                        ret = db.insert(tableName, null, values);
                    } else {
                        ret = NBSSQLiteInstrumentation.insert(db, tableName, null, values);
                    }
                    if (ret <= 0L) {
                        result = false;
                    }
                }
                cursor.close();
                // This return inside finally ends the method whenever a cursor was obtained.
                return result;
            }
        }
        return false;
    }

    /**
     * Deletes every row whose unitFid is not in fids, except cata 8 rows. fids is a comma list
     * inlined into SQL. An empty fids deletes nothing and returns true. Rows with a NULL unitFid
     * are kept, because NULL NOT IN (...) is never true in SQL.
     */
    public boolean removeUnitContactNotUserByFid(String fids) {
        Logger2.getLogger().w(TAG, "deleteUnitContactNotUserByFid = " + fids);
        if (TextUtils.isEmpty(fids)) {
            return true;
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        // Strips one trailing comma so the list parses, for example "1,2," becomes "1,2".
        if (fids.endsWith(",")) {
            fids = fids.substring(0, fids.length() - 1);
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "unitFid not in (" + fids + ") and cata != ?",
                    new String[]{"8"});
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, tableName, "unitFid not in (" + fids + ") and cata != ?", new String[]{"8"});
        }
        return true;
    }

    /**
     * Empties the whole table, removes the sp_key_friend_md5 and sp_key_teamDept_md5 preferences,
     * and always returns true.
     */
    public boolean clearAll() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, null, null);
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, tableName, null, null);
        }
        PreferenceUtils.remove(dbManager.getContext(), "sp_key_friend_md5");
        PreferenceUtils.remove(dbManager.getContext(), "sp_key_teamDept_md5");
        return true;
    }

    /**
     * Deletes cata 1 rows whose fid is outside the inlined comma list. SQLite accepts an empty
     * list, so an empty fids makes every cata 1 row match.
     */
    public boolean removeFidNotIn(String fids) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "fid not in (" + fids + ")  and cata=?",
                    new String[]{"1"});
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, tableName, "fid not in (" + fids + ")  and cata=?", new String[]{"1"});
        }
        return true;
    }

    /**
     * Deletes every cata 1 row and always returns true.
     */
    public boolean removeCata1() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "cata =1", null);
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, tableName, "cata =1", null);
        }
        return true;
    }

    /**
     * Deletes every cata 2 and cata 4 row and always returns true.
     */
    public boolean removeCata2And4() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "cata =2 or cata =4", null);
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, tableName, "cata =2 or cata =4", null);
        }
        return true;
    }

    /**
     * Deletes every row with cata 1, 2 or 4 and always returns true.
     */
    public boolean removeCata124() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "cata =1 or cata =2 or cata =4", null);
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, tableName, "cata =1 or cata =2 or cata =4", null);
        }
        return true;
    }

    /**
     * Deletes every row with the given cata and always returns true.
     */
    public boolean removeByCata(int cata) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "cata =?", new String[]{"" + cata});
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "cata =?", new String[]{"" + cata});
        }
        return true;
    }

    /**
     * Deletes every row with that fid, across all catas; "" + fid binds a null fid as the text
     * "null".
     */
    public boolean removeByFid(String fid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "fid =?", new String[]{"" + fid});
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "fid =?", new String[]{"" + fid});
        }
        return true;
    }

    /**
     * Deletes the cata 2 rows for uids, a preformatted list inlined as-is; rows with other catas
     * stay.
     */
    public void removeCata2ByUids(String uids) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (!(database instanceof SQLiteDatabase)) {
            database.delete(tableName, "uid in (" + uids + ") and cata =?",
                    new String[]{"2"});
        } else {
            NBSSQLiteInstrumentation.delete(
                    database, tableName, "uid in (" + uids + ") and cata =?", new String[]{"2"});
        }
    }

    /**
     * Deletes the cata 1 rows for an inlined uid list and always returns true.
     */
    public boolean removeCata1ByUids(String uids) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (!(database instanceof SQLiteDatabase)) {
            database.delete(tableName, "uid in (" + uids + ")  and cata=?",
                    new String[]{"1"});
        } else {
            NBSSQLiteInstrumentation.delete(
                    database, tableName, "uid in (" + uids + ")  and cata=?", new String[]{"1"});
        }
        return true;
    }

    /**
     * Matches the uid column against the inlined puids text and binds the fid argument to the cata
     * placeholder.
     */
    public void removeByUidsAndCata(List<ContactPersonInfo> list, String fid, String puids) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (!(database instanceof SQLiteDatabase)) {
            database.delete(tableName, "uid in (" + puids + ") and cata =?",
                    new String[]{fid});
        } else {
            NBSSQLiteInstrumentation.delete(
                    database, tableName, "uid in (" + puids + ") and cata =?", new String[]{fid});
        }
    }

    /**
     * Like removeByUidsAndCata, with an extra unitFid match; the bound values fill cata first,
     * then unitFid.
     */
    public void removeByUidsUnit(String fid, String puids, String unitFid) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (!(database instanceof SQLiteDatabase)) {
            database.delete(tableName, "uid in (" + puids + ") and cata =?  and  unitFid =?",
                    new String[]{fid, unitFid});
        } else {
            NBSSQLiteInstrumentation.delete(
                    database, tableName, "uid in (" + puids + ") and cata =?  and  unitFid =?", new String[]{fid, unitFid});
        }
    }

    /**
     * In one transaction, replaces each contact that has a uid into the table with fid as its
     * unitFid, then deletes the cata 8 rows of those uids. Returns false only for a null or empty
     * list. A SQLException rolls the batch back and is reported through ErrorReporter with the
     * last puid seen, but the method still returns true.
     */
    public boolean insertContactsAndPurge(List<ContactPersonInfo> list, String fid, int type) {
        long start = System.currentTimeMillis();
        if (list != null && !list.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            SQLiteDatabase db = dbManager.getWritableDatabase();
            db.beginTransaction();
            String puid = "";
            try {
                for (int i = 0; i < list.size(); i++) {
                    ContactPersonInfo p = list.get(i);
                    if (p != null && !TextUtils.isEmpty(p.getUid())) {
                        // A comma is written only when the entry is not at the last index, so
                        // skipped entries at the end can leave a dangling comma: [a, b, null]
                        // gives "'a','b',", which is stripped below.
                        builder.append(DatabaseUtils.sqlEscapeString(p.getUid()));
                        if (i < list.size() - 1) {
                            builder.append(",");
                        }
                        puid = p.getPuid();
                        // type goes in as cata, while buildValues takes the stored cata from p.
                        replaceRow(db, p, fid, type);
                    }
                }
                // When no entry had a uid the builder is empty, and no delete runs.
                if (builder.length() > 0) {
                    String lastChar = builder.substring(builder.length() - 1, builder.length());
                    if (lastChar.equals(",")) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    builder.insert(0, "(").append(")");
                    if (!(db instanceof SQLiteDatabase)) {
                        db.delete(tableName, "cata =8 and uid in " + builder.toString(), null);
                    } else {
                        NBSSQLiteInstrumentation.delete(
                                db, tableName, "cata =8 and uid in " + builder.toString(), null);
                    }
                }
                db.setTransactionSuccessful();
                long end = System.currentTimeMillis();
                Logger2.getLogger().i(TAG, "insertAllContactOrFriends:size=" + list.size() + " ; time=" + (end - start) + " ; fid=" + fid);
            } catch (SQLException e) {
                String message = e.getMessage();
                // Messages longer than 500 characters are cut to their first 500 before reporting.
                if (!TextUtils.isEmpty(message) && message.length() > 500) {
                    message = message.substring(0, 500);
                }
                ErrorReporter.getInstance().reportTableError(tableName, puid, message);
            } finally {
                db.endTransaction();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses INSERT OR REPLACE: where the unique (uid, fid, cata) index applies, an existing row
     * with the same key is removed and the new one inserted. Does nothing when p or db is null or
     * fid is empty; fid is stored in the unitFid column.
     */
    public void replaceRow(SQLiteDatabase db, ContactPersonInfo p, String fid, int cata) throws SQLException {
        if (p != null && !TextUtils.isEmpty(fid) && db != null) {
            ContentValues values = buildValues(p, fid, cata);
            if (!(db instanceof SQLiteDatabase)) {
                db.replace(tableName, null, values);
            } else {
                NBSSQLiteInstrumentation.replace(
                        db, tableName, null, values);
            }
        }
    }

    /**
     * Deletes rows with the given cata whose unitFid equals the argument, is the empty string, or
     * is NULL, and always returns true.
     */
    public boolean removeUnitCata(String unitFid, int cata) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String cataStr = "" + cata;
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "cata=? " +
                    "and (unitFid=? or unitFid=? or unitFid is NULL)", new String[]{cataStr, unitFid, ""});
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, tableName, "cata=? " +
                            "and (unitFid=? or unitFid=? or unitFid is NULL)", new String[]{cataStr, unitFid, ""});
        }
        return true;
    }

    /**
     * Under this instance's lock and in one transaction, deletes a matching row for each contact
     * and inserts the contact with unitFid. A failed insert, such as a clash on the unique key,
     * sets the result to false, but the loop goes on and the batch still commits. An exception
     * rolls the batch back and returns false.
     */
    public boolean insertFriendsByDept(List<ContactPersonInfo> list, String dept_id, String puid, String unitFid) {
        synchronized (this) {
            if (list != null && !list.isEmpty()) {
                SQLiteDatabase db = dbManager.getWritableDatabase();
                db.beginTransaction();
                boolean result = true;
                try {
                    Iterator<ContactPersonInfo> it = list.iterator();
                    while (it.hasNext()) {
                        ContactPersonInfo p = it.next();
                        if (p != null && !TextUtils.isEmpty(p.getUid())) {
                            ContentValues values = buildValuesWithUnit(p, unitFid);

                            if (!(db instanceof SQLiteDatabase)) {
                                // The placeholders receive the uid, then the puid argument for
                                // dept_id, then the dept_id argument for cata, in that order.
                                db.delete(tableName, "uid=? and dept_id=? and cata =?",
                                        new String[]{p.getUid(), puid, dept_id});
                            } else {
                                NBSSQLiteInstrumentation.delete(
                                        db, tableName, "uid=? and dept_id=? and cata =?", new String[]{p.getUid(), puid, dept_id});
                            }
                            boolean ret;
                            if (!(db instanceof SQLiteDatabase)) {
                                ret = db.insert(tableName, null, values) > 0;
                            } else {
                                ret = NBSSQLiteInstrumentation.insert(
                                        db, tableName, null, values) > 0;
                            }
                            // One failed row makes the whole call report false, even though the
                            // other rows are kept.
                            if (!ret) {
                                result = false;
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger2.getLogger().e(TAG, "insertFriendsByDept e = " + e);
                    result = false;
                } finally {
                    db.endTransaction();
                }
                return result;
            } else {
                return false;
            }
        }
    }

    /**
     * Keyword search with no cata filter over the same fields, returning one row per uid mapped
     * with SIMPLE_MAPPER; null for an empty keyword. The ORs can stay unparenthesized because
     * listByWhereGrouped appends only a group by after the clause.
     */
    public List<ContactPersonInfo> searchByKeywordSimple(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        String pattern = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        List<String> params = new ArrayList<>();
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        params.add(pattern);
        params.add(pattern);
        params.add(pattern);
        if (keyword.length() > 3) {
            where.append("phone like ? or ");
            params.add(pattern);
            where.append("email like ?  or ");
            params.add(pattern);
        }
        where.append("alias like ?");
        params.add(pattern);
        return listByWhereGrouped(where.toString(), params.toArray(new String[0]));
    }
}
