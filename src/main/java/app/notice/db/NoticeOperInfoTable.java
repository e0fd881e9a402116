/*
 * Describes the notice_oper_info table as twelve column names in COLUMNS, paired by index with
 * twelve types in COLUMN_TYPES. getDefaults supplies that type list, and getColumnTypes returns
 * null. Its redDot, foldId and foldTag columns share names with those in ListNoticeInfoTable.
 */
package app.notice.db;

import app.database.TableContract;

public class NoticeOperInfoTable extends TableContract {

	public static final String TABLE_NAME = "notice_oper_info";

	public static final String PUID = "puid";

	public static final String ID = "id";

	public static final String STATUS = "status";

	public static final String INSERT_TIME="insert_time";

	public static final String SID = "sid";
	
	public static final String TOP = "top";
	
	public static final String IS_READ = "isread";

	public static final String FOLDER_ID = "folderId";

	public static  final String SEND_TAG= "sendTag";
	
	public static final String RED_DOT= "redDot";

	public static final String FOLD_ID= "foldId";

	public static final String FOLD_TAG= "foldTag";
	
	public static final String[] COLUMNS = new String[] { PUID,ID, STATUS, INSERT_TIME, SID,TOP, IS_READ,FOLDER_ID,SEND_TAG,RED_DOT,FOLD_ID,FOLD_TAG};

	/**
	 * All entries are integer except the fifth, for sid, which is text. A new column needs its
	 * type at the same index.
	 */
	public static final String[] COLUMN_TYPES = new String[] { " integer", " integer", " integer", " integer",
			" text", " integer", " integer", " integer", " integer", " integer", " integer"," integer"};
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
