// Stand-in for the voice-room SDK's meeting attendee (com.calvodor.multiVoice.ZalveToMeetingUserBean), which is not available.
// One attendee of the current meeting as plain fields.
package com.calvodor.multiVoice;

public class ZalveToMeetingUserBean {
    public String account;
    public int memberState;
    public int role;
    public int audioState;
    public int videoState;
    public int shareState;
}
