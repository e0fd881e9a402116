package com.calvodor.sdkbase.interfaces;

/**
 * Receives the user-defined (PPM) messages that the server pushes.
 */
public interface ZalveToReceivedUserDefinedMsgCallBack {

    void onReceivedUserDefinedMsg(String sender, String content, long time);

    /**
     * Several messages at once, as a JSON array of {"sender", "content", "time"} objects.
     */
    void onReceivedUserDefinedMsgs(String msgsJson);
}
