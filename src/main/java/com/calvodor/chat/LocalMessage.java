package com.calvodor.chat;

/**
 * A text the app adds to a chat on this device only (addLocalMsg); it is never sent.
 */
public class LocalMessage extends ZalveToChatBaseMessage {

    @Override
    public String getType() {
        return "LOCAL_TEXT";
    }
}
