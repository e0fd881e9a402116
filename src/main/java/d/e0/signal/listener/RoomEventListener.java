/*
 * Listener for room events: result codes, room state changes with the room URL, user state
 * changes, member lists, text messages with sender and time, room closure, audio speaking reports
 * and per-peer RTC stats.
 */
package d.e0.signal.listener;

import com.zalveto.conferenceengine.constants.RKConfConstants;

import app.conference.entity.RtcStatsEntity;

import app.conference.entity.UserEntity;

import app.conference.error.ErrorCode;

import java.util.List;

/**
 * 调用SDK接口后出现的事件监听回调接口类<br/>
 */
public interface RoomEventListener {

    /*-----通用 start-----*/

    void onEvent(ErrorCode retCode);

    /**
     * Each state change comes with the room URL it applies to.
     */
    void onRoomState(RKConfConstants.RoomState state,String roomUrl);


    void onStatusCode(String method, int code);


    /*-----通用 end-----*/

    void onUserState(String peerId, RKConfConstants.UserState userState,String name);


    void onListReceived(List<UserEntity> roomMemberEntityList);

    /**
     * The time arrives as a String, and this interface sets no format for it.
     */
    void onMessage(String peerId,String text,String time);

    /**
     * 会议关闭
     */
    void onRoomClosed();

    void onAudioSpeak(RKConfConstants.AudioSpeakModel model);

    void onPeerEvent(RtcStatsEntity rtcStats);

}
