package app.core.conference.meeting;

/**
 * Hears the events of the meeting in progress, as MeetingManager passes them on from the meeting
 * module's state callback.
 */
public interface MeetingListener {

    /**
     * A meeting control request (close, mute, kick, look) was answered: flag is its action code
     * (5000 to 5004), state 0 on success or the failure reason.
     */
    void onMeetingInfoChanged(int flag, int state);

    /**
     * The call state changed (2 dialing, 3 connected, 4 hung up), with its reason.
     */
    void onCallStatus(int action, int status);

    /**
     * A member's state changed (1 joined, 2 left, 3 unmuted, 4 muted, ... 9 kicked out).
     */
    void onMemberStatusChanged(String userName, int memberStatus);

    /**
     * The member list was synchronised with the server.
     */
    void onMembersChanged();

    /**
     * The whole room's state changed (2 ended, 3 muted, 4 unmuted, 5 video off, 6 video on).
     */
    void onMeetingStateChanged(int meetingStateStatus);

    /**
     * The current user started or stopped speaking.
     */
    void onSpeakingChanged(boolean isSpeaking);
}
