package com.calvodor.multiVoice;

/**
 * One attendee of the current meeting.
 */
public class ZalveToMeetingUserBean {
    public String account;
    public int memberState;
    public int role;
    public int audioState;
    public int videoState;
    public int shareState;
}
