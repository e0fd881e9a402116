package app.mobile.ui.chat.event;

/**
 * 语音播放状态变化（开始或停止播放），聊天列表据此刷新语音条
 */
public class VoiceStatusEvent {
}
