package common.app.broadcast.action;

/**
 * 播放器相关的应用内广播
 */
public class PlayerBroadcast {

    /**
     * 打开了课程视频播放页（其他正在播放的音视频收到后暂停）
     */
    public static final String ACTION_OPEN_PLAYER = "com.elnoren.fanya.aphone.bcr.open.player";
}
