package com.calvodor.multiVoice;

/**
 * The state of the current meeting; callState 0 means no meeting.
 */
public class ZalveToMeetingInfo {
    public int callState;
    public String extension = "";
    public int meetingType;
    public boolean currentMeetingState;
    public boolean currentMeetingAudioState;
    public boolean currentMeetingVideoState;
    public boolean currentMeetingShareState;
}
