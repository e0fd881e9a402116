package group.topic.model;

/**
 * Posted on the EventBus when the user joined a group from a validate message; status 1 means
 * joined, so the message screens can mark validateMsgId as handled.
 */
public class GroupJoinedEvent {
    public String validateMsgId;
    public int status;

    public GroupJoinedEvent(String validateMsgId, int status) {
        this.validateMsgId = validateMsgId;
        this.status = status;
    }
}
