package com.calvodor.chat.interfaces;

import com.calvodor.chat.ZalveToChatBaseMessage;

/**
 * Hears of messages that arrive and of stored messages that change.
 */
public interface ZalveToChatReceivedMsgCallBack {

    void onReceivedMsg(ZalveToChatBaseMessage msg);

    void onMsgHasChanged(String msgSerialNum);
}
