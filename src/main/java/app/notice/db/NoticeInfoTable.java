/*
 * Describes the noticeinfo SQLite table as 29 column names in COLUMNS, each matched by position to
 * a type string in COLUMN_TYPES. getDefaults returns that type list, while getColumnTypes returns
 * null. Its columns overlap ListNoticeInfoTable but come in a different order: logo is 18th here
 * and third there. Positions therefore cannot be copied between the two tables. Unlike that table,
 * this one overrides no upgrade hook.
 */
package app.notice.db;

import app.database.TableContract;

public class NoticeInfoTable extends TableContract{
	
	public static final String TABLE_NAME = "noticeinfo";
	
	public static final String PUID = "puid";

	public static final String ID = "id";

	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String IMGS = "imgs";
	public static final String CREATER_PUID = "createrPuid";
	public static final String INSERT_TIME = "insertTime";
	public static final String CREATER_NAME = "createrName";
	public static final String TO_NAMES = "toNames";
	public static final String ATTACHMENT = "attachment";
	public static final String SOURCE_TYPE = "sourceType";
	public static final String TAG = "tag";
	public static final String REPLY = "reply";

	public static final String ID_CODE = "idCode";

	public static final String SEND_SIGN = "send_sign";

	public static final String COUNT_ALL = "count_all";

	public static final String COUNT_READ = "count_read";

	public static final String LOGO = "logo";

	public static final String IS_READ = "isread";

	public static final String LETTER_MODE = "letterMode";

	public static final String ALLOW_COMMENTS = "allowComments";
	
	public static final String RECEIVER_ARRAY = "receiverArray";
	
	
	public static final String TOCC = "tocc";

	public static final String EDITOR_DATA_ID = "editor_data_id";

	public static final String IS_RTF = "is_rtf";

	public static final String RTF_CONTENT = "rtf_content";

	public static final String EXTEND_PARAM = "extend_param";

	public static final String ISSUING_DEPT_ID="issuing_dept_id";

	public static final String RED_DOT="redDot";

	/**
	 * Order matters. For example, SOURCE_TYPE at index 10 is integer and LOGO at index 17 is text
	 * in COLUMN_TYPES.
	 */
	public static final String[] COLUMNS = new String[] { PUID, ID,TITLE,CONTENT,IMGS,CREATER_PUID,INSERT_TIME,CREATER_NAME,TO_NAMES,ATTACHMENT,SOURCE_TYPE,TAG
		    ,REPLY,ID_CODE,SEND_SIGN,COUNT_ALL,COUNT_READ,LOGO,IS_READ,LETTER_MODE,ALLOW_COMMENTS,RECEIVER_ARRAY,TOCC,EDITOR_DATA_ID,IS_RTF,RTF_CONTENT,EXTEND_PARAM,ISSUING_DEPT_ID,RED_DOT};
	
	/**
	 * Twelve types on the first row and seventeen on the second make 29, one per column.
	 */
	public static final String[] COLUMN_TYPES = new String[] { " integer", " integer", " text", " text", " text", " integer", " integer", " text", " text", " text", " integer", " text"
		, " text", " text", " integer", " integer", " integer", " text", " integer", " text", " integer", " text", " text"," text", " integer", " text", " text", " text", " integer"};
	
	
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
	public String[] getDefaults(){
		// Returns the static array itself, not a copy.
		return COLUMN_TYPES;
	}
	
}
