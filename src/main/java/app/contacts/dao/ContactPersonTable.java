/*
 * Describes the ContactPersonInfo table through the TableContract getters: twenty-nine column
 * names and a parallel list of SQL type strings. canUpgrade drops and recreates the table whenever
 * the stored database predates version 30, which discards its rows.
 */
package app.contacts.dao;

import android.database.sqlite.SQLiteDatabase;

import app.database.DbRegistry;
import app.database.TableContract;

public class ContactPersonTable extends TableContract {
	public static final String TABLE_NAME = "ContactPersonInfo";

	// fields
	public static final String INDEX_ID_COLUMN = "INDEX_ID";
	public static final String ID_COLUMN = "id";
	public static final String UID_COLUMN = "uid";
	public static final String PUID_COLUMN = "puid";
	public static final String FID_COLUMN = "fid";
	public static final String DXFID_COLUMN = "dxfid";
	public static final String PPFID_COLUMN = "ppfid";
	public static final String NAME_COLUMN = "name";
	public static final String NICK_COLUMN = "nick";
	public static final String CATA_COLUMN = "cata";
	public static final String PHONE_COLUMN = "phone";
	public static final String EMAIL_COLUMN = "email";
	public static final String FULL_PINYIN_COLUMN = "fullpinyin";
	public static final String SIMPLE_PINYIN_COLUMN = "simplepinyin";
	public static final String DEPT_COLUMN = "dept";
	public static final String DEPT_ID_COLUMN = "dept_id";
	public static final String RIGHTS_COLUMN = "rights";
	public static final String PIC_COLUMN = "pic";
	public static final String TYPE_COLUMN = "type";
	public static final String SEX_COLUMN = "sex";
	public static final String STATUS_COLUMN = "status";
	public static final String SCHOOL_NAME_COLUMN = "schoolname";

	//MultiUnits
	public static final String TOP_SIGN_COLUMN = "topsign";
	public static final String INSERT_TIME_COLUMN = "insertTime";
	public static final String ATTENTION_TIME_COLUMN = "attentionTime";
	public static final String ALIAS_COLUMN = "alias";
	public static final String UNIT_FID_COLUMN = "unitFid";
	public static final String PPATH_COLUMN = "ppath";
	public static final String DESCRIPTION_COLUMN = "description";
	public static final String ROLE_COLUMN = "role";


	/**
	 * Entry i pairs with entry i of COLUMN_TYPES. The last two entries are role then description,
	 * the reverse of the field order above, so both arrays must follow this list and not the
	 * declarations.
	 */
	public static final String[] COLUMNS = new String[]{
			ID_COLUMN, UID_COLUMN, PUID_COLUMN, FID_COLUMN, DXFID_COLUMN, PPFID_COLUMN, NAME_COLUMN, NICK_COLUMN, CATA_COLUMN, PHONE_COLUMN, EMAIL_COLUMN, FULL_PINYIN_COLUMN,
			SIMPLE_PINYIN_COLUMN, DEPT_COLUMN, DEPT_ID_COLUMN, RIGHTS_COLUMN, PIC_COLUMN, TYPE_COLUMN, SEX_COLUMN, STATUS_COLUMN, SCHOOL_NAME_COLUMN,
			//MultiUnits
			TOP_SIGN_COLUMN, INSERT_TIME_COLUMN, ATTENTION_TIME_COLUMN, ALIAS_COLUMN, UNIT_FID_COLUMN, PPATH_COLUMN, ROLE_COLUMN, DESCRIPTION_COLUMN};

	/**
	 * Only id, cata, type, sex, status, topsign, insertTime and attentionTime are integers.
	 * Everything else is text, including uid, puid and fid. The closing five text entries cover
	 * alias, unitFid, ppath, role and description.
	 */
	public static final String[] COLUMN_TYPES = new String[]{
			" integer",	/*ID_COLUMN*/
			" text", " text", " text", " text", " text", " text", " text",
			" integer",	/*CATA_COLUMN*/
			" text", " text", " text", " text",
			" text", " text", " text", " text",
			" integer", /*TYPE_COLUMN*/
			" integer", /*SEX_COLUMN*/
			" integer", /*STATUS_COLUMN*/
			" text",
			//MultiUnits
			" integer", /*TOP_SIGN_COLUMN*/
			" integer", /*INSERT_TIME_COLUMN*/
			" integer", /*ATTENTION_TIME_COLUMN*/
			" text", " text", " text", " text", " text"};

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

	@Override
	public String[] getDefaults() {
		return COLUMN_TYPES;
	}

	/**
	 * For oldVersion 29 or lower the table is dropped and rebuilt empty, and true is returned. At
	 * 30 or above it returns false and leaves the table untouched. newVersion is ignored.
	 */
	@Override
	public boolean canUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 30) {
			DbRegistry.dropTable(db, getTableName());
			DbRegistry.createTable(db, this, getTableName());
			return true;
		}

		return false;
	}
}
