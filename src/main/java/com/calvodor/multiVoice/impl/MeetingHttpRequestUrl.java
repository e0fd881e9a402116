/*
 * Relative request paths for the multi-voice message service and the multimedia call HTTP control
 * service, each formed by appending an endpoint name to BASE.
 */
package com.calvodor.multiVoice.impl;

import com.calvodor.sdkbase.Type;

public class MeetingHttpRequestUrl extends Type {
	/**
	 * Because BASE has both a leading and a trailing slash, endpoint names are appended bare,
	 * giving for example /3.0/getRoom.do; changing BASE moves every path.
	 */
	public static final String BASE = "/3.0/";

	// 多人语音互动消息请求链接
	public static final String PUSH_MESSAGE = BASE + "pushMessage.do"; // 推送信息给房间内成员
	public static final String GET_ROOM_URL = BASE + "getRoom.do"; // 获取房间号
	public static final String GET_MEETINGINFO_URL = BASE + "getMeetingInfo.do"; // 获取会话信息
	public static final String GET_MEETINGFILE_URL = BASE + "getVideoMeetingFile.do"; // 获取会话文件

	// 多媒体通话控制服务（http）请求链接
	public static final String CLOSE_MEETING_URL = BASE + "closeMeeting.do"; // 挂断会话
	public static final String MUTE_MEETING_URL = BASE + "muteMeeting.do"; // 静音会话
	public static final String LOOK_MB_VIDEO_URL = BASE + "lookMemberVideo.do"; // 查看成员视频
	public static final String MUTE_MB_MEDIA_URL = BASE + "muteMemberMedia.do"; // 禁止成员音视频
	public static final String KICK_MEMBER_URL = BASE + "kickMember.do"; // 剔除成员
}
