package com.calvodor.android.lps;

/**
 * Events of one LPS connection type, called on the main thread.
 */
public interface RKPushMessageListener {

    void onConnectionChange(String type, ConnectState state);

    void onReciveAuthResult(String type, boolean authResult);

    void onReciveMessage(String type, String message);
}
