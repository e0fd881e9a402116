/*
 * Names the columns of the drafts table and holds its DDL. chat_id is the primary key and compares
 * without case, so each chat has at most one draft and saving again must replace the row.
 */
package com.calvodor.chat.db.table;

/**
 * zalveto_chat_drafts表
 * 存储会话中的草稿
 *
 */
public interface ChatTableDrafts {
    public final static String TABLE_NAME = "zalveto_chat_drafts";

    /* ----- schema description start ----- */

    public final static String CHAT_ID = "chat_id";  // 会话ID
    public final static String CONTENT = "content";  // 草稿内容
    /**
     * INTEGER defaulting to 0; it is the last column in TABLE_CREATE.
     */
    public final static String CREATED_TIME = "created_time";  // 草稿保存时间
    public final static String EXTENSION = "extension";  // 草稿中的at信息

    /* ----- schema description end ----- */

    // 删除表
    public final static String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    // 创建表
    public final static String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            // primary key
            + CHAT_ID + " TEXT COLLATE NOCASE PRIMARY KEY"
            + "," + CONTENT + " TEXT DEFAULT ''"
            + "," + EXTENSION + " TEXT DEFAULT ''"
            + "," + CREATED_TIME + " INTEGER DEFAULT 0"
            + ");";
}
