/*
 * Describes the PersonGroup table through the TableContract getters. It has six columns: id, cnt,
 * norder and both time columns are integers, and name is text. No upgrade rule is defined here.
 */
package app.contacts.dao;

import app.database.TableContract;

public class PersonGroupTable extends TableContract {

	public static final String TABLE_NAME = "PersonGroup";

	public static final String ID_COLUMN = "id";

	public static final String NAME_COLUMN = "name";

	public static final String CNT_COLUMN = "cnt";

	public static final String NORDER_COLUMN = "norder";

	public static final String INSERT_TIME_COLUMN = "insert_time";

	public static final String UPDATE_TIME_COLUMN = "update_time";

	/**
	 * Pairs position by position with COLUMN_TYPES, which lists each column's type in this same
	 * order.
	 */
	public static final String[] COLUMNS = new String[]{ID_COLUMN, NAME_COLUMN, CNT_COLUMN,
			NORDER_COLUMN, INSERT_TIME_COLUMN, UPDATE_TIME_COLUMN};

	public static final String[] COLUMN_TYPES = new String[]{" integer", /* ID_COLUMN */
			" text",

			" integer", /* CNT_COLUMN */
			" integer", /* NORDER_COLUMN */
			" integer", /* INSERT_TIME_COLUMN */
			" integer"};/* UPDATE_TIME_COLUMN */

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
}
