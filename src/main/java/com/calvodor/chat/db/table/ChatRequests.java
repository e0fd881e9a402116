/*
 * Names the columns of the zalveto_chat_http table, which queues HTTP requests, and holds its DROP
 * and CREATE statements. RequestDao implements the interface to use these constants unqualified,
 * and DBHelper runs TABLE_CREATE both when creating the database and when upgrading from version 1
 * or 2; IF NOT EXISTS keeps the second run from failing.
 */
package com.calvodor.chat.db.table;

public interface ChatRequests {
    public final static String TABLE_NAME = "zalveto_chat_http";

    /**
     * AUTOINCREMENT key, so ids of deleted requests are not handed out again.
     */
    public final static String _ID = "_id";
    /**
     * Defaults to 'POST' when an insert leaves it out.
     */
    public final static String METHOD = "method";
    public final static String PARAMETER = "parameter";
    public final static String CREATE_TIME = "create_time";
    public final static String URL = "url";
    public final static String HEADER = "header";
    /**
     * Starts at 0 and is raised by one per call to RequestDao.increatedRequestId.
     */
    public final static String REQUEST_COUNT = "request_count";
    public final static String PARAMETER_TYPE = "parameter_type";
    public final static String TYPE = "type";
    /**
     * Holds the requester id; RequestDao writes '' instead of null.
     */
    public final static String REQUEST_ID = "request_id";
    public final static String REQUEST_TYPE = "request_type";


    // 扩展字段
    public final static String EXCOL_1 = "excol_1";
    public final static String EXCOL_2 = "excol_2";
    public final static String EXCOL_3 = "excol_3";
    public final static String EXCOL_4 = "excol_4";
    public final static String EXCOL_5 = "excol_5";


    // 删除表
    public final static String TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    // 创建表
    public final static String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            // primary key
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + "," + METHOD + " TEXT DEFAULT 'POST'"
            + "," + PARAMETER + " TEXT DEFAULT ''"
            + "," + CREATE_TIME + " INTEGER DEFAULT 0"
            + "," + URL + " TEXT DEFAULT ''"
            + "," + HEADER + " TEXT DEFAULT ''"
            + "," + REQUEST_COUNT + " INTEGER DEFAULT 0"

            + "," + PARAMETER_TYPE + " INTEGER DEFAULT 0"
            + "," + TYPE + " INTEGER DEFAULT 0"
            + "," + REQUEST_ID + " TEXT DEFAULT ''"
            + "," + REQUEST_TYPE + " TEXT DEFAULT ''"

            + "," + EXCOL_1 + " TEXT DEFAULT ''"
            + "," + EXCOL_2 + " TEXT DEFAULT ''"
            + "," + EXCOL_3 + " TEXT DEFAULT ''"
            + "," + EXCOL_4 + " TEXT DEFAULT ''"
            + "," + EXCOL_5 + " TEXT DEFAULT ''"
            + ");";
}
