/*
 * Event with one text field; AttachmentCallback posts it after every send, success or failure.
 */
package app.chat.model;

public class SendResultEvent {
    public String text;

    public SendResultEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
