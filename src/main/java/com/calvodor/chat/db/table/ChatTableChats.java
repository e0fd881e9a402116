/*
 * Names the columns of the chat table, one row per conversation keyed by chat_id, and holds its
 * DROP and CREATE statements. The key and the creator column compare without case, and only type
 * and creater are NOT NULL without a default; every other column has one.
 */
package com.calvodor.chat.db.table;

/**
 * zalveto_chat表
 * 会话表(个人/群)
 *
 */
public interface ChatTableChats {
    public final static String TABLE_NAME = "zalveto_chat";

    /* ----- schema description start ----- */
    public final static String CHAT_ID = "chat_id";  // 会话Id字段
    public final static String NAME = "name";  // 会话名称
    public final static String REMARK = "remark";  // 会话备注
    /**
     * TEXT NOT NULL with no default, so every insert must supply it.
     */
    public final static String TYPE = "type";  // 会话类型
    /**
     * NOT NULL, no default, and compared without case.
     */
    public final static String CREATER = "creater";  // 创建者ID
    public final static String CREATED_TIME = "created_time";  //创建时间
    /**
     * INTEGER, 0 until a value is written.
     */
    public final static String LAST_MSG_ID = "last_msg_id";  // 最后一条消息ID
    public final static String LAST_MSG_CREATEDTIME = "last_msg_createdtime"; // 最后一条消息的创建时间
    public final static String REMIND_STATUS = "remind_status";  // 提醒状态，0-不提醒，1-提醒，默认为提醒
    public final static String BGIMG_PATH = "bgimg_path";  // 背景图
    /**
     * Defaults to 1 in the DDL.
     */
    public final static String INVITE_AUTHORITY = "invite_authority";  // 邀请权限，1-都可以邀请，2-只有群主
    /**
     * INTEGER revision numbers defaulting to 0, for this and the member revision below.
     */
    public final static String INFO_LAST_SYNCTIME = "info_last_synctime";   // 群信息修订号
    public final static String USERS_LAST_SYNCTIME = "users_last_synctime";   // 成员修订号
    /**
     * INTEGER defaulting to 0. Declared before the counters but created after UNREAD_COUNT, so
     * code should read columns by name, not position.
     */
    public final static String IS_TOP = "is_top"; // 是否置顶，0不置顶，1置顶
    public final static String SET_TOP_TIME = "set_top_time"; //置顶时间
    public final static String TOTAL_USERS_COUNT = "total_users_count";  // 总人数
    /**
     * INTEGER defaulting to 0, so a new chat starts with no unread count.
     */
    public final static String UNREAD_COUNT = "unread_count";  // 未读消息数

    // 扩展字段
    public final static String EXCOL_1 = "excol_1";
    /**
     * Like EXCOL_1, this and the three below are TEXT columns defaulting to ''.
     */
    public final static String EXCOL_2 = "excol_2";
    public final static String EXCOL_3 = "excol_3";
    public final static String EXCOL_4 = "excol_4";
    public final static String EXCOL_5 = "excol_5";
    /* ----- schema description end ----- */

    // 删除表
    public final static String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    // 创建表
    public final static String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            // primary key
            + CHAT_ID + " TEXT COLLATE NOCASE PRIMARY KEY"

            + "," + NAME + " TEXT DEFAULT ''"
            + "," + REMARK + " TEXT DEFAULT ''"
            + "," + TYPE + " TEXT NOT NULL"
            + "," + CREATER + " TEXT NOT NULL COLLATE NOCASE"
            + "," + CREATED_TIME + " INTEGER DEFAULT 0"

            + "," + LAST_MSG_ID + " INTEGER DEFAULT 0"
            + "," + LAST_MSG_CREATEDTIME + " INTEGER DEFAULT 0"
            + "," + REMIND_STATUS + " INTEGER DEFAULT 1"
            + "," + BGIMG_PATH + " TEXT DEFAULT ''"
            + "," + INVITE_AUTHORITY + " INTEGER DEFAULT 1"

            + "," + INFO_LAST_SYNCTIME + " INTEGER DEFAULT 0"
            + "," + USERS_LAST_SYNCTIME + " INTEGER DEFAULT 0"
            + "," + TOTAL_USERS_COUNT + " INTEGER DEFAULT 0"  // 总人数
            + "," + UNREAD_COUNT + " INTEGER DEFAULT 0"

            + "," + IS_TOP + " INTEGER DEFAULT 0"  // 0：非置顶，1 置顶
            + "," + SET_TOP_TIME + " INTEGER DEFAULT 0"

            // 扩展字段
            + "," + EXCOL_1 + " TEXT DEFAULT ''"
            + "," + EXCOL_2 + " TEXT DEFAULT ''"
            + "," + EXCOL_3 + " TEXT DEFAULT ''"
            + "," + EXCOL_4 + " TEXT DEFAULT ''"
            + "," + EXCOL_5 + " TEXT DEFAULT ''"
            + ");";
}
