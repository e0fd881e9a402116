package com.calvodor.multiVoice;

/**
 * Meeting types; getMeetingType() is the number sent to the server as the room's "type": 1 audio, 2 video.
 */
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
