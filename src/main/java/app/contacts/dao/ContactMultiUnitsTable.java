/*
 * Describes the contact_multipunits table through the TableContract getters: three text columns,
 * name, fid and isOpenUnit. No upgrade rule is defined here.
 */
package app.contacts.dao;

import app.database.TableContract;

public class ContactMultiUnitsTable extends TableContract {
	public static final String TABLE_NAME = "contact_multipunits";

	// fields
	public static final String NAME_COLUMN = "name";
	public static final String FID_COLUMN = "fid";
	public static final String IS_OPEN_UNIT_COLUMN = "isOpenUnit";

	/**
	 * Positions pair one to one with COLUMN_TYPES.
	 */
	public static final String[] COLUMNS = new String[]{
			NAME_COLUMN, FID_COLUMN, IS_OPEN_UNIT_COLUMN};

	public static final String[] COLUMN_TYPES = new String[]{
			" text", " text", " text"};

	@Override
	public String getTableName() {
		return this.TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return this.COLUMNS;
	}

	@Override
	public String[] getColumnTypes() {
		return null;
	}

	@Override
	public String[] getDefaults() {
		// The type list comes from this getter, as in the other table contracts.
		return this.COLUMN_TYPES;
	}

}
