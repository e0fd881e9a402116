/*
 * Describes the notice_folder_oper_info table as eight column names in COLUMNS, matched by index
 * to eight types in COLUMN_TYPES, which getDefaults hands out.
 */
package app.notice.db;

import app.database.TableContract;

public class NoticeFolderOperTable extends TableContract {

	public static final String TABLE_NAME = "notice_folder_oper_info";

	public static final String PUID = "puid";

	public static final String ID = "id";

	public static final String STATUS = "status";

	public static final String INSERT_TIME = "insert_time";

	public static final String PID = "pid";
	
	public static final String FOLDER_NAME = "folderName";
	
	public static final String TOP = "top";

	public static final String FOLDER_ORDER = "folderOrder";

	public static final String[] COLUMNS = new String[] { PUID, ID, STATUS, INSERT_TIME,PID,FOLDER_NAME,TOP ,FOLDER_ORDER};

	/**
	 * Every column is integer except folderName, the sixth, which is text. Keep that position when
	 * editing COLUMNS.
	 */
	public static final String[] COLUMN_TYPES = new String[] { " integer", " integer", " integer", " integer",
			" integer", " text", " integer", " integer" };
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
		// Returns null; the types are supplied by getDefaults.
		return null;
	}
	@Override
	public String[] getDefaults(){
		return COLUMN_TYPES;
	}

}
