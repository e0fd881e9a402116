/*
 * Names the columns of the chat membership table and holds its DDL. chat_id and user_account form
 * the primary key and both compare without case, so the same account in the same chat differing
 * only in letter case counts as a duplicate row.
 */
package com.calvodor.chat.db.table;

/**
 * zalveto_chat_users表
 * 两个字段联合主键
 *
 */
public interface ChatTableChatUsers {
    public final static String TABLE_NAME = "zalveto_chat_users";

    /* ----- schema description start ----- */

    public final static String CHAT_ID = "chat_id";  // 会话Id字段
    public final static String USER_ACCOUNT = "user_account";  // 用户账号
    /**
     * Added together with the three extension columns below when DBHelper upgrades a version-1
     * database.
     */
    public final static String USER_NICKNAME = "user_nickname";  // 群昵称

    // 扩展字段
    public final static String EXCOL_1 = "excol_1";
    public final static String EXCOL_2 = "excol_2";
    public final static String EXCOL_3 = "excol_3";
    /* ----- schema description end ----- */

    // 删除表
    public final static String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    // 创建表
    public final static String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            + CHAT_ID + " TEXT NOT NULL COLLATE NOCASE"
            + "," + USER_ACCOUNT + " TEXT NOT NULL COLLATE NOCASE"
            + "," + USER_NICKNAME + " TEXT DEFAULT ''"

            // 扩展字段
            + "," + EXCOL_1 + " TEXT DEFAULT ''"
            + "," + EXCOL_2 + " TEXT DEFAULT ''"
            + "," + EXCOL_3 + " TEXT DEFAULT ''"

            + "," + "PRIMARY KEY(" + CHAT_ID + "," + USER_ACCOUNT + ")"   // 两字段联合主键
            + ");";
}
