package com.calvodor.chat;

/**
 * A chat with one other account; its id is that account.
 */
public class SingleChat extends ZalveToChatBaseChat {

    @Override
    public String getChatType() {
        return "SINGLE";
    }
}
