package app.main.mobile.live.event;

/**
 * A chat message of the live room to be shown as a danmaku: its text, sender and message id.
 */
public class AddDanmakuEvent {
    public CharSequence content;
    public String sendUid;
    public String messageId;

    public AddDanmakuEvent(CharSequence content, String sendUid, String messageId) {
        this.content = content;
        this.sendUid = sendUid;
        this.messageId = messageId;
    }

    public CharSequence getContent() {
        return content;
    }

    public String getSendUid() {
        return sendUid;
    }

    public String getMessageId() {
        return messageId;
    }
}
