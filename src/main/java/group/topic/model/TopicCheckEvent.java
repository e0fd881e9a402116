package group.topic.model;

/**
 * Posted on the EventBus when topics awaiting review changed; status 1 asks the group screen to
 * show the review entry again if topics still wait.
 */
public class TopicCheckEvent {
    public int status;

    public TopicCheckEvent(int status) {
        this.status = status;
    }
}
