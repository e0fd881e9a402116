// Stand-in for the voice-room SDK's meeting module (com.calvodor.multiVoice.ZalveToMeeting), which is not available.
// dial() reports the call as connected (state 3) and hangup() as hung up (state 4); no audio is carried.
package com.calvodor.multiVoice;

import com.calvodor.multiVoice.interfaces.ZalveToMeetingStateCallBack;

public class ZalveToMeeting {
    public static final int CALL_STATE_CONNECTED = 3;
    public static final int CALL_STATE_HANGUP = 4;

    public static MeetingManager zalveToMeetingManager = new MeetingManager();

    public static void init() {
        zalveToMeetingManager = new MeetingManager();
    }

    public static void unInit() {
        zalveToMeetingManager.callBack = null;
    }

    public static class MeetingManager {
        private ZalveToMeetingStateCallBack callBack;
        private String roomId;

        public void dial(String roomId, ZalveToMeetingRole role, ZalveToMeetingType type, ZalveToVMRslType rslType,
                         ZalveToMeetingStateCallBack callBack) {
            this.roomId = roomId;
            this.callBack = callBack;
            if (callBack != null) {
                callBack.onCallStateCallback(CALL_STATE_CONNECTED, 0);
            }
        }

        public void hangup() {
            ZalveToMeetingStateCallBack cb = callBack;
            roomId = null;
            if (cb != null) {
                cb.onCallStateCallback(CALL_STATE_HANGUP, 0);
            }
        }
    }
}
