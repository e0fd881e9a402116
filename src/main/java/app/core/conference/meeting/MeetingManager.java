package app.core.conference.meeting;

import android.content.Context;

import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingMuteType;
import com.calvodor.multiVoice.ZalveToMeetingUserBean;
import com.calvodor.multiVoice.impl.ZalveToMeetingManagerImpl;
import com.calvodor.multiVoice.interfaces.ZalveToMeetingStateCallBack;
import com.calvodor.sdkbase.ZalveTo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens' way into the meeting in progress, which the ZalveTo meeting module holds (dialed by
 * RkLivePlayActivity). The module reports to one state callback, the one given with the dial;
 * addListener puts this manager in its place, keeps the dialer's callback and hands every event
 * to it first, then to the listeners added here. A later dial sets its own callback again, so the
 * listeners hear that meeting once one of them is added anew.
 */
public class MeetingManager implements ZalveToMeetingStateCallBack {

    public static MeetingManager instance;

    public final List<MeetingListener> listeners = new CopyOnWriteArrayList<MeetingListener>();
    public ZalveToMeetingStateCallBack dialerCallBack;

    /**
     * The one manager of the process; the meeting module keeps its own context, so the one given
     * here is not held.
     */
    public static synchronized MeetingManager getInstance(Context context) {
        if (instance == null) {
            instance = new MeetingManager();
        }
        return instance;
    }

    public static String getCurrentUserName() {
        return ZalveTo.getUserName();
    }

    /**
     * The meeting module's implementation, or null while ZalveToMeeting.init has not run.
     */
    private static ZalveToMeetingManagerImpl meeting() {
        if (ZalveToMeeting.zalveToMeetingManager instanceof ZalveToMeetingManagerImpl) {
            return (ZalveToMeetingManagerImpl) ZalveToMeeting.zalveToMeetingManager;
        }
        return null;
    }

    public void addListener(MeetingListener listener) {
        ZalveToMeetingManagerImpl meeting = meeting();
        if (meeting != null && meeting.mCallStateCallBack != this) {
            dialerCallBack = meeting.mCallStateCallBack;
            meeting.mCallStateCallBack = this;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MeetingListener listener) {
        listeners.remove(listener);
    }

    /**
     * The room id the meeting was dialed with, or null when no meeting is held.
     */
    public String getRoomId() {
        ZalveToMeetingManagerImpl meeting = meeting();
        return meeting == null || meeting.mCurrentMeetingInfo.callState == 0 ? null : meeting.uiRoomId;
    }

    /**
     * The members of the meeting in progress by account; empty when no meeting is held.
     */
    public Map<String, ZalveToMeetingUserBean> getMembers() {
        if (ZalveToMeeting.zalveToMeetingManager == null) {
            return new HashMap<String, ZalveToMeetingUserBean>();
        }
        return ZalveToMeeting.zalveToMeetingManager.getAttendeeInfos();
    }

    /**
     * Asks the meeting server to let the member speak or to mute them.
     */
    public void setAudioEnabled(String userName, boolean enabled) {
        String roomId = getRoomId();
        if (roomId != null) {
            ZalveToMeeting.zalveToMeetingManager.mute(roomId, !enabled,
                    ZalveToMeetingMuteType.MEETING_MUTE_TYPE_AUDIO, userName);
        }
    }

    /**
     * Asks the meeting server to mute or unmute the whole room.
     */
    public void setRoomMuted(boolean muted) {
        String roomId = getRoomId();
        if (roomId != null) {
            ZalveToMeeting.zalveToMeetingManager.meetingMute(roomId, muted);
        }
    }

    /**
     * Asks the meeting server to end the meeting for everyone.
     */
    public void closeMeeting() {
        String roomId = getRoomId();
        if (roomId != null) {
            ZalveToMeeting.zalveToMeetingManager.meetingClose(roomId);
        }
    }

    @Override
    public void onConfStateChangeCallBack(int confState) {
        if (dialerCallBack != null) {
            dialerCallBack.onConfStateChangeCallBack(confState);
        }
        for (MeetingListener listener : listeners) {
            listener.onMeetingStateChanged(confState);
        }
    }

    @Override
    public void onConfStateSYNCallBack() {
        if (dialerCallBack != null) {
            dialerCallBack.onConfStateSYNCallBack();
        }
        for (MeetingListener listener : listeners) {
            listener.onMembersChanged();
        }
    }

    @Override
    public void onCallStateCallback(int callState, int reason) {
        if (dialerCallBack != null) {
            dialerCallBack.onCallStateCallback(callState, reason);
        }
        for (MeetingListener listener : listeners) {
            listener.onCallStatus(callState, reason);
        }
    }

    @Override
    public void onConfControlResultCallBack(int action, int result) {
        if (dialerCallBack != null) {
            dialerCallBack.onConfControlResultCallBack(action, result);
        }
        for (MeetingListener listener : listeners) {
            listener.onMeetingInfoChanged(action, result);
        }
    }

    @Override
    public void onConfMemberStateChangeCallBack(String number, int type) {
        if (dialerCallBack != null) {
            dialerCallBack.onConfMemberStateChangeCallBack(number, type);
        }
        for (MeetingListener listener : listeners) {
            listener.onMemberStatusChanged(number, type);
            // 3 unmuted, 4 muted, 5 muted by the host: the current user's own voice
            if (type >= 3 && type <= 5 && number != null && number.equalsIgnoreCase(getCurrentUserName())) {
                listener.onSpeakingChanged(type == 3);
            }
        }
    }
}
