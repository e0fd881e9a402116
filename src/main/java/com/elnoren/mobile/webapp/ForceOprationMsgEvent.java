package com.elnoren.mobile.webapp;

/**
 * EventBus event: a page asks the client to show a message; type 1 is a message from the page's
 * CLIENT_SHOW_MESSAGE call.
 */
public class ForceOprationMsgEvent {
    public int type;
    public String message;

    public ForceOprationMsgEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
