package com.calvodor.multiVoice;

/**
 * What a mute acts on: the whole meeting, a member's audio or a member's video.
 */
public enum ZalveToMeetingMuteType {
	MEETING_MUTE_TYPE_ALL(0),
	MEETING_MUTE_TYPE_AUDIO(1),
	MEETING_MUTE_TYPE_VIDEO(2);

	private final int mute;

	ZalveToMeetingMuteType(int mute) {
		this.mute = mute;
	}

	public int getMute() {
		return mute;
	}
}
