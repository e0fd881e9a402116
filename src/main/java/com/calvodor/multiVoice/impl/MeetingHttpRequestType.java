/*
 * Integer request-type codes for the multi-voice message service and the multimedia call HTTP
 * control service. Each constant takes the next value from the counter base inherited from Type,
 * in declaration order. Inserting, removing or reordering a line therefore shifts every later
 * code.
 */
package com.calvodor.multiVoice.impl;

import com.calvodor.sdkbase.Type;

public class MeetingHttpRequestType extends Type {

	/**
	 * 多人语音互动消息服务
	 */
	public static final int MULTI_VOICE_GET_ROOM = base.getAndIncrement(); // 获取房间号
	public static final int MULTI_VOICE_GET_ROOM_INFO = base.getAndIncrement(); // 获取房间信息
	public static final int MULTI_VOICE_PUSH_MSG = base.getAndIncrement(); // 推送信息给房间内成员
	public static final int MULTI_VOICE_GET_ROOM_FILE = base.getAndIncrement(); // 获取播放录音文件

	/**
	 * 多媒体通话HTTP控制服务
	 */
	public static final int MULTI_MEDIA_CLOSE_MEETING = base.getAndIncrement(); // 挂断会话
	public static final int MULTI_MEDIA_MUTE_MEETING = base.getAndIncrement(); // 静音会话
	public static final int MULTI_MEDIA_LOOK_MB_VIDEO = base.getAndIncrement(); // 查看成员视频
	public static final int MULTI_MEDIA_MUTE_MB_MEDIA = base.getAndIncrement(); // 禁止成员音视频
	public static final int MULTI_MEDIA_KICK_MEMBER = base.getAndIncrement(); // 剔除成员
}
