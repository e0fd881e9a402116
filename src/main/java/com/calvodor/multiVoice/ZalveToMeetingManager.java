package com.calvodor.multiVoice;

import com.calvodor.multiVoice.interfaces.ZalveToMeetingStateCallBack;

import org.webrtc.SurfaceViewRenderer;

import java.util.List;
import java.util.Map;

/**
 * Multi-party meeting API: dialing into a room, member lists, muting, video and hang-up.
 * ZalveToMeetingManagerImpl is the implementation.
 */
public abstract class ZalveToMeetingManager {

	public abstract void dial(String roomId, ZalveToMeetingRole role, ZalveToMeetingType datype, ZalveToVMRslType rstype,
			ZalveToMeetingStateCallBack listener);

	public abstract int setCamera(RKMeetingCameraDevice device);

	public abstract Map<String, ZalveToMeetingUserBean> getAttendeeInfos();

	public abstract List<ZalveToMeetingUserBean> getTalkingList();

	public abstract ZalveToMeetingInfo getMeetingInfo();

	public abstract void muteLocal(boolean mute, ZalveToMeetingMuteType muteType);

	public abstract void meetingClose(String roomId);

	public abstract void meetingMute(String roomId, boolean mute);

	public abstract void mute(String roomId, boolean mute, ZalveToMeetingMuteType type, String mUser);

	public abstract void hangup();

	public abstract void lookVideo(String roomId, String mUser, boolean look);

	public abstract void kickOut(String roomId, String mUser, boolean kickOut);

	public abstract void setVideoQuality(RKVMVideoQuality videoQuality);

	public abstract SurfaceViewRenderer getRemoteRenderer();
}
