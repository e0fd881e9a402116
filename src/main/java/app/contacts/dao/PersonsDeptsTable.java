package app.contacts.dao;

import app.database.TableContract;

/**
 * Table of which departments each person belongs to; PersonsDeptsDao creates one per account, named
 * with the puid.
 */
public class PersonsDeptsTable extends TableContract {
	public static final String TABLE_NAME = "persons_depts";

	// fields
	public static final String UID_COLUMN = "uid";
	public static final String DEPTID_COLUMN = "deptid";
	public static final String FID_COLUMN = "fid";
	public static final String ROOT_DEPTID_COLUMN = "rootDeptid";
	public static final String PPATH_COLUMN = "ppath";
	public static final String UNIT_FID_COLUMN = "unitFid";

	public static final String[] COLUMNS = new String[]{
			UID_COLUMN, DEPTID_COLUMN, FID_COLUMN, ROOT_DEPTID_COLUMN, PPATH_COLUMN, UNIT_FID_COLUMN};

	public static final String[] COLUMN_TYPES = new String[]{
			" text", " integer", " integer", " integer", " text", " text"};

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
		return COLUMN_TYPES;
	}
}
