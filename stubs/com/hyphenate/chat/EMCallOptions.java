// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMCallOptions): options of voice calls.
package com.hyphenate.chat;

public class EMCallOptions {

    private boolean sendPushIfOffline;

    public void setIsSendPushIfOffline(boolean sendPushIfOffline) {
        this.sendPushIfOffline = sendPushIfOffline;
    }

}
