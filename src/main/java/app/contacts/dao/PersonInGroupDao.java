/*
 * Caches contact people in the PersonInGroup table, tagging each row with a group id gid, where 0
 * marks an ungrouped person and any other value a grouped one. The single-row writes save,
 * replace, insert and updateByUid first put the person into the in-memory ContactCache and then
 * write the row. findByUidAndGid reads the cache before the database and fills it on a miss. Lists
 * are ordered by fullpinyin and then name, and are either split by the gid = 0 flag or limited to
 * one gid. refreshGrouped and refreshUngrouped replace one half of the table: they delete it with
 * clearByGroupFlag and write the new list with insertAll.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database2.ContactDbHolder;
import app.contacts.ContactCache;
import app.database.AbstractRowMapper;
import app.database.RowMapper;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PersonInGroupDao extends ContactDbHolder {
    public static final String TAG = "SqlitePersonInGroupDao";
    public static PersonInGroupDao instance;

    /**
     * Reads back by name every column that toContentValues writes. A new field has to be added to
     * both, or it is lost on the round trip through the database.
     */
    public static final RowMapper<ContactPersonInfo> mapper = new AbstractRowMapper<ContactPersonInfo>() {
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
            p.setGid(getInt(c, "gid"));
            p.setEachother(getInt(c, "eachother"));
            return p;
        }
    };

    public static synchronized PersonInGroupDao getInstance(Context context) {
        if (instance == null) {
            instance = new PersonInGroupDao(context.getApplicationContext());
        }
        return instance;
    }

    public PersonInGroupDao(Context context) {
        super(context);
    }

    private ContentValues toContentValues(ContactPersonInfo p) {
        ContentValues values = new ContentValues();
        values.put("id", p.getId());
        values.put("uid", p.getUid());
        values.put("puid", p.getPuid());
        values.put("fid", p.getFid());
        values.put("dxfid", p.getDxfid());
        values.put("ppfid", p.getPpfid());
        values.put("name", p.getName());
        values.put("nick", p.getNick());
        values.put("cata", p.getCata());
        values.put("phone", p.getPhone());
        values.put("email", p.getEmail());
        values.put("fullpinyin", p.getFullpinyin());
        values.put("simplepinyin", p.getSimplepinyin());
        values.put("dept", p.getDept());
        values.put("rights", p.getRights());
        values.put("pic", p.getPic());
        values.put("type", p.getType());
        values.put("sex", p.getSex());
        values.put("status", p.getStatus());
        values.put("schoolname", p.getSchoolname());
        values.put("topsign", p.getTopsign());
        values.put("insertTime", p.getInsertTime());
        values.put("attentionTime", p.getAttentionTime());
        values.put("alias", p.getAlias());
        values.put("gid", p.getGid());
        values.put("eachother", p.getEachother());
        return values;
    }

    /**
     * Uses replace instead of insert, so a row clashing with an existing one on a unique key is
     * swapped for the new one instead of failing.
     */
    public boolean save(ContactPersonInfo p) {
        if (p == null)
            return false;
        return replace(p);
    }

    public ContactPersonInfo findByUidAndGid(String uid, int gid) {
        // The cache lookup uses uid alone, so a cached person is returned as it is, whatever its
        // gid. Only on a miss does the query filter on both uid and gid, and its result is then
        // put into the cache.
        ContactPersonInfo p = ContactCache.getInstance().getByUid(uid);
        if (p == null) {
            SQLiteDatabase db = dbManager.getReadableDb();
            String[] columns = {};
            String selection = "uid" + "=? and " + "gid" + "=?";
            String[] selectionArgs = {uid, "" + gid};

            Cursor rawQuery = NBSSQLiteInstrumentation.query(db, "PersonInGroup",
                    columns, selection, selectionArgs, null, null,
                    null);
            p = get(rawQuery, mapper);
            ContactCache.getInstance().put(p);
        }
        return p;
    }

    /**
     * 按uid更新联系人信息
     */
    public boolean updateByUid(ContactPersonInfo p) {
        // The cache is updated before the database, so it holds the new values even when no row
        // has this uid and the update returns false.
        ContactCache.getInstance().put(p);

        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues values = toContentValues(p);
        String whereClause = "uid" + "=?";
        // Every row with this uid is overwritten, including its id and gid, because
        // toContentValues writes all columns.
        String[] whereArgs = {p.getUid()};

        int raw = NBSSQLiteInstrumentation.update(db, "PersonInGroup",
                values, whereClause, whereArgs);
        return (raw > 0);
    }

    public boolean replace(ContactPersonInfo p) {
        ContactCache.getInstance().put(p);

        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues values = toContentValues(p);

        long raw = NBSSQLiteInstrumentation.replace(db, "PersonInGroup", null,
                values);
        // SQLiteDatabase replace returns the new row id or -1 on error, so a positive value means
        // the row was stored.
        return (raw > 0);
    }

    public boolean insert(ContactPersonInfo p) {
        ContactCache.getInstance().put(p);

        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues values = toContentValues(p);

        long raw = NBSSQLiteInstrumentation.insert(db, "PersonInGroup", null,
                values);
        return (raw > 0);
    }

    /**
     * Unlike insert, this batch path writes only to the table and leaves ContactCache untouched.
     * It shares this instance's lock with clearByGroupFlag, so one call waits for the other to
     * finish.
     */
    public synchronized boolean insertAll(List<ContactPersonInfo> ps) {
        if (ps == null || ps.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = dbManager.getWritableDb();
        db.beginTransaction();
        for (ContactPersonInfo p : ps) {
            // People with a null or empty uid are skipped.
            if (p != null && !TextUtils.isEmpty(p.getUid())) {
                ContentValues values = toContentValues(p);
                NBSSQLiteInstrumentation.insert(db, "PersonInGroup", null, values);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * 功能：查询非分组(gid = 0)或分组成员，按拼音和名字排序
     */
    public List<ContactPersonInfo> listPersons(boolean isOther) {
        SQLiteDatabase db = dbManager.getReadableDb();
        Cursor rawQuery;

        // When isOther is true, the query selects the ungrouped people (gid = 0); when false, it
        // selects every grouped person across all groups.
        if (isOther) {
            rawQuery = NBSSQLiteInstrumentation.query(db, "PersonInGroup", null,
                    "gid = 0 ", null, null,
                    null, "fullpinyin , name");
        } else {
            rawQuery = NBSSQLiteInstrumentation.query(db, "PersonInGroup", null,
                    "gid != 0 ", null, null,
                    null, "fullpinyin , name");
        }
        List<ContactPersonInfo> list = query(rawQuery, mapper);
        return list;
    }

    /**
     * 功能：查询指定分组(gid)的成员，按拼音和名字排序
     */
    public List<ContactPersonInfo> listPersonsOfGroup(int gid) {
        SQLiteDatabase db = dbManager.getReadableDb();
        Cursor rawQuery = NBSSQLiteInstrumentation.query(db, "PersonInGroup", null,
                "gid = ?", new String[]{String.valueOf(gid)}, null,
                null, "fullpinyin , name");
        return query(rawQuery, mapper);
    }

    /**
     * 删除指定的联系人
     */
    public boolean deletePerson(ContactPersonInfo p) {
        if (p == null) return false;

        // The int gid is turned into text, so gid 0 becomes "0" and limits the delete to ungrouped
        // rows.
        return deleteMatching(p.getUid(), p.getPuid(), "" + p.getGid());
    }

    /**
     * 删除指定参数下满足条件的联系人列表
     */
    public boolean deleteMatching(String uid, String puid, String gid) {
        // Each non-empty filter adds a clause ending in " and ", and the gid clause always closes
        // the string. For example, uid "u1", an empty puid and gid "3" give "uid=? and gid=? "
        // with arguments {"u1", "3"}. With both uid and puid empty, every row of that gid is
        // deleted. ContactCache is not touched here.
        String whereClause;
        String[] whereArgs;
        StringBuilder builder = new StringBuilder();
        List<String> argsList = new ArrayList<>();

        if (!TextUtils.isEmpty(puid)) {
            builder.append("puid").append("=? and ");
            argsList.add(puid);
        }

        if (!TextUtils.isEmpty(uid)) {
            builder.append("uid").append("=? and ");
            argsList.add(uid);
        }

        builder.append("gid").append("=? ");
        argsList.add(gid);

        whereClause = builder.toString();
        int length = argsList.size();
        whereArgs = argsList.toArray(new String[length]);

        SQLiteDatabase db = dbManager.getWritableDb();

        int raw = NBSSQLiteInstrumentation.delete(db, "PersonInGroup",
                whereClause, whereArgs);
        // True only if at least one row matched.
        return raw > 0;
    }

    public boolean deleteAll() {
        SQLiteDatabase db = dbManager.getWritableDb();
        String whereClause = null;
        String[] whereArgs = null;
        NBSSQLiteInstrumentation.delete(db, "PersonInGroup", whereClause,
                whereArgs);
        return true;
    }

    public synchronized boolean clearByGroupFlag(boolean isOther) {
        SQLiteDatabase db = dbManager.getWritableDb();
        if (isOther) {
            //清除非分组成员
            NBSSQLiteInstrumentation.delete(db, "PersonInGroup", "gid=0", null);
        } else {
            // 清除分组成员
            NBSSQLiteInstrumentation.delete(db, "PersonInGroup", "gid!=0", null);
        }
        return true;
    }

    /**
     * 刷新缓存的分组成员列表数据
     */
    public boolean refreshGrouped(List<ContactPersonInfo> persons) {
        // The delete and insertAll are separate steps, so the grouped rows are gone even when
        // insertAll then returns false, as it does for a null or empty list.
        clearByGroupFlag(false);
        return insertAll(persons);
    }

    /**
     * 刷新缓存的非分组成员列表数据
     */
    public boolean refreshUngrouped(List<ContactPersonInfo> persons) {
        // Works in the same order as refreshGrouped, but on the gid = 0 rows. The new list is
        // inserted as given, so an entry whose gid is not 0 ends up among the grouped rows.
        clearByGroupFlag(true);
        return insertAll(persons);
    }
}
