// Stand-in for the voice-room SDK's meeting info (com.calvodor.multiVoice.ZalveToMeetingInfo), which is not available.
// Holds the state of the current meeting as plain fields; callState 0 means no meeting.
package com.calvodor.multiVoice;

public class ZalveToMeetingInfo {
    public int callState;
    public String extension = "";
    public int meetingType;
    public boolean currentMeetingState;
    public boolean currentMeetingAudioState;
    public boolean currentMeetingVideoState;
    public boolean currentMeetingShareState;
}
