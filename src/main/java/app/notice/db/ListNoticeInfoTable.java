/*
 * Describes the notice-list SQLite table as 42 column names in COLUMNS, paired by index with 42
 * type strings in COLUMN_TYPES, and adds an upgrade hook. On upgrade, canUpgrade first passes the
 * database, this contract and the table name to DbRegistry.registerTable. It then backfills the
 * redDot and foldTag columns for databases older than given versions and reports true.
 */
package app.notice.db;

import android.database.sqlite.SQLiteDatabase;

import app.database.DbRegistry;
import app.database.TableContract;

public class ListNoticeInfoTable extends TableContract{
	
	public static final String TABLE_NAME = "list_noticeinfo";
	
	public static final String PUID = "puid";

	public static final String ID = "id";
	
	public static final String LOGO = "logo";
	
	public static final String TITLE = "title";
	
	public static final String CONTENT = "content";
	
	public static final String CREATER_PUID = "createrPuid";
	
	public static final String INSERT_TIME = "insertTime";
	
	public static final String CREATER_NAME = "createrName";
	
	public static final String TO_NAMES = "toNames";
	
	public static final String SOURCE_TYPE = "sourceType";
	
	public static final String TAG = "tag";
	
	public static final String ID_CODE = "idCode";
	
	public static final String SEND_SIGN = "send_sign";
	
	public static final String TOP = "top";
	
	public static final String COUNT_ALL = "count_all";
	
	public static final String COUNT_READ = "count_read";
	
	public static final String IS_READ = "isread";
	
	public static final String READ_STATUS = "readStatus";

	public static final String FOLDER_ID = "folderId";
	
	public static final String LETTER_MODE = "letterMode";
	
	public static final String ALLOW_COMMENTS = "allowComments";
	
	public static final String RECEIVER_ARRAY = "receiverArray";
	
	public static final String TOCC = "tocc";

	public static final String EDITOR_DATA_ID = "editor_data_id";

	public static final String IS_RTF = "is_rtf";

	public static final String RTF_CONTENT = "rtf_content";

	public static final String EXTEND_PARAM = "extend_param";

	public static final String IMGS = "imgs";

	public static final String ATTACHMENT = "attachment";

	public static final String REPLY = "reply";

	public static final String ISSUING_DEPT_ID = "issuing_dept_id";

	public static final String SOURCE_URL = "sourceUrl";

	public static final String IS_PROCESS = "isProcess";

	public static final String STATUS = "status";

	public static  final String ISSUING_ARRAY = "issuingArray";

	public static  final String SEND_TAG= "sendTag";

	public static final String TOP_TIME = "topTime";

	public static final String UPDATE_TIME = "updateTime";

	public static  final String REQ_SEND_PARAMS= "reqSendParams";

	public static  final String RED_DOT= "redDot";

	public static  final String FOLD_ID= "foldId";

	public static  final String FOLD_TAG= "foldTag";
	
	/**
	 * Keep this order in step with COLUMN_TYPES. For example, READ_STATUS at index 17 is integer,
	 * ISSUING_ARRAY at index 34 is text, and the last two, FOLD_ID and FOLD_TAG, are integer.
	 */
	public static final String[] COLUMNS = new String[] { PUID, ID, LOGO, TITLE, CONTENT, CREATER_PUID, INSERT_TIME, CREATER_NAME, TO_NAMES, SOURCE_TYPE, TAG
			, ID_CODE, SEND_SIGN, TOP, COUNT_ALL, COUNT_READ, IS_READ, READ_STATUS, FOLDER_ID
			, LETTER_MODE, ALLOW_COMMENTS, RECEIVER_ARRAY, TOCC, EDITOR_DATA_ID, IS_RTF, RTF_CONTENT, EXTEND_PARAM, IMGS, ATTACHMENT, REPLY, ISSUING_DEPT_ID, SOURCE_URL,IS_PROCESS,STATUS,ISSUING_ARRAY,SEND_TAG,TOP_TIME,UPDATE_TIME,REQ_SEND_PARAMS,RED_DOT
	,FOLD_ID,FOLD_TAG};
	
	/**
	 * Read by position only, and each string starts with a space. The row lengths are 11, 8, 17, 4
	 * and 2, which add up to 42.
	 */
	public static final String[] COLUMN_TYPES = new String[] { " integer", " integer", " text", " text", " text", " integer", " integer", " text", " text", " integer", " text"
			, " text" ," integer", " integer" ," integer", " integer", " integer", " integer", " integer"
			, " text", " integer", " text", " text", " text", " integer", " text", " text", " text", " text", " text", " text", " text", " integer", " integer", " text", " integer"
	,  " integer", " integer", " integer", " integer"
	,  " integer", " integer"};
	
	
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
		// Returns null; the column types come from getDefaults.
		return null;
	}
	
	@Override
	public String[] getDefaults(){
		return COLUMN_TYPES;
	}

	@Override
	public boolean canUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs before the UPDATE statements below. Those statements write to redDot and foldTag,
		// and SQLite rejects them if either column is missing from the table.
		DbRegistry.registerTable(db, this, getTableName());
		// The two version checks are independent. An old version of 200 runs both backfills, 215
		// runs only the foldTag one, and 221 or later runs neither.
		if (oldVersion < 213) {
			// Copies each row's isread value into redDot, touching only rows where redDot is null,
			// so values already set survive a rerun. The table name is written literally here and
			// must match TABLE_NAME.
			db.execSQL("UPDATE list_noticeinfo SET "+RED_DOT+" = isread where (redDot is null)");
		}
		if (oldVersion < 221) {
			// Gives rows with a null foldTag the value 0; rows that already hold a value keep it.
			db.execSQL("UPDATE list_noticeinfo SET "+FOLD_TAG+" = 0 where (foldTag is null)");
		}
		// Always reports true; a failing execSQL throws an SQLException before this line is
		// reached.
		return true;
	}
}
