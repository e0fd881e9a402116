/*
 * Keeps a table for each signed-in account, named after that account's puid, that links contact
 * uids to department ids inside a unit, and answers lookups, counts and deletions over it.
 * getInstance returns one shared instance and rebuilds it when the current account's puid changes.
 * The two-argument constructor creates or migrates the table from the PersonsDeptsTable contract
 * and adds an index on deptid. Reads go through the NBSSQLiteInstrumentation wrappers and turn
 * cursors into objects with the inherited query helper and one of the two row mappers at the
 * bottom. Bulk writes run through saveAll in one transaction, while savePerson checks for an
 * existing row before inserting.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.cache.store.Logger2;
import app.contacts.ErrorReporter;
import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.ContactDbHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@NBSInstrumented
public class PersonsDeptsDao extends ContactDbHolder {
	/**
	 * Bound to the puid it was built with. Callers still holding an older reference keep using the
	 * previous account's table.
	 */
	public static PersonsDeptsDao instance;
	/**
	 * The two-argument constructor sets this to "persons_depts_" plus the puid. The one-argument
	 * constructor leaves it empty.
	 */
	public String tableName = "";
	public String indexName = "";
	public String puid = "";

	/**
	 * Reads the current account's puid on every call and compares it with the cached instance's
	 * puid, so switching accounts yields a new DAO bound to a different table.
	 */
	public static synchronized PersonsDeptsDao getInstance(Context context) {
		String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
		if (instance == null || !TextUtils.equals(instance.puid, puid)) {
			instance = new PersonsDeptsDao(context.getApplicationContext(), puid);
		}
		return instance;
	}

	/**
	 * Dropping the reference makes the next getInstance build a new instance and rerun table
	 * creation or migration.
	 */
	public static void clearInstance() {
		PersonsDeptsDao.instance = null;
	}

	/**
	 * Removes every row of this account's table. It returns false when the table was already
	 * empty.
	 */
	public boolean deleteAll() {
		SQLiteDatabase db = this.dbManager.getWritableDatabase();
		int rows = NBSSQLiteInstrumentation.delete(db, this.tableName, null, null);
		return rows > 0;
	}

	/**
	 * Maps the five link fields to their column names. unitFid is written only when non-empty, so
	 * an update with an empty value leaves the stored unitFid as it was. The info's own unitFid is
	 * not read here, only the parameter.
	 */
	private ContentValues buildValues(PersonsDeptsInfo pd, String unitFid) {
		ContentValues values = new ContentValues();
		values.put("uid", pd.getUid());
		values.put("deptid", pd.getDeptid());
		values.put("fid", pd.getFid());
		values.put("rootDeptid", pd.getRootDeptid());
		values.put("ppath", pd.getPpath());
		if (!TextUtils.isEmpty(unitFid)) {
			values.put("unitFid", unitFid);
		}
		return values;
	}

	/**
	 * The int is bound as its decimal string, so 42 becomes "42".
	 */
	public boolean deleteByUnitFid(int unitFid) {
		SQLiteDatabase db = this.dbManager.getWritableDatabase();
		int rows = NBSSQLiteInstrumentation.delete(db, this.tableName, "unitFid=?", new String[]{"" + unitFid});
		return rows > 0;
	}

	public boolean deleteByDeptId(String deptId) {
		SQLiteDatabase db = this.dbManager.getWritableDatabase();
		int rows = NBSSQLiteInstrumentation.delete(db, this.tableName, "deptid=?", new String[]{"" + deptId});
		return rows > 0;
	}

	/**
	 * Holds the instance lock while inserting. A row id above zero counts as success; anything
	 * else counts as failure.
	 */
	private boolean insertRow(PersonsDeptsInfo info, String unitFid) {
		if (info == null) {
			return false;
		}
		synchronized (this) {
			boolean result = false;
			SQLiteDatabase db = this.dbManager.getWritableDatabase();
			ContentValues values = buildValues(info, unitFid);
			long lRowId = NBSSQLiteInstrumentation.insert(db, this.tableName, null, values);
			if (lRowId > 0) {
				result = true;
			}
			return result;
		}
	}

	/**
	 * Guests get -1 rather than 0, so callers can tell "not available" from "no rows". count(1)
	 * always yields exactly one row, which is why the first row is read without checking
	 * moveToFirst.
	 */
	public int countByUid(String uid) {
		if (AccountManager.getInstance().isGuest()) {
			return -1;
		}
		SQLiteDatabase db = this.dbManager.getReadableDatabase();
		StringBuffer buffer = new StringBuffer();
		buffer.append("select count(1) from ").append(this.tableName + " where uid = ?");
		Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, buffer.toString(), new String[]{String.valueOf(uid)});
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 该方法根据uid和unitFid查询一个uid所占的部门列表
	 *
	 * @param uid     联系人uid
	 * @param unitFid 机构ID
	 * @return 该uid在此机构下的部门关系列表
	 */
	public List<PersonsDeptsInfo> getPersonsByUidAndUnit(String uid, int unitFid) {
		SQLiteDatabase db = this.dbManager.getReadableDatabase();
		Cursor cursor = NBSSQLiteInstrumentation.query(db, this.tableName, null, "uid=? and unitFid=?",
				new String[]{uid, "" + unitFid}, null, null, null);
		List<PersonsDeptsInfo> lists = query(cursor, personsDeptsMapper);
		return lists;
	}

	public List<PersonsDeptsInfo> getPersonsByPpathAndUnit(String ppath, String unitFid) {
		ppath = ppath.replace(" ", "%");
		ppath = ppath + "%";
		SQLiteDatabase db = this.dbManager.getReadableDatabase();
		NBSSQLiteInstrumentation.execSQL(db, "PRAGMA case_sensitive_like = 1");
		String table = this.tableName;
		String selection = "ppath like ? and unitFid=?";
		String[] selectionArgs = new String[]{ppath, "" + unitFid};
		Cursor cursor = NBSSQLiteInstrumentation.query(db, table, null,
				selection, selectionArgs, null, null, null);
		List<PersonsDeptsInfo> lists = query(cursor, personsDeptsMapper);
		return lists;
	}

	/**
	 * The two log lines bracket only the query call.
	 */
	public List<PersonsDeptsInfo> getPersonsByDeptId(String deptId) {
		SQLiteDatabase db = this.dbManager.getReadableDatabase();
		Logger2.getLogger().d("ContactPersonFragment", "start=getPersonsByDeptId===================:" + System.currentTimeMillis());
		Cursor cursor = NBSSQLiteInstrumentation.query(db, this.tableName, null, "deptid=? ", new String[]{deptId}, null, null, null);
		Logger2.getLogger().d("ContactPersonFragment", "end=getPersonsByDeptId===================:" + System.currentTimeMillis());
		List<PersonsDeptsInfo> lists = query(cursor, personsDeptsMapper);
		return lists;
	}

	/**
	 * Selects only uid, so that uidMapper, which reads column 0, gets the uid.
	 */
	public List<String> getUidsByDeptId(String deptId) {
		SQLiteDatabase db = this.dbManager.getReadableDatabase();
		Logger2.getLogger().d("ContactPersonFragment", "start=getPersonsByDeptId===================:" + System.currentTimeMillis());
		Cursor cursor = NBSSQLiteInstrumentation.query(db, this.tableName, new String[]{"uid"}, "deptid=? ", new String[]{deptId}, null, null, null);
		Logger2.getLogger().d("ContactPersonFragment", "end=getPersonsByDeptId===================:" + System.currentTimeMillis() + ":" + cursor.getCount());
		List<String> lists = query(cursor, uidMapper);
		return lists;
	}

	/**
	 * Uses the same single-column projection as getUidsByDeptId. unitFid is bound as given.
	 */
	public List<String> getUidsByUnitFid(String unitFid) {
		SQLiteDatabase db = this.dbManager.getReadableDatabase();
		Cursor cursor = NBSSQLiteInstrumentation.query(db, this.tableName, new String[]{"uid"}, "unitFid=? ", new String[]{unitFid}, null, null, null);
		List<String> lists = query(cursor, uidMapper);
		return lists;
	}

	/**
	 * Builds "unitFid = ? and ppath not like ? and ...", with one pattern for each department
	 * whose ppath is non-empty. The patterns use the same space-to-% prefix rule as
	 * getPersonsByPpathAndUnit. For ppaths "1 2" and "" the clause is "unitFid = ? and ppath not
	 * like ?" with args "-1" and "1%2%". Guests get null, not an empty list.
	 */
	public List<PersonsDeptsInfo> getPersonsNotUnderDepts(List<ContactsDepartmentInfo> depts) {
		if (AccountManager.getInstance().isGuest()) {
			return null;
		}
		StringBuffer selection = new StringBuffer();
		List<String> selectionArgsList = new ArrayList<String>();
		selection.append("unitFid").append(" = ?");
		// The first argument is always "-1", so only rows stored with unitFid -1 are considered.
		selectionArgsList.add("-1");
		if (depts != null && !depts.isEmpty()) {
			for (int i = 0; i < depts.size(); i++) {
				String ppath = depts.get(i).getPpath();
				if (TextUtils.isEmpty(ppath)) {
					continue;
				}
				ppath = ppath.replace(" ", "%");
				ppath = ppath + "%";
				// Under SQL rules a NULL ppath makes "not like" yield NULL, so rows with no ppath
				// are never matched.
				selection.append(" and ").append("ppath").append(" not like ?");
				selectionArgsList.add(ppath);
			}
		}
		SQLiteDatabase db = this.dbManager.getReadableDatabase();
		NBSSQLiteInstrumentation.execSQL(db, "PRAGMA case_sensitive_like = 1");
		String table = this.tableName;
		String[] columns = null;
		String where = selection.toString();
		String[] whereArgs = selectionArgsList.toArray(new String[]{});
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = NBSSQLiteInstrumentation.query(db, table, columns,
				where, whereArgs, groupBy, having, orderBy);
		List<PersonsDeptsInfo> lists = query(cursor, personsDeptsMapper);
		return lists;
	}

	/**
	 * Groups this unit's rows by deptid and counts each group. Keys are the dept ids as strings in
	 * a TreeMap, so they sort as text, with "10" before "9". Any exception is printed and the map
	 * built so far is returned, possibly empty.
	 */
	public Map<String, Integer> countPersonsByDept(String unitFid) {
		Map<String, Integer> retMap = new TreeMap<String, Integer>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.dbManager.getReadableDatabase();
			String table = this.tableName;
			String[] columns = new String[]{"deptid", "count(*) as num"};
			String where = "unitFid=?";
			String[] whereArgs = new String[]{unitFid};
			String groupBy = "deptid";
			String having = null;
			String orderBy = null;
			cursor = NBSSQLiteInstrumentation.query(db, table, columns,
					where, whereArgs, groupBy, having, orderBy);
			while (cursor.moveToNext()) {
				int index = 0;
				int deptId = cursor.getInt(index++);
				int count = cursor.getInt(index++);
				retMap.put(String.valueOf(deptId), count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retMap;
	}

	/**
	 * Matches on uid, deptid and the given unitFid and rewrites the row from buildValues. Nothing
	 * reports whether a row matched.
	 */
	public void updatePerson(PersonsDeptsInfo pd, String unitFid) {
		SQLiteDatabase db = this.dbManager.getWritableDatabase();
		ContentValues values = buildValues(pd, unitFid);
		String where = "uid=? and deptid=? and unitFid=?";
		String[] whereArgs = new String[]{pd.getUid(), "" + pd.getDeptid(), unitFid};
		NBSSQLiteInstrumentation.update(db, this.tableName, values, where, whereArgs);
	}

	/**
	 * Returns false for guests or a null info, and true otherwise, including when a row already
	 * existed. An empty unitFid maps to unit 0 for the lookups; a non-numeric one makes parseInt
	 * throw. A row is inserted only when neither the uid lookup nor the puid lookup finds a match;
	 * each lookup is skipped if its id is empty.
	 */
	public boolean savePerson(PersonsDeptsInfo pd, String unitFid) {
		if (AccountManager.getInstance().isGuest()) {
			return false;
		}
		if (pd == null) {
			return false;
		}
		int unitId = 0;
		boolean existsUid = false;
		boolean existsPuid = false;
		if (!TextUtils.isEmpty(unitFid)) {
			unitId = Integer.parseInt(unitFid);
		}

		if (!TextUtils.isEmpty(pd.getUid())) {
			existsUid = existsByUidDeptUnit(pd.getUid(), pd.getDeptid(), unitId);
		}
		if (!TextUtils.isEmpty(pd.getPuid())) {
			existsPuid = existsByPuidDeptUnit(pd.getPuid(), pd.getDeptid(), unitId);
		}
		if (!existsUid && !existsPuid) {
			insertRow(pd, unitFid);
		}
		return true;
	}

	/**
	 * Deletes the link identified by uid, deptid and unitFid. It returns true when at least one
	 * row was removed.
	 */
	public boolean deletePerson(PersonsDeptsInfo pd, int unitFid) {
		if (pd == null) {
			return false;
		}
		SQLiteDatabase db = this.dbManager.getWritableDatabase();
		int delete = NBSSQLiteInstrumentation.delete(db, this.tableName, "uid=? and deptid=? and unitFid=?", new String[]{pd.getUid(), "" + pd.getDeptid(), "" + unitFid});
		if (delete > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same where clause as getPersonsNotUnderDepts, so it deletes exactly what that
	 * method would return. It gives the number of rows removed, or 0 for guests.
	 */
	public int deleteNotUnderDepts(List<ContactsDepartmentInfo> depts) {
		if (AccountManager.getInstance().isGuest()) {
			return 0;
		}
		StringBuffer selection = new StringBuffer();
		List<String> selectionArgsList = new ArrayList<String>();
		selection.append("unitFid").append(" = ?");
		selectionArgsList.add("-1");
		if (depts != null && !depts.isEmpty()) {
			for (int i = 0; i < depts.size(); i++) {
				String ppath = depts.get(i).getPpath();
				if (TextUtils.isEmpty(ppath)) {
					continue;
				}
				ppath = ppath.replace(" ", "%");
				ppath = ppath + "%";
				selection.append(" and ").append("ppath").append(" not like ?");
				selectionArgsList.add(ppath);
			}
		}
		SQLiteDatabase db = this.dbManager.getReadableDatabase();

		NBSSQLiteInstrumentation.execSQL(db, "PRAGMA case_sensitive_like = 1");
		String table = this.tableName;
		String where = selection.toString();
		String[] whereArgs = selectionArgsList.toArray(new String[]{});
		int delete = NBSSQLiteInstrumentation.delete(db, table, where, whereArgs);
		return delete;
	}

	/**
	 * Takes a comma-separated list that is spliced into the SQL text rather than bound. One
	 * trailing comma is dropped, so "3,7," gives "unitFid not in (3,7)". An empty list deletes
	 * nothing and returns true.
	 */
	public boolean deleteUnitsNotIn(String unitFids) {
		if (TextUtils.isEmpty(unitFids)) {
			return true;
		}
		if (unitFids.endsWith(",")) {
			unitFids = unitFids.substring(0, unitFids.length() - 1);
		}
		SQLiteDatabase db = this.dbManager.getWritableDatabase();
		int delete = NBSSQLiteInstrumentation.delete(db, this.tableName, "unitFid not in (" + unitFids + ")", null);
		if (delete > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Runs a replace for every row inside a single transaction, under the instance lock. If an
	 * SQLException occurs the transaction is never marked successful, so endTransaction rolls back
	 * the whole batch, yet the method still returns true. It returns false only for an empty or
	 * null list or a guest account.
	 */
	public boolean saveAll(List<PersonsDeptsInfo> persons, String unitFid, boolean isReport) {
		String toReport = "";
		synchronized (this) {

			if (persons == null || persons.isEmpty()) {
				return false;
			}

			if (AccountManager.getInstance().isGuest()) {
				return false;
			}
			SQLiteDatabase db = this.dbManager.getWritableDatabase();
			db.beginTransaction();
			try {

				for (PersonsDeptsInfo info : persons) {
					// Records uid_deptid of the row being written, so a failure can be reported
					// with the row that caused it.
					toReport = info.getUid() + "_" + info.getDeptid();
					ContentValues values = buildValues(info, unitFid);

					NBSSQLiteInstrumentation.replace(db, tableName, null, values);
				}
				db.setTransactionSuccessful();
			} catch (SQLException ex) {
				if (isReport) {
					String message = ex.getMessage();
					// Messages longer than 500 characters are cut to their first 500 before
					// reporting.
					if (!TextUtils.isEmpty(message) && message.length() > 500) {
						message = message.substring(0, 500);
					}
					ErrorReporter.getInstance().reportTableError(tableName, toReport, message);

				}
			} finally {
				db.endTransaction();
			}
		}
		return true;
	}

	/**
	 * Loads every link row for the uid, then keeps the given departments whose open value is 2 and
	 * whose id equals a stored deptid. A department is added once for each matching row, so if the
	 * uid is linked to dept 7 in two units, dept 7 appears twice. An empty department list or no
	 * stored rows gives an empty list.
	 */
	public List<ContactsDepartmentInfo> getDeptsForUid(String uid, List<ContactsDepartmentInfo> deptList) {
		List<ContactsDepartmentInfo> userDeptList = new ArrayList<ContactsDepartmentInfo>();
		if (deptList == null || deptList.isEmpty()) {
			return userDeptList;
		}
		SQLiteDatabase db = this.dbManager.getReadableDatabase();
		String table = this.tableName;
		String[] columns = null;
		String where = "uid=?";
		String[] whereArgs = new String[]{uid};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = NBSSQLiteInstrumentation.query(db, table, columns,
				where, whereArgs, groupBy, having, orderBy);
		List<PersonsDeptsInfo> personsDeptsInfos = query(cursor, personsDeptsMapper);
		if (personsDeptsInfos == null || personsDeptsInfos.size() <= 0) {
			return userDeptList;
		}

		for (int i = 0; i < deptList.size(); i++) {
			String id = deptList.get(i).getId();
			if (deptList.get(i).getOpen() != 2) {
				continue;
			}
			for (int j = 0; j < personsDeptsInfos.size(); j++) {
				if (id.equals("" + personsDeptsInfos.get(j).getDeptid())) {
					userDeptList.add(deptList.get(i));
				}
			}
		}
		return userDeptList;
	}


	/**
	 * The match test itself is done by the inherited exist helper on the cursor.
	 */
	public boolean existsByUidDeptUnit(String uid, int deptid, int unitFid) {
		SQLiteDatabase db = this.dbManager.getReadableDatabase();
		Cursor cursor = NBSSQLiteInstrumentation.query(db, this.tableName, null, "uid=? and deptid=? and unitFid=?", new String[]{uid, "" + deptid, "" + unitFid}, null, null, null);
		return exist(cursor);
	}

	public boolean existsByPuidDeptUnit(String puid, int deptid, int unitFid) {
		SQLiteDatabase db = this.dbManager.getReadableDatabase();
		Cursor cursor = NBSSQLiteInstrumentation.query(db, this.tableName, null, "puid=? and deptid=? and unitFid=?", new String[]{puid, "" + deptid, "" + unitFid}, null, null, null);
		return exist(cursor);
	}

	/**
	 * Turns each non-null person into a link for this department, with deptid and rootDeptid both
	 * set to the department id, then hands the batch to saveAll with error reporting off. The
	 * department id and any non-empty person fid must be numeric, or parseInt throws before
	 * anything is saved. The stored unitFid comes from the parameter, because buildValues ignores
	 * the unitFid set on each link.
	 */
	public void saveDeptPersons(ContactsDepartmentInfo dept, List<ContactPersonInfo> persons, String unitFid) {
		if (dept == null) {
			return;
		}
		String deptid = dept.getId();
		String ppath = dept.getPpath();
		if (persons != null && !persons.isEmpty()) {
			List<PersonsDeptsInfo> pdlist = new ArrayList<PersonsDeptsInfo>();
			for (int i = 0; i < persons.size(); i++) {
				ContactPersonInfo person = persons.get(i);
				if (person == null) {
					continue;
				}
				PersonsDeptsInfo pd = new PersonsDeptsInfo();
				if (!TextUtils.isEmpty(person.getUid())) {
					pd.setUid(person.getUid());
				}
				pd.setDeptid(Integer.parseInt(deptid));
				if (!TextUtils.isEmpty(person.getFid())) {
					pd.setFid(Integer.parseInt(person.getFid()));
				}
				pd.setRootDeptid(Integer.parseInt(deptid));
				if (!TextUtils.isEmpty(ppath)) {
					pd.setPpath(ppath);
				}

				if (!TextUtils.isEmpty(person.getUnitFid())) {
					pd.setUnitFid(person.getUnitFid());
				}
				pdlist.add(pd);
			}
			saveAll(pdlist, unitFid, false);
		}
	}

	/**
	 * Reads columns by name, so it works with queries that select all columns.
	 */
	public static final RowMapper<PersonsDeptsInfo> personsDeptsMapper =
			new AbstractRowMapper<PersonsDeptsInfo>() {
				@Override
				public PersonsDeptsInfo mapRow(Cursor c) throws SQLiteException {
					PersonsDeptsInfo info = new PersonsDeptsInfo();
					info.setUid(getString(c, "uid"));
					info.setDeptid(getInt(c, "deptid"));
					info.setFid(getInt(c, "fid"));
					info.setRootDeptid(getInt(c, "rootDeptid"));
					info.setPpath(getString(c, "ppath"));
					info.setUnitFid(getString(c, "unitFid"));
					return info;
				}
			};

	/**
	 * Reads only the first column, so it fits only queries whose projection puts uid first.
	 */
	public static final RowMapper<String> uidMapper = new AbstractRowMapper<String>() {
		@Override
		public String mapRow(Cursor c) throws SQLiteException {
			return c.getString(0);
		}
	};

	/**
	 * Only opens the database. tableName, indexName and puid stay empty.
	 */
	public PersonsDeptsDao(Context context) {
		super(context);
		this.dbManager.getWritableDatabase();
	}

	/**
	 * For puid "123" this uses table persons_depts_123 and index idx_dept_123. An existing table
	 * is migrated to the PersonsDeptsTable columns; otherwise the table is created.
	 */
	public PersonsDeptsDao(Context context, String puid) {
		super(context);
		SQLiteDatabase db = this.dbManager.getWritableDatabase();
		this.tableName = "persons_depts_" + puid;
		this.indexName = "idx_dept_" + puid;
		this.puid = puid;
		if (DbRegistry.tableExists(db, this.tableName)) {
			DbRegistry.migrateTable(db, new PersonsDeptsTable(), this.tableName);
		} else {
			DbRegistry.createTable(db, new PersonsDeptsTable(), this.tableName);
		}

		// "if not exists" makes rebuilding the instance harmless. Any failure is printed, and the
		// DAO goes on working without the index.
		try {
			String createIndex = String.format("create index if not exists %s on %s(deptid)", this.indexName, this.tableName);
			NBSSQLiteInstrumentation.execSQL(db, createIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
