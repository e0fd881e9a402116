/*
 * Concrete meeting info that can reset its inherited call state.
 */
package com.calvodor.multiVoice.impl;

import com.calvodor.multiVoice.ZalveToMeetingInfo;

public class ZalveToMeetingInfoImpl extends ZalveToMeetingInfo {

	/**
	 * Zeroes the numbers, empties extension and clears all four state flags.
	 */
	public void clear() {
		callState = 0;
		extension = "";
		meetingType = 0;
		currentMeetingState = false;
		currentMeetingAudioState = false;
		currentMeetingVideoState = false;
		currentMeetingShareState = false;
	}
}
