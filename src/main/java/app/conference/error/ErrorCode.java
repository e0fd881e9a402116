package app.conference.error;

/**
 * 会议引擎错误码
 * Result codes of the conference engine. The server codes (1, 1001, 1007, 1008, 4002, 4003, 4010)
 * are the result codes ConferenceEngineApi maps; the media codes are raised by the engine itself.
 */
public enum ErrorCode {
    SUCCESS(0, "成功"),
    FAILURE(-1, "失败"),
    NO_NETWORK(1, "网络无连接"),
    PARAM_ERROR(1001, "参数错误"),
    INVALID_SESSION(1007, "会话无效"),
    CLIENT_KEY_AUTH_FAILED(1008, "clientKey认证失败"),
    ROOM_NOT_EXIST(4002, "房间不存在"),
    NOT_MEMBER(4003, "不是房间成员"),
    MEETING_ALREADY_RUNNING(4004, "会议已在进行中"),
    KICKED_MEMBER_CANNOT_JOIN(4010, "已被移出的成员不能加入"),
    JOIN_ROOM_FAILED(5001, "加入房间失败"),
    UNMUTE_FAILED(5002, "开麦失败"),
    MUTE_FAILED(5003, "闭麦失败"),
    SUBSCRIBE_AUDIO_FAILED(5004, "订阅音频失败"),
    UNSUBSCRIBE_AUDIO_FAILED(5005, "取消订阅音频失败"),
    OPEN_VIDEO_FAILED(5006, "开摄像头失败"),
    CLOSE_VIDEO_FAILED(5007, "关摄像头失败"),
    SUBSCRIBE_VIDEO_FAILED(5008, "订阅视频失败"),
    UNSUBSCRIBE_VIDEO_FAILED(5009, "取消订阅视频失败"),
    OPEN_SCREEN_SHARE_FAILED(5010, "开屏幕共享失败"),
    CLOSE_SCREEN_SHARE_FAILED(5011, "关屏幕共享失败"),
    SUBSCRIBE_SHARE_FAILED(5012, "订阅屏幕共享失败"),
    UNSUBSCRIBE_SHARE_FAILED(5013, "取消订阅屏幕共享失败"),
    SWITCH_CAMERA_FAILED(5014, "切换摄像头失败");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "ErrorCode{code=" + code + ", description=" + description + "}";
    }
}
