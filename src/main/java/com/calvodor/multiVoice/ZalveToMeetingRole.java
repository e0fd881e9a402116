package com.calvodor.multiVoice;

/**
 * The role a member dials into a meeting with.
 */
public enum ZalveToMeetingRole {
    RKMEETING_ROLE_HOST,
    RKMEETING_ROLE_GUEST
}
