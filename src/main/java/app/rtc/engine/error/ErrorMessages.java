package app.rtc.engine.error;

import android.util.SparseArray;

/**
 * Texts for the error codes the room engine reports through ZalveToRTCEngineListener.onError.
 */
public class ErrorMessages {

    public static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(502, "房间连接已断开");
        MESSAGES.put(503, "加入房间失败");
        MESSAGES.put(504, "发布音频失败");
        MESSAGES.put(505, "发布视频失败");
        MESSAGES.put(506, "发布屏幕共享失败");
        MESSAGES.put(507, "关闭音频发布失败");
        MESSAGES.put(508, "关闭视频发布失败");
        MESSAGES.put(515, "关闭屏幕共享失败");
        MESSAGES.put(516, "切换摄像头失败");
        MESSAGES.put(517, "网络重连失败");
        MESSAGES.put(518, "媒体发送失败");
        MESSAGES.put(519, "媒体接收失败");
    }

    /**
     * Unknown codes give "未知错误" followed by the code, e.g. 599 gives "未知错误(599)".
     */
    public static String getMessage(int code) {
        String message = MESSAGES.get(code);
        if (message == null) {
            return "未知错误(" + code + ")";
        }
        return message;
    }
}
