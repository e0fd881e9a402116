// Stand-in for the voice-room SDK's meeting state callback (com.calvodor.multiVoice), which is not available.
package com.calvodor.multiVoice.interfaces;

public interface ZalveToMeetingStateCallBack {
    void onConfStateChangeCallBack(int confState);

    void onConfStateSYNCallBack();

    void onCallStateCallback(int callState, int reason);

    void onConfControlResultCallBack(int action, int result);

    void onConfMemberStateChangeCallBack(String number, int type);
}
