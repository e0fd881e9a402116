/*
 * Names the SQLite call_log table and its columns, and builds the statements that drop it and
 * create it only when absent.
 */
package com.calvodor.av.db.table;

public interface AVCallLogColumns {

	public static final String TABLE_NAME 	= "call_log";

	/**
	 * Text id of the call, separate from the local numeric row key call_id.
	 */
	public static final String REAL_CALLID = "real_callid";
	public static final String CALL_ID = "call_id";
	public static final String ACCOUNT = "account";
	public static final String CALL_TYPE = "call_type";
	public static final String IS_VIDEO_CALL = "is_video_call";
	public static final String START = "start";
	public static final String REAL_START = "real_start";
	public static final String DURATION = "duration";
	
	public static final String EXCOL_1 = "excol_1";
	public static final String EXCOL_2 = "excol_2";
	public static final String EXCOL_3 = "excol_3";
	public static final String EXCOL_4 = "excol_4";
	public static final String EXCOL_5 = "excol_5";
	
	public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);
	
	/**
	 * call_id auto-increments, while real_callid must be present and unique, so inserting the same
	 * call twice fails; account is matched without case, and the numeric columns read as 0 when an
	 * insert leaves them out.
	 */
	public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "  + TABLE_NAME + "("
			+ CALL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" 
			+ "," + REAL_CALLID + " TEXT UNIQUE NOT NULL"
			+ "," + ACCOUNT + " TEXT NOT NULL COLLATE NOCASE" 
			+ "," + CALL_TYPE + " INTEGER NOT NULL" 
			+ "," + IS_VIDEO_CALL + " INTEGER DEFAULT 0" 
			+ "," + START + " INTEGER DEFAULT 0" 
			+ "," + REAL_START + " INTEGER DEFAULT 0" 
			+ "," + DURATION + " INTEGER DEFAULT 0"

			+ "," + EXCOL_1 + " TEXT"
			+ "," + EXCOL_2 + " TEXT"
			+ "," + EXCOL_3 + " TEXT"
			+ "," + EXCOL_4 + " TEXT"
			+ "," + EXCOL_5 + " TEXT"
			+ ");";
	
}
