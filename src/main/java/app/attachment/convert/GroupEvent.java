package app.attachment.convert;

/**
 * Posted when a validate message was handled elsewhere (for example in a web page): msgId is the
 * message id and status its new state (1 accepted, -1 refused).
 */
public class GroupEvent {

    public String msgId;
    public int status;

    public GroupEvent(String msgId, int status) {
        this.msgId = msgId;
        this.status = status;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getStatus() {
        return status;
    }
}
