// Stand-in for the audio/video call SDK's manager implementation (com.calvodor.av.impl.ZalveToAVManagerImpl),
// which is not available. It keeps the call state the state machine reads and writes; there is no
// call engine, so call events reach no listener, nothing is pushed to the peer and call logs are not kept.
package com.calvodor.av.impl;

import android.os.Message;

import com.calvodor.av.ZalveToAVCallLog;

public class ZalveToAVManagerImpl {
    private static final ZalveToAVManagerImpl INSTANCE = new ZalveToAVManagerImpl();

    /** 0 idle; the state machine sets 2 calling, 3 called, 4 talking. */
    public int mCallState;

    /** Listener of new incoming calls; none can be registered without the engine. */
    public Object mNewCallCallBack;

    public boolean audioMode;

    public static ZalveToAVManagerImpl getInstance() {
        return INSTANCE;
    }

    /** Call events for the app's listeners; with no engine there are none. */
    public void sendMessage(Message message) {
    }

    public void sendMessage(int what, int code) {
    }

    public void sendMessage(int what, int code, boolean isVideoCall) {
    }

    public void switchToIdle() {
        mCallState = 0;
    }

    public void setAudioMode(boolean inCall) {
        audioMode = inCall;
    }

    public void createVideoView() {
    }

    /** Signalling to the peer is not available. */
    public void pushCalledAnswerReceivedMessage(String account, String callId) {
    }

    public void pushCallerRejectMessage(String account, String callId) {
    }

    public void pushCalleeRejectMessage(String account, String callId, int reason) {
    }

    /** Call logs are not kept; reports failure. */
    public boolean addCallLog(ZalveToAVCallLog callLog) {
        return false;
    }
}
