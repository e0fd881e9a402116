// Stand-in for the voice-room SDK's meeting types (com.calvodor.multiVoice), which is not available.
// getMeetingType() is the number sent to the server as the room's "type": 1 audio, 2 video.
package com.calvodor.multiVoice;

public enum ZalveToMeetingType {
    MEETING_TYPE_AUDIO(1),
    MEETING_TYPE_VIDEO(2);

    private final int meetingType;

    ZalveToMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public int getMeetingType() {
        return meetingType;
    }
}
