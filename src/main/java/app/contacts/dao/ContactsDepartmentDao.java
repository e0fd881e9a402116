/*
 * Caches contact departments in one SQLite table per account and maps its rows to and from
 * ContactsDepartmentInfo. The table name is "contact_department_" plus the account's puid.
 * getInstance keeps one shared instance and rebuilds it whenever the current account's puid
 * changes. The constructor creates or migrates the table, removes rows that repeat a (creatorid,
 * id, fid) key, then adds a unique index on those columns, so duplicates must be gone before the
 * index is built. Read methods hand their cursor to inherited get, query or exist helpers, using
 * infoMapper to build objects.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.cache.store.Logger2;
import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.ContactDbHolder;
import app.imaging.GsonProvider;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class ContactsDepartmentDao extends ContactDbHolder {
    /**
     * Reads each column by name with the inherited getString and getInt helpers; this is the
     * reverse of toContentValues, so a column added to one must be added to the other and to
     * ContactDepartmentTable. The "config" column holds the JSON that toContentValues wrote with
     * Gson, and it is passed back as raw text through setDeptConfigJson.
     */
    public static final RowMapper<ContactsDepartmentInfo> infoMapper = new AbstractRowMapper<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo mapRow(Cursor cursor) throws SQLiteException {
            ContactsDepartmentInfo instance = new ContactsDepartmentInfo();
            instance.setId(getString(cursor, "id"));
            instance.setName(getString(cursor, "name"));
            instance.setLevel(getInt(cursor, "level"));
            instance.setPid(getString(cursor, "pid"));
            instance.setType(getInt(cursor, "type"));
            instance.setCustom(getInt(cursor, "custom"));
            instance.setCreatorid(getInt(cursor, "creatorid"));
            instance.setUsercount(getInt(cursor, "usercount"));
            instance.setDeptConfigJson(getString(cursor, "config"));
            instance.setFid(getString(cursor, "fid"));
            instance.setOpen(getInt(cursor, "open"));
            instance.setUnit(getString(cursor, "unit"));
            instance.setFullpinyin(getString(cursor, "fullpinyin"));
            instance.setSimplepinyin(getString(cursor, "simplepinyin"));
            instance.setPpath(getString(cursor, "ppath"));
            instance.setHideUser(getInt(cursor, "hideUser"));
            return instance;
        }
    };
    /**
     * Set only by the two-argument constructor; an instance built with the one-argument
     * constructor keeps this value and runs no table setup.
     */
    public String tableName = "";
    /**
     * The puid this instance's table belongs to; getInstance compares it with the current
     * account's puid to decide whether to rebuild.
     */
    public String userId = "";
    /**
     * Shared instance, replaced by getInstance when the account changes and cleared by reset;
     * reset does not take the class lock that getInstance holds.
     */
    public static ContactsDepartmentDao instance;

    public ContactsDepartmentDao(Context context) {
        super(context);
    }

    /**
     * Example: uid "42" gives table "contact_department_42", and every later query of this
     * instance targets that table.
     */
    public ContactsDepartmentDao(Context context, String uid) {
        super(context);
        SQLiteDatabase writableDatabase = dbManager.getWritableDb();
        this.tableName = "contact_department_" + uid;
        this.userId = uid;
        Logger2.getLogger().i(ContactsDepartmentDao.class.getSimpleName(), "SqliteContactDepartmentInfoDao = " + this.tableName);
        // 表已存在时更新表结构，否则新建表
        if (DbRegistry.tableExists(writableDatabase, this.tableName)) {
            DbRegistry.updateTable(writableDatabase, new ContactDepartmentTable(), this.tableName);
        } else {
            DbRegistry.createTable(writableDatabase, new ContactDepartmentTable(), this.tableName);
        }

        // Deduplication must run before the index: a unique index cannot be created while
        // duplicate keys exist. Any failure here is only logged, so the constructor still returns,
        // possibly without the index.
        try {
            String deleteDuplicates = deleteDuplicatesSql();
            if (!(writableDatabase instanceof SQLiteDatabase)) {
                writableDatabase.execSQL(deleteDuplicates);
            } else {
                // The instanceof test holds for any non-null handle, so execution takes this
                // branch and routes the statement through the instrumentation wrapper; the same
                // pattern repeats in every method below.
                NBSSQLiteInstrumentation.execSQL(writableDatabase, deleteDuplicates);
            }
            String createIndex = createIndexSql();
            if (!(writableDatabase instanceof SQLiteDatabase)) {
                writableDatabase.execSQL(createIndex);
            } else {
                NBSSQLiteInstrumentation.execSQL(writableDatabase, createIndex);
            }
        } catch (Exception ex) {
            Logger2.getLogger().e("Exception = " + ex.toString());
        }
    }

    // 删除重复记录，每组(creatorid, id, fid)只保留rowid最大的一条
    private String deleteDuplicatesSql() {
        // Example: rows with rowid 3 and 7 share (creatorid 5, id "a", fid "f"); max(rowid) is 7,
        // so row 3 is deleted. GROUP BY puts NULL values in one group, so rows with a null fid are
        // also collapsed.
        return "delete from " + getTableName() +
                " where rowid not in(select max(rowid) from " + getTableName() +
                " group by creatorid, id, fid)";
    }

    /**
     * "if not exists" lets every construction run this again without error. Once the index exists,
     * a plain insert of an existing key fails, which is why save tries an update first. SQLite
     * treats NULLs in a unique index as distinct, so rows with a null fid are not blocked by it.
     */
    public String createIndexSql() {
        return "create unique index if not exists INDEX_ID on " + getTableName() + "(creatorid,id,fid)";
    }

    /**
     * Synchronized on the class, so concurrent callers cannot build two instances at once.
     * Example: while puid "1" is active it returns the instance on contact_department_1; after a
     * switch to "2" it builds a new instance on contact_department_2, and the old table stays in
     * the database. The application context is passed instead of the caller's.
     */
    public static synchronized ContactsDepartmentDao getInstance(Context context) {
        String userId = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (instance == null || !TextUtils.equals(instance.userId, userId)) {
            instance = new ContactsDepartmentDao(context.getApplicationContext(), userId);
        }

        return instance;
    }

    /**
     * The next getInstance call builds a new instance even for the same puid, which runs the table
     * setup and deduplication again.
     */
    public static void reset() {
        instance = null;
    }

    private String getTableName() {
        return tableName;
    }

    /**
     * Fills every column that infoMapper reads; the parameter name aside, the input is a
     * department. The department config object is stored as Gson JSON text in "config".
     */
    private ContentValues toContentValues(ContactsDepartmentInfo album) {
        ContentValues cv = new ContentValues();
        cv.put("id", album.getId());
        cv.put("name", album.getName());
        cv.put("level", album.getLevel());
        cv.put("pid", album.getPid());
        cv.put("type", album.getType());
        cv.put("custom", album.getCustom());
        cv.put("creatorid", album.getCreatorid());
        cv.put("usercount", album.getUsercount());
        cv.put("config", NBSGsonInstrumentation.toJson(GsonProvider.getGson(), album.getDeptConfig()));

        cv.put("fid", album.getFid());
        cv.put("open", album.getOpen());
        cv.put("unit", album.getUnit());
        cv.put("fullpinyin", album.getFullpinyin());
        cv.put("simplepinyin", album.getSimplepinyin());
        cv.put("ppath", album.getPpath());
        cv.put("hideUser", album.getHideUser());
        return cv;
    }

    /**
     * A guest account writes nothing and gets false. Holding this instance's lock across both
     * steps keeps the update-then-insert pair from interleaving with another save on the same
     * instance; insert takes the same lock again, which Java allows because the lock is reentrant.
     */
    public boolean save(ContactsDepartmentInfo album) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        boolean result;
        synchronized (this) {
            // Rows are matched on the full key (creatorid, id, fid). A department whose id exists
            // only under another creatorid or fid is inserted as a new row.
            if (updateByKey(album)) {
                result = true;
            } else {
                result = insert(album);
            }
        }
        return result;
    }

    private boolean updateByKey(ContactsDepartmentInfo album) {
        SQLiteDatabase wd = dbManager.getWritableDb();
        ContentValues cv = toContentValues(album);
        // creatorid is an int and is bound as its decimal text, for example 5 becomes "5"; the
        // three arguments must stay in the order of the placeholders.
        String where = "creatorid = ? and id = ? and fid is ?";
        String[] args = new String[]{String.valueOf(album.getCreatorid()), album.getId(), album.getFid()};
        if (!(wd instanceof SQLiteDatabase)) {
            // True only when at least one row changed; zero means no row has this key, and save
            // then inserts.
            return wd.update(getTableName(), cv, where, args) > 0;
        } else {
            return NBSSQLiteInstrumentation.update(wd, getTableName(), cv, where, args) > 0;
        }
    }

    private String idWhereClause() {
        return "id = ?";
    }

    /**
     * Matches on id alone, so a row under any creatorid or fid counts; the inherited exist helper
     * decides the result from the cursor.
     */
    public boolean exist(String id) {
        SQLiteDatabase wd = dbManager.getReadableDb();
        Cursor cursor;
        if (!(wd instanceof SQLiteDatabase)) {
            cursor = wd.query(getTableName(), null, idWhereClause(), new String[]{id},
                    null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, idWhereClause(), new String[]{id},
                    null, null, null);
        }
        return exist(cursor);
    }

    /**
     * The platform insert returns -1 on failure, for example when the unique index rejects a
     * repeated key, so the result is then false.
     */
    public boolean insert(ContactsDepartmentInfo album) {
        boolean result;
        synchronized (this) {
            SQLiteDatabase wd = dbManager.getWritableDb();
            ContentValues cv = toContentValues(album);
            if (!(wd instanceof SQLiteDatabase)) {
                result = wd.insert(getTableName(), null, cv) > 0;
            } else {
                result = NBSSQLiteInstrumentation.insert(wd, getTableName(), null, cv) > 0;
            }
        }
        return result;
    }

    /**
     * Unlike save, this matches on id alone, so every row with that id, under any creatorid or
     * fid, is overwritten with this object's values. The result is true when at least one row
     * changed.
     */
    public boolean update(ContactsDepartmentInfo album) {
        synchronized (this) {
            SQLiteDatabase wd = dbManager.getWritableDb();
            ContentValues cv = toContentValues(album);
            if (!(wd instanceof SQLiteDatabase)) {
                return wd.update(getTableName(), cv, idWhereClause(), new String[]{album.getId()}) > 0;
            } else {
                return NBSSQLiteInstrumentation.update(wd, getTableName(), cv, idWhereClause(), new String[]{album.getId()}) > 0;
            }
        }
    }

    /**
     * Null or empty input returns false without opening a transaction. All inserts share one
     * transaction: the loop stops at the first failed insert, setTransactionSuccessful is then
     * skipped, and endTransaction rolls back every row of this call. Example: with three items, if
     * the second returns -1, the first is also undone and the result is false. Unlike insert, this
     * takes no lock on the instance.
     */
    public boolean insertAll(List<ContactsDepartmentInfo> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        boolean result = true;
        SQLiteDatabase db = dbManager.getWritableDb();
        db.beginTransaction();
        try {
            for (ContactsDepartmentInfo album : list) {
                ContentValues cv = toContentValues(album);
                long rowId;
                if (!(db instanceof SQLiteDatabase)) {
                    rowId = db.insert(getTableName(), null, cv);
                } else {
                    rowId = NBSSQLiteInstrumentation.insert(db, getTableName(), null, cv);
                }
                // A successful insert returns a positive rowid; -1 marks a failure.
                if (rowId <= 0) {
                    result = false;
                    break;
                }
            }
            if (result) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {

        } finally {
            // Runs on every path and commits only when setTransactionSuccessful was reached;
            // otherwise everything is rolled back.
            db.endTransaction();
        }
        return result;
    }

    //找到第一个Item
    public ContactsDepartmentInfo findById(String id) {
        // Several rows can share an id under different creatorid or fid values; with no orderBy,
        // SQLite decides which of them comes first.
        SQLiteDatabase wd = dbManager.getReadableDb();
        Cursor cursor;
        if (!(wd instanceof SQLiteDatabase)) {
            cursor = wd.query(getTableName(), null, idWhereClause(), new String[]{id},
                    null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, idWhereClause(), new String[]{id},
                    null, null, null);
        }
        return get(cursor, infoMapper);
    }

    //找到所有id的Item
    public List<ContactsDepartmentInfo> findAllById(String id) {
        // Returns every row with this id, one for each creatorid and fid combination that holds
        // it.
        SQLiteDatabase wd = dbManager.getReadableDb();
        Cursor cursor;
        if (!(wd instanceof SQLiteDatabase)) {
            cursor = wd.query(getTableName(), null, "id=?", new String[]{id},
                    null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "id=?", new String[]{id},
                    null, null, null);
        }
        return query(cursor, infoMapper);
    }

    //找到pid下的所有Item
    public List<ContactsDepartmentInfo> findByPid(String pid) {
        // Matches direct children only, meaning rows whose pid equals the argument; deeper
        // descendants are not returned.
        SQLiteDatabase wd = dbManager.getReadableDb();
        Cursor cursor;
        if (!(wd instanceof SQLiteDatabase)) {
            cursor = wd.query(getTableName(), null, "pid=?", new String[]{pid},
                    null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "pid=?", new String[]{pid},
                    null, null, null);
        }
        return query(cursor, infoMapper);
    }

    //查找未关闭的一级部门，root为true时按fid查找非自定义部门，否则查找自定义部门
    public List<ContactsDepartmentInfo> findByFid(boolean root, String fid) {
        // The parameters must follow the placeholder order. With root true the clause becomes
        // "level=? and custom!=? and fid=? and open!=?" bound to {"1", "1", fid, "2"}. With root
        // false, fid is ignored and only custom rows at level 1 whose open is not 2 are returned.
        String rootTag = "level=? and custom!=?";
        String limit = "fid=?";
        String open = "open!=?";
        String sql;
        String[] params;
        if (root) {
            sql = rootTag + " and " + limit + " and " + open;
            params = new String[]{"1", "1", fid, "2"};
        } else {
            sql = "level=? and custom=?  and " + open;
            params = new String[]{"1", "1", "2"};
        }
        SQLiteDatabase wd = dbManager.getReadableDb();
        Cursor cursor;
        if (!(wd instanceof SQLiteDatabase)) {
            cursor = wd.query(getTableName(), null, sql, params,
                    null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, sql, params,
                    null, null, null);
        }
        return query(cursor, infoMapper);
    }

    /**
     * 删除自定义的一级根部门
     * 即custom为1，pid为-1
     */
    public boolean deleteCustomRoots() {
        // Returns true whether or not any row matched; the delete count is discarded.
        SQLiteDatabase wd = dbManager.getWritableDb();
        if (!(wd instanceof SQLiteDatabase)) {
            wd.delete(getTableName(), "custom=?  and pid=?", new String[]{"1", "-1"});
        } else {
            NBSSQLiteInstrumentation.delete(wd, getTableName(), "custom=?  and pid=?", new String[]{"1", "-1"});
        }
        return true;
    }

    /**
     * Removes every custom department at any level; always returns true.
     */
    public boolean deleteCustom() {
        SQLiteDatabase wd = dbManager.getWritableDb();
        if (!(wd instanceof SQLiteDatabase)) {
            wd.delete(getTableName(), "custom=?", new String[]{"1"});
        } else {
            NBSSQLiteInstrumentation.delete(wd, getTableName(), "custom=?", new String[]{"1"});
        }
        return true;
    }

    /**
     * Removes every row whose custom value is not 1, for all fids; compare deleteNonCustomByFid,
     * which limits the delete to one fid.
     */
    public boolean deleteNonCustom() {
        SQLiteDatabase wd = dbManager.getWritableDb();
        if (!(wd instanceof SQLiteDatabase)) {
            wd.delete(getTableName(), "custom!=?", new String[]{"1"});
        } else {
            NBSSQLiteInstrumentation.delete(wd, getTableName(), "custom!=?", new String[]{"1"});
        }
        return true;
    }

    /**
     * Removes the non-custom rows of one fid only; custom rows and other fids stay.
     */
    public boolean deleteNonCustomByFid(String fid) {
        SQLiteDatabase wd = dbManager.getWritableDb();
        if (!(wd instanceof SQLiteDatabase)) {
            wd.delete(getTableName(), "custom!=?  and fid=?", new String[]{"1", fid});
        } else {
            NBSSQLiteInstrumentation.delete(wd, getTableName(), "custom!=?  and fid=?", new String[]{"1", fid});
        }
        return true;
    }

    /**
     * A null where clause deletes every row, but the table and its index remain.
     */
    public boolean deleteAll() {
        SQLiteDatabase wd = dbManager.getWritableDb();
        if (!(wd instanceof SQLiteDatabase)) {
            wd.delete(getTableName(), null, null);
        } else {
            NBSSQLiteInstrumentation.delete(wd, getTableName(), null, null);
        }
        return true;
    }

    /**
     * Removes every row with this id under any creatorid or fid; true only when at least one row
     * was deleted.
     */
    public boolean deleteById(String id) {
        SQLiteDatabase wd = dbManager.getReadableDb();
        int count;
        if (!(wd instanceof SQLiteDatabase)) {
            count = wd.delete(getTableName(), idWhereClause(), new String[]{id});
        } else {
            count = NBSSQLiteInstrumentation.delete(wd, getTableName(), idWhereClause(), new String[]{id});
        }
        return count > 0;
    }

    /**
     * Keeps only the listed fids. Null or empty input returns true and deletes nothing. Example:
     * "a, b," loses its trailing comma, splits into "a" and " b", is trimmed to "a" and "b", and
     * gives "fid not in (?,?)". A row whose fid is NULL makes NOT IN evaluate to NULL, so it is
     * kept.
     */
    public boolean deleteExcludingFids(String fids) {
        if (TextUtils.isEmpty(fids)) {
            return true;
        } else {
            // Only one trailing comma is removed. For "a,," the remaining "a," still splits into
            // just "a", because String.split drops trailing empty strings.
            if (fids.endsWith(",")) {
                fids = fids.substring(0, fids.length() - 1);
            }
        }
        String[] fidArgs = fids.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < fidArgs.length; i++) {
            fidArgs[i] = fidArgs[i].trim();
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String whereClause = "fid not in (" + placeholders + ")";
        SQLiteDatabase wd = dbManager.getWritableDb();
        if (!(wd instanceof SQLiteDatabase)) {
            wd.delete(getTableName(), whereClause, fidArgs);
        } else {
            NBSSQLiteInstrumentation.delete(wd, getTableName(), whereClause, fidArgs);
        }
        return true;
    }

    //返回一级部门，excludeMe为true时返回非自定义部门，否则返回自定义部门
    public List<ContactsDepartmentInfo> findTopLevel(boolean excludeMe) {
        // Unlike findByFid, this applies no fid or open filter, so departments with open 2 and
        // every fid are included.
        synchronized (this) {
            Cursor cursor;
            SQLiteDatabase wd = dbManager.getReadableDb();
            if (excludeMe) {
                if (!(wd instanceof SQLiteDatabase)) {
                    cursor = wd.query(getTableName(), null, "level=? and custom!=?",
                            new String[]{"1", "1"}, null, null, null);
                } else {
                    cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "level=? and custom!=?",
                            new String[]{"1", "1"}, null, null, null);
                }
            } else {
                if (!(wd instanceof SQLiteDatabase)) {
                    cursor = wd.query(getTableName(), null, "level=? and custom=?",
                            new String[]{"1", "1"}, null, null, null);
                } else {
                    cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "level=? and custom=?",
                            new String[]{"1", "1"}, null, null, null);
                }
            }
            return query(cursor, infoMapper);
        }
    }

    public List<ContactsDepartmentInfo> searchCustom(String name) {
        // Spaces become wildcards, so "dev team" gives "%dev%team%"; any % or _ typed by the user
        // also acts as a wildcard. The fullpinyin column has its spaces removed before matching,
        // so a stored "zhang san" matches the input "zhangsan".
        String match = "%" + name.replace(" ", "%") + "%";
        Cursor cursor = null;
        SQLiteDatabase wd = dbManager.getReadableDb();
        try {
            // With an empty name no query runs and the cursor handed to query stays null; an
            // exception from the query also leaves it null, because the catch block does nothing.
            if (!TextUtils.isEmpty(name)) {
                if (!(wd instanceof SQLiteDatabase)) {
                    cursor = wd.query(getTableName(), null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                            new String[]{"1", "2", match, match, match}, null, null, null);

                } else {
                    cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                            new String[]{"1", "2", match, match, match}, null, null, null);
                }
            }
        } catch (Exception ex) {
        }
        return query(cursor, infoMapper);
    }

    public List<ContactsDepartmentInfo> getAll() {
        // Returns every row in no defined order.
        SQLiteDatabase wd = dbManager.getReadableDb();
        if (!(wd instanceof SQLiteDatabase)) {
            Cursor cursor = wd.query(getTableName(), null, null, null, null, null, null);
            return query(cursor, infoMapper);
        } else {
            Cursor cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, null, null, null, null, null);
            return query(cursor, infoMapper);
        }

    }

    /**
     * root selects non-custom departments of one fid; otherwise custom departments of every fid.
     * The path filter applies only in the root branch. pathMatch is built only when path is
     * non-empty, and only that branch uses it.
     */
    public List<ContactsDepartmentInfo> searchInFidByPath(String name, boolean root, String fid, String path) {
        String match = "%" + name.replace(" ", "%") + "%";
        String pathMatch = "";
        if (!TextUtils.isEmpty(path)) {
            pathMatch = "%" + path.replace(" ", "%") + "%";
        }
        Cursor cursor;
        SQLiteDatabase wd = dbManager.getReadableDb();
        if (root) {
            if (!TextUtils.isEmpty(path)) {
                if (!(wd instanceof SQLiteDatabase)) {
                    // "ppath like" keeps rows whose path contains the given path, and "ppath != ?"
                    // drops the row whose path equals it. Example: path "a/b" matches ppath
                    // "a/b/c" but not "a/b" itself.
                    cursor = wd.query(getTableName(), null, "custom!=? and open!=? and fid=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? ) and ppath like ? and (ppath != ? or ppath is null)",
                            new String[]{"1", "2", fid, match, match, match, pathMatch, path}, null, null, null);
                } else {
                    cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "custom!=? and open!=? and fid=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? ) and ppath like ? and (ppath != ? or ppath is null)",
                            new String[]{"1", "2", fid, match, match, match, pathMatch, path}, null, null, null);
                }
            } else {
                if (!(wd instanceof SQLiteDatabase)) {
                    cursor = wd.query(getTableName(), null, "custom!=? and open!=? and fid=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                            new String[]{"1", "2", fid, match, match, match}, null, null, null);
                } else {
                    cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "custom!=? and open!=? and fid=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                            new String[]{"1", "2", fid, match, match, match}, null, null, null);
                }
            }
        } else {
            // This non-root branch ignores fid and path and matches custom departments by name or
            // pinyin.
            if (!(wd instanceof SQLiteDatabase)) {
                cursor = wd.query(getTableName(), null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                        new String[]{"1", "2", match, match, match}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                        new String[]{"1", "2", match, match, match}, null, null, null);
            }
        }

        return query(cursor, infoMapper);
    }

    //搜索open为2的部门，name为空时返回全部open为2的部门
    public List<ContactsDepartmentInfo> search(String name) {
        // Unlike the other searches, this one returns only rows whose open is 2 and does not
        // filter on custom.
        String match = "%" + name.replace(" ", "%") + "%";

        Cursor cursor;
        SQLiteDatabase wd = dbManager.getReadableDb();
        if (!(wd instanceof SQLiteDatabase)) {
            if (!TextUtils.isEmpty(name)) {
                cursor = wd.query(getTableName(), null, "open=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                        new String[]{"2", match, match, match}, null, null, null);
            } else {
                cursor = wd.query(getTableName(), null, "open=?",
                        new String[]{"2"}, null, null, null);
            }
        } else {
            if (!TextUtils.isEmpty(name)) {
                cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "open=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                        new String[]{"2", match, match, match}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "open=?",
                        new String[]{"2"}, null, null, null);
            }
        }
        return query(cursor, infoMapper);
    }

    public List<ContactsDepartmentInfo> searchByName(String name, boolean root) {
        // The parameter is overwritten with its LIKE pattern, so "dev team" becomes "%dev%team%".
        // root picks non-custom rows and otherwise custom rows; both exclude open 2, and neither
        // filters on fid or path.
        name = "%" + name.replace(" ", "%") + "%";
        Cursor cursor;
        SQLiteDatabase wd = dbManager.getReadableDb();
        if (root) {
            if (!(wd instanceof SQLiteDatabase)) {
                cursor = wd.query(getTableName(), null, "custom!=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                        new String[]{"1", "2", name, name, name}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "custom!=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                        new String[]{"1", "2", name, name, name}, null, null, null);
            }
        } else {
            if (!(wd instanceof SQLiteDatabase)) {
                cursor = wd.query(getTableName(), null, "custom =? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                        new String[]{"1", "2", name, name, name}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "custom =? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                        new String[]{"1", "2", name, name, name}, null, null, null);
            }
        }

        return query(cursor, infoMapper);
    }

    /**
     * The reverse of searchInFidByPath: here the path filter applies only when root is false. The
     * root branch runs the same query as searchByName(name, true).
     */
    public List<ContactsDepartmentInfo> searchByPath(String name, boolean root, String path) {
        name = "%" + name.replace(" ", "%") + "%";
        Cursor cursor;
        SQLiteDatabase wd = dbManager.getReadableDb();
        if (root) {
            if (!(wd instanceof SQLiteDatabase)) {
                cursor = wd.query(getTableName(), null, "custom!=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                        new String[]{"1", "2", name, name, name}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "custom!=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                        new String[]{"1", "2", name, name, name}, null, null, null);
            }
        } else {
            if (!TextUtils.isEmpty(path)) {
                // Same containment rule as in searchInFidByPath: ppath must contain path but not
                // equal it. Example: path "x y" gives the pattern "%x%y%", and the exact value "x
                // y" is bound for the != test.
                String pathMatch = "%" + path.replace(" ", "%") + "%";
                if (!(wd instanceof SQLiteDatabase)) {
                    cursor = wd.query(getTableName(), null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? ) and ppath like ? and (ppath != ? or ppath is null)",
                            new String[]{"1", "2", name, name, name, pathMatch, path}, null, null, null);
                } else {
                    cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? ) and ppath like ? and (ppath != ? or ppath is null)",
                            new String[]{"1", "2", name, name, name, pathMatch, path}, null, null, null);
                }
            } else {
                if (!(wd instanceof SQLiteDatabase)) {
                    cursor = wd.query(getTableName(), null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                            new String[]{"1", "2", name, name, name}, null, null, null);
                } else {
                    cursor = NBSSQLiteInstrumentation.query(wd, getTableName(), null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )",
                            new String[]{"1", "2", name, name, name}, null, null, null);
                }
            }
        }

        return query(cursor, infoMapper);
    }
}
