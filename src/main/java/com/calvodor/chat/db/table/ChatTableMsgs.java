/*
 * Names the columns of the message table and holds its DDL and default sort orders. Extending
 * BaseColumns supplies _ID as "_id", the autoincrement key. Several constants map onto extension
 * columns, MSG_SUMMARY to excol_1 and WIDTH and HEIGHT to excol_2 and excol_3, so they share
 * storage names with the excol slots of other tables.
 */
package com.calvodor.chat.db.table;

import android.provider.BaseColumns;

/**
 * msg表
 *
 */
public interface ChatTableMsgs extends BaseColumns {
    public final static String TABLE_NAME = "zalveto_chat_msgs";

    /* ----- schema description start ----- */
    public final static String MSG_SERIALNUM = "msg_serialnum";  // 消息序列号
    /**
     * msg_serialnum, declared just above, is UNIQUE NOT NULL, so a second row with the same serial
     * number fails to insert.
     */
    public final static String MSG_ID_INSERVER = "msg_id_inserver";  // 消息服务器ID

    /**
     * NOT NULL and compared without case.
     */
    public final static String CHAT_ID = "chat_id";  // 会话Id字段

    public final static String DIRECTION = "direction";  // 消息方向，IN/OUT
    public final static String SENDER = "sender";  // 消息发送者
    public final static String TYPE = "type";  // 消息类型，会话类型，如text/map等
    public final static String STATUS = "status";  //消息状况，消息状态，如未发送、是否下载或上传成功等
    /**
     * NOT NULL with no default, and the first key of both sort orders.
     */
    public final static String MSG_TIME = "msg_time";  // 消息时间戳
    public final static String CREATED_TIME = "created_time";  // 消息记录存入数据库时间
    public final static String EXTENSION = "extension";  // 消息扩展信息

    public final static String CONTENT = "content";  // 消息主体
    public final static String FILE_ID = "file_id";  // 文件版本标识
    public final static String FILE_PATH = "file_path";  // 文件本地绝对路径
    public final static String FILE_NAME = "file_name";  // 文件名字
    public final static String FILE_SIZE = "file_size";  //文件长度，单位字节
    public final static String THUMB_PATH = "thumb_path";  // 缩略图
    public final static String DURATION = "duration";  // 时长，主要用于音频和视频
    /**
     * Stored in excol_1 as TEXT.
     */
    public final static String MSG_SUMMARY = "excol_1";  // 简述
    /**
     * This column, AT_USER, SYN_SL, DELETE and IS_HISTORY are added by DBHelper when upgrading
     * from version 1 or 2; the integer ones default to 0, so existing rows read 0.
     */
    public final static String CUSTOM_RECEIPT = "custom_receipt";  // 自定义回执
    public final static String AT_USER = "at_user";  // @人员列表
    /**
     * Second sort key after MSG_TIME.
     */
    public final static String SYN_SL = "syn_sl";
    /**
     * The leading underscore keeps the name from being the SQL keyword DELETE, so it needs no
     * quoting in statements.
     */
    public final static String DELETE = "_delete";  // 0未删除，1已删除
    public final static String IS_HISTORY = "is_history";  // 0新消息，1历史消息

    // 扩展字段
    public final static String WIDTH = "excol_2";  // 此字段仅表示图片的宽度和高度
    /**
     * WIDTH and HEIGHT are TEXT columns, so sizes are stored as text.
     */
    public final static String HEIGHT = "excol_3";
    public final static String EXCOL_4 = "excol_4";
    public final static String EXCOL_5 = "excol_5";

    /* ----- schema description end ----- */

    public static final String DEFAULT_ORDER_BY = MSG_TIME + " DESC, " + SYN_SL + " DESC, " + _ID + " DESC";
    /**
     * Ascending form of DEFAULT_ORDER_BY: msg_time first, then syn_sl, then _id. Example: two rows
     * with msg_time 1000 and syn_sl 0 come out in the order of their _id.
     */
    public static final String DEFAULT_REVERSE_ORDER_BY = MSG_TIME + " ASC, " + SYN_SL + " ASC, " + _ID + " ASC";
    // 删除表
    public final static String TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    // 创建表
    public final static String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            // primary key
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"

            + "," + MSG_SERIALNUM + " TEXT UNIQUE NOT NULL"
            + "," + MSG_ID_INSERVER + " TEXT DEFAULT ''"
            + "," + CHAT_ID + " TEXT NOT NULL COLLATE NOCASE"
            + "," + DIRECTION + " TEXT NOT NULL"
            + "," + SENDER + " TEXT NOT NULL COLLATE NOCASE"
            + "," + TYPE + " TEXT NOT NULL"
            + "," + STATUS + " TEXT NOT NULL"
            + "," + MSG_TIME + " INTEGER NOT NULL"
            + "," + CREATED_TIME + " INTEGER NOT NULL"
            + "," + EXTENSION + " TEXT DEFAULT ''"

            + "," + CONTENT + " TEXT DEFAULT ''"

            // 文件存储的标识，供接口文件下载使用
            + "," + FILE_ID + " INTEGER DEFAULT 0"
            + "," + FILE_PATH + " TEXT DEFAULT ''"
            + "," + FILE_NAME + " TEXT DEFAULT ''"
            + "," + FILE_SIZE + " INTEGER DEFAULT 0"
            + "," + THUMB_PATH + " TEXT DEFAULT ''"
            + "," + DURATION + " INTEGER DEFAULT 0"

            + "," + MSG_SUMMARY + " TEXT DEFAULT ''"
            + "," + CUSTOM_RECEIPT + " TEXT DEFAULT ''"
            + "," + AT_USER + " TEXT DEFAULT ''"
            + "," + SYN_SL + " INTEGER DEFAULT 0"
            + "," + DELETE + " INTEGER DEFAULT 0"
            + "," + IS_HISTORY + " INTEGER DEFAULT 0"

            // 扩展字段
            + "," + WIDTH + " TEXT DEFAULT ''"
            + "," + HEIGHT + " TEXT DEFAULT ''"
            + "," + EXCOL_4 + " TEXT DEFAULT ''"
            + "," + EXCOL_5 + " TEXT DEFAULT ''"
            + ");";
}
