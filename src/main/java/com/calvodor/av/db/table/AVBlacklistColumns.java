/*
 * Names the SQLite table of blocked accounts and its columns, and builds the statements that drop
 * it and create it only when absent.
 */
package com.calvodor.av.db.table;

public interface AVBlacklistColumns {

	public static final String TABLE_NAME 	= "blacklist";

	public static final String ACCOUNT = "account";
	public static final String ADD_TIME = "add_time";
	public static final String EXCOL_1 = "excol_1";
	public static final String EXCOL_2 = "excol_2";
	public static final String EXCOL_3 = "excol_3";
	public static final String EXCOL_4 = "excol_4";
	public static final String EXCOL_5 = "excol_5";
	
	public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);
	
	/**
	 * The account is a case-insensitive primary key, so "Bob" and "bob" count as one entry;
	 * add_time is an integer.
	 */
	public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "  + TABLE_NAME + "("
			+ ACCOUNT + " TEXT COLLATE NOCASE PRIMARY KEY" 
			+ "," + ADD_TIME + " INTEGER"
			+ "," + EXCOL_1 + " TEXT"
			+ "," + EXCOL_2 + " TEXT"
			+ "," + EXCOL_3 + " TEXT"
			+ "," + EXCOL_4 + " TEXT"
			+ "," + EXCOL_5 + " TEXT"
			+ ");";
}
