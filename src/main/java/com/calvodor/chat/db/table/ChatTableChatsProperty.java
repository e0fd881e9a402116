/*
 * Names the columns of a per-chat key-value table and holds its DDL. chatid and key form the
 * primary key, so each chat holds one value per key, such as KEY_CHAT_SL.
 */
package com.calvodor.chat.db.table;

public interface ChatTableChatsProperty {
    public final static String TABLE_NAME = "zalveto_chat_property";

    /* ----- schema description start ----- */
    public final static String CHAT_ID = "chatid";
    /**
     * The chat id column above is named chatid, not chat_id as in the other tables, and has no
     * NOCASE collation, so keys match only with exact case.
     */
    public final static String KEY = "key";
    /**
     * TEXT defaulting to '', so numeric values are stored and read back as text.
     */
    public final static String VALUE = "value";
    public final static String TYPE = "type";

    // 扩展字段
    public final static String EXCOL_1 = "excol_1";
    public final static String EXCOL_2 = "excol_2";
    public final static String EXCOL_3 = "excol_3";
    public final static String EXCOL_4 = "excol_4";
    public final static String EXCOL_5 = "excol_5";
    /* ----- schema description end ----- */

    // KEY
    public final static String KEY_CHAT_SL = "key_chat_sl";  // 同步该会话的最大值

    // 删除表
    public final static String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    // 创建表
    public final static String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            // primary key
            + CHAT_ID + " TEXT NOT NULL"
            + "," + KEY + " TEXT NOT NULL"

            + "," + VALUE + " TEXT DEFAULT ''"

            + "," + TYPE + " INTEGER DEFAULT 0"

            // 扩展字段
            + "," + EXCOL_1 + " TEXT DEFAULT ''"
            + "," + EXCOL_2 + " TEXT DEFAULT ''"
            + "," + EXCOL_3 + " TEXT DEFAULT ''"
            + "," + EXCOL_4 + " TEXT DEFAULT ''"
            + "," + EXCOL_5 + " TEXT DEFAULT ''"

            + "," + "PRIMARY KEY(" + CHAT_ID + "," + KEY + ")"   // 两字段联合主键
            + ");";
}
