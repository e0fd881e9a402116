package app.course.agora.roles;

import app.course.agora.TextRtmMessage;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Events of the lesson room that LessonOnlineSession passes on to the lesson screen. The int
 * arguments follow the Agora state and reason codes, so the screen handles both engines alike.
 */
public interface ConferenceEventListener {

    /**
     * The engine could not be initialised or the room could not be joined.
     */
    void onError(int errorCode);

    /**
     * The local user is in the room and the local devices are applied.
     */
    void onRoomReady();

    void onRoomClosed();

    void onMemberCountUpdated(int count);

    /**
     * A message meant for one member; sender is the sender id or the kicked user's JSON.
     */
    void onMessageReceived(TextRtmMessage message, String sender);

    /**
     * A message to the whole room.
     */
    void onMessageReceived(TextRtmMessage message, MemberEvent member);

    void onMemberJoined(MemberEvent member, String roomId);

    void onMemberLeft(MemberEvent member, String roomId);

    void onUserOffline(int uid, int reason);

    void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);

    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);

    void onConnectionStateChanged(int state, int reason);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onAudioRouteChanged(int routing);
}
