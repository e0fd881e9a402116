/*
 * Describes the notice-draft SQLite table to the shared TableContract code as a table name, an
 * ordered list of column names and a list of column type strings. The two arrays pair up by index:
 * the 36 names in COLUMNS line up one to one with the 36 types in COLUMN_TYPES. Adding or removing
 * a column therefore means editing both arrays at the same position. The type list is handed out
 * through getDefaults, while getColumnTypes returns null.
 */
package app.notice.db;

import app.database.TableContract;

public class DraftNoticeInfoTable extends TableContract {

	public static final String TABLE_NAME = "draft_noticeinfo";

	/**
	 * First column, typed text. This table has no puid column, unlike the other notice tables in
	 * this package.
	 */
	public static final String UU_ID = "uu_id";

	public static final String ID = "id";
	public static final String LOGO = "logo";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String IMGS = "imgs";
	public static final String CREATER_PUID = "createrPuid";
	public static final String INSERT_TIME = "insertTime";
	public static final String CREATER_NAME = "createrName";
	public static final String TO_NAMES = "toNames";
	public static final String TO_CLAZZS = "toclazzs";
	public static final String ATTACHMENT = "attachment";
	public static final String SOURCE_TYPE = "sourceType";
	public static final String TAG = "tag";
	public static final String SHARE_URL = "shareUrl";
	public static final String REPLY = "reply";
	public static final String RECEIVER_ARRAY = "receiverArray";
	public static final String TOCC = "tocc";
	public static final String SOURCE_URL = "sourceUrl";
	public static final String ID_CODE = "idCode";
	public static final String SEND_SIGN = "send_sign";
	public static final String SEL_PERSON_INFO = "selPersonInfo";
	public static final String SEL_PERSON_INFO_CS = "selPersonInfoCs";
	public static final String TYPE_NOTICE = "type_notice";
	public static final String LETTER_MODE = "letterMode";
	public static final String ALLOW_COMMENTS = "allowComments";
	public static final String DRAFT_TYPE = "draft_type";// 草稿类型
//	1.is_normal_save 是否正常保存;
//	2.editor_data_id 编辑器DataID；
//	3.is_rtf 是否是RTF方式；
//	4.rtf_content RTF方式的设置参数。
	public static final String IS_NORMAL_SAVE = "is_normal_save";
	public static final String EDITOR_DATA_ID = "editor_data_id";
	public static final String IS_RTF = "is_rtf";
	public static final String RTF_CONTENT = "rtf_content";
	//发布部门id
	public static final String ISSUING_ID = "issuingId";
	//是否同步
	public static final String IS_SYNC = "is_sync";

	//是否被删除
	public static final String IS_DELETE = "is_delete";

	//提醒信息
	public static final String REMIND_INFO = "remindInfo";

	//课程名称
	public static final String COURSE_NAME = "course_name";

	/**
	 * Order here must match COLUMN_TYPES. For example, index 1 (ID) is integer, index 26
	 * (DRAFT_TYPE) is integer and index 28 (EDITOR_DATA_ID) is text.
	 */
	public static final String[] COLUMNS = new String[] { UU_ID, ID, LOGO, TITLE, CONTENT, IMGS, CREATER_PUID, INSERT_TIME, CREATER_NAME, TO_NAMES, TO_CLAZZS
			, ATTACHMENT, SOURCE_TYPE, TAG, SHARE_URL
			, REPLY, RECEIVER_ARRAY, TOCC
			, SOURCE_URL, ID_CODE, SEND_SIGN
			, SEL_PERSON_INFO, SEL_PERSON_INFO_CS, TYPE_NOTICE
			, LETTER_MODE, ALLOW_COMMENTS
			, 	DRAFT_TYPE,IS_NORMAL_SAVE, EDITOR_DATA_ID,IS_RTF,RTF_CONTENT,   ISSUING_ID,IS_SYNC,IS_DELETE,REMIND_INFO
	,COURSE_NAME
	};

	/**
	 * Entries are read by position and each carries a leading space. The row breaks do not follow
	 * the rows of COLUMNS (the fifth row here holds two entries against three names there), so
	 * count by index, not by row.
	 */
	public static final String[] COLUMN_TYPES = new String[] { " text", " integer", " text", " text", " text", " text", " integer", " integer", " text", " text", " text"
			, " text", " integer", " text", " text"
			, " text", " text", " text"
			, " text", " text", " integer"
			, " text", " text"
			, " text", " text", " integer", " integer", " integer", " text", " integer", " text", " text", " integer", " integer", " text", " text"
	};

	@Override
	public String[] getColumnNames() {
		return COLUMNS;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumnTypes() {
		// Gives null here; the types are reached through getDefaults instead.
		return null;
	}


	@Override
	public String[] getDefaults(){
		// Returns the shared static array itself, so writing into the result changes what every
		// later caller sees.
		return COLUMN_TYPES;
	}

}
