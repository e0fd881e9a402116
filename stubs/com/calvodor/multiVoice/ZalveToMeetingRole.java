// Stand-in for the voice-room SDK's meeting roles (com.calvodor.multiVoice), which is not available.
package com.calvodor.multiVoice;

public enum ZalveToMeetingRole {
    RKMEETING_ROLE_HOST,
    RKMEETING_ROLE_GUEST
}
