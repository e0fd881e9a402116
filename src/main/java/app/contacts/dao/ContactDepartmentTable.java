/*
 * Describes the contact department table through the TableContract getters: its name, its sixteen
 * column names and a matching list of SQL type strings. canUpgrade rebuilds the table from this
 * description when the stored database is older than version 14.
 */
package app.contacts.dao;

import android.database.sqlite.SQLiteDatabase;

import app.database.DbRegistry;
import app.database.TableContract;

public class ContactDepartmentTable extends TableContract {
	public static final String TABLE_NAME = "contact_department";

	// fields
	public static final String INDEX_ID_COLUMN = "INDEX_ID";
	public static final String ID_COLUMN = "id";
	public static final String NAME_COLUMN = "name";
	public static final String LEVEL_COLUMN = "level";
	public static final String PID_COLUMN = "pid";
	public static final String TYPE_COLUMN = "type";
	public static final String CUSTOM_COLUMN = "custom";
	public static final String CREATOR_ID_COLUMN = "creatorid";
	public static final String USER_COUNT_COLUMN = "usercount";
	public static final String CONFIG_COLUMN = "config";
	public static final String FID_COLUMN = "fid";
	public static final String OPEN_COLUMN = "open";
	public static final String UNIT_COLUMN = "unit";
	public static final String FULL_PINYIN_COLUMN = "fullpinyin";
	public static final String SIMPLE_PINYIN_COLUMN = "simplepinyin";
	public static final String PPATH_COLUMN = "ppath";
	public static final String HIDE_USER_COLUMN = "hideUser";

	/**
	 * Entry i here pairs with entry i of COLUMN_TYPES, so a new column needs a type at the same
	 * position.
	 */
	public static final String[] COLUMNS = new String[]{
			ID_COLUMN, NAME_COLUMN, LEVEL_COLUMN, PID_COLUMN, TYPE_COLUMN, CUSTOM_COLUMN, CREATOR_ID_COLUMN, USER_COUNT_COLUMN, CONFIG_COLUMN, FID_COLUMN, OPEN_COLUMN, UNIT_COLUMN,
			FULL_PINYIN_COLUMN, SIMPLE_PINYIN_COLUMN, PPATH_COLUMN, HIDE_USER_COLUMN};

	/**
	 * Each type string begins with a space. id, level, pid, type, custom, creatorid, usercount and
	 * hideUser are integers; the rest are text.
	 */
	public static final String[] COLUMN_TYPES = new String[]{
			" integer", " text", " integer", " integer", " integer", " integer", " integer", " integer", " text", " text", " text", " text", " text", " text", " text", " integer"};

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return COLUMNS;
	}

	@Override
	public String[] getColumnTypes() {
		return null;
	}

	/**
	 * The type list is handed out through this getter, while getColumnTypes returns null.
	 */
	@Override
	public String[] getDefaults() {
		return COLUMN_TYPES;
	}

	/**
	 * For oldVersion 13 the table is dropped and recreated empty, discarding its rows, and true is
	 * returned. From version 14 on nothing happens and false is returned. newVersion is not
	 * consulted.
	 */
	@Override
	public boolean canUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 14) {
			DbRegistry.dropTable(db, getTableName());
			DbRegistry.createTable(db, this, getTableName());
			return true;
		}

		return false;
	}

}
