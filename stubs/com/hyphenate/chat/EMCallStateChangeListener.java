// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMCallStateChangeListener): listener for the
// state of a voice call. No call can be made here, so it is never called.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {

    enum CallState {
        IDLE, CONNECTING, CONNECTED, ACCEPTED, HOLD, DISCONNECTED, NETWORK_NORMAL, NETWORK_UNSTABLE, NETWORK_DISCONNECTED
    }

    enum CallError {
        ERROR_NONE, ERROR_TRANSPORT, ERROR_UNAVAILABLE, REJECTED, ERROR_NORESPONSE, ERROR_BUSY, ERROR_VERSION_NOT_SAME
    }

    void onCallStateChanged(CallState callState, CallError error);
}
