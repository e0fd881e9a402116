/*
 * Callback contract for the message channel: plain result codes with or without text, a data-less
 * event, and parsed notifications, requests and responses.
 */
package app.rtc.protocol.model;

public abstract class MessageHandler {
    public MessageHandler() {
    }

    public abstract void onCode(int code);

    public abstract void onCodeWithMessage(int code, String message);

    public abstract void onEvent();

    public abstract void onMessageNotification(MessageNotification notification);

    public abstract void onMessageRequest(MessageRequest request);

    public abstract void onMessageResponse(MessageResponse response);
}
