// Stand-in for the voice-room SDK's meeting types (com.calvodor.multiVoice), which is not available.
package com.calvodor.multiVoice;

public enum ZalveToMeetingType {
    MEETING_TYPE_AUDIO,
    MEETING_TYPE_VIDEO
}
