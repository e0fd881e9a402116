/*
 * Describes the notice_praise_oper_info table as six column names in COLUMNS, matched by index to
 * six types in COLUMN_TYPES. getDefaults returns that type list, while getColumnTypes returns
 * null.
 */
package app.notice.db;

import app.database.TableContract;

/**
 * 点赞信息表
 */
public class NoticePraiseOperTable extends TableContract {

	public static final String TABLE_NAME = "notice_praise_oper_info";

	public static final String PUID = "puid";

	public static final String INSERT_TIME = "insert_time";

	public static final String TYPE = "type";

	public static final String NOTICE_ID = "noticeId";

	public static final String REPLY_ID = "replyId";

	public static final String IS_PRAISE = "isPraise";

	public static final String[] COLUMNS = new String[] { PUID, INSERT_TIME, TYPE, NOTICE_ID, REPLY_ID, IS_PRAISE };

	/**
	 * Five integer columns, with isPraise, the last, typed as text.
	 */
	public static final String[] COLUMN_TYPES = new String[] { " integer", " integer", " integer", " integer",
			" integer", " text" };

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
