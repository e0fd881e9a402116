package com.calvodor.multiVoice.interfaces;

/**
 * Reports a meeting's call, conference and member states to the screen that dialed it.
 */
public interface ZalveToMeetingStateCallBack {
    void onConfStateChangeCallBack(int confState);

    void onConfStateSYNCallBack();

    void onCallStateCallback(int callState, int reason);

    void onConfControlResultCallBack(int action, int result);

    void onConfMemberStateChangeCallBack(String number, int type);
}
