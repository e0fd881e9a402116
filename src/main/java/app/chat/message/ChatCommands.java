/*
 * Holds the string values for chat commands and message-attribute keys as public static final
 * String constants, with no behavior of their own. Most values use a CMD_ prefix.
 * CHAT_MESSAGE_TIP, ATTACHMENT, ATT_CHAT_CALL, SILENT_TALK and RED_PACKET_RECEIVE are camelCase
 * keys instead. REVOKE_FLAG has no prefix. The value of UPLOAD_LOGCAT_CMD inserts MESSAGE_ after
 * CMD_, so it does not mirror its constant name as most others do.
 */
package app.chat.message;

/**
 * These are compile-time constants, so javac copies their values into every class that references
 * them. A changed value takes effect in those classes only after they are recompiled.
 */
public class ChatCommands {
    /**
     * 聊天消息命令
     */

    // 消息提醒
    public static final String MESSAGE_HINT_CMD = "CMD_MESSAGE_HINT";
    // 新的消息提醒
    public static final String MESSAGE_HINT_NEW_CMD = "CMD_MESSAGE_HINT_NEW";
    // 考试截屏
    public static final String EXAM_SCREEN_CAPTURE_CMD = "CMD_EXAM_SCREEN_CAPTURE";
    // 考试直播控制
    public static final String EXAM_LIVE_CONTROL_CMD = "CMD_EXAM_LIVE_CONTROL";
    // 上传日志文件
    public static final String UPLOAD_LOGCAT_CMD = "CMD_MESSAGE_UPLOAD_LOGCAT";
    // 聊天消息提示
    public static final String CHAT_MESSAGE_TIP = "chatMessageTip";
    // 附件
    public static final String ATTACHMENT = "attachment";
    /**
     * Unlike the CMD_ constants around it, this value is a camelCase key in the same style as
     * ATTACHMENT above. Compare the string value, not the name, when matching it elsewhere.
     */
    public static final String ATT_CHAT_CALL = "attChatCall";
    // 静默聊天
    public static final String SILENT_TALK = "silentTalk";
    // 考试直播推流
    public static final String EXAM_LIVE_STREAMER_CMD = "CMD_EXAM_LIVE_STREAMER";
    // 应用弹窗
    public static final String APP_ALERT_CMD = "CMD_APP_ALERT";
    // 打开网页
    public static final String WEB_BROWSER_CMD = "CMD_WEB_BROWSER";
    // 撤回消息
    public static final String REVOKE_FLAG = "REVOKE_FLAG";
    // 收到新的红包
    public static final String RED_PACKET_RECEIVE = "redPacketReceive";
    // 聊天室创建命令
    public static final String CHAT_CREATE_CMD = "CMD_CHAT_CREATE";
    // 打开聊天页面命令
    public static final String OPEN_CHAT_CMD = "CMD_OPEN_CHAT";
    // 进入课程
    public static final String ENTER_COURSE_CMD = "CMD_ENTER_INTO_COURSE";
    // 退出课程
    public static final String EXIT_COURSE_CMD = "CMD_EXIT_COURSE";
    // 加入聊天群组
    public static final String JOIN_CHAT_GROUP_CMD = "CMD_JOIN_CHAT_GROUP";
    // 被邀请到群聊
    public static final String GROUP_CHAT_INVITATION_CMD = "CMD_GROUP_CHAT_INVITATION";
    // 退出登录
    public static final String LOGOUT_USER_CMD = "CMD_LOGOUT_USER";
    // 群消息已读
    public static final String GROUP_MSG_READ_CMD = "CMD_GROUP_MSG_READ";
    // 已读回执
    public static final String READ_ACK_CMD = "CMD_READ_ACK";
    // 通话结束：对方忙
    public static final String CALL_END_REASON_BUSY_CMD = "CMD_CALL_END_REASON_BUSY";
    // 投屏
    public static final String SCREEN_CAST_CMD = "CMD_SCREEN_CAST";
    // 结束投屏
    public static final String STOP_SHARE_TEACHER_SCREEN_CMD = "CMD_STOP_SHARE_TEACHER_SCREEN";
    // 课程反馈
    public static final String COURSE_CHAT_FEEDBACK_CMD = "CMD_COURSE_CHAT_FEEDBACK";
    // 通话结束：在其他端处理
    public static final String CALL_END_REASON_OTHER_APP_CMD = "CMD_CALL_END_REASON_OTHER_APP";
    // 通话结束：连接断开
    public static final String CALL_END_DISCONNECT_CMD = "CMD_CALL_END_DISCONNECT";
    // 聊天消息网页通知
    public static final String NOTIFY_WEB_MSG_CMD = "CMD_NOTIFY_WEB_MSG";
    // 群聊显示已读
    public static final String GROUP_CHAT_SHOW_READ_CMD = "CMD_GROUP_CHAT_SHOW_READ";
}
