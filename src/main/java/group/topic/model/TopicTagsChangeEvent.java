package group.topic.model;

/**
 * Posted on the EventBus when a group's topic tabs changed: type 1 after the topic settings
 * changed, type 3 after the tags configured for the top of the list changed.
 */
public class TopicTagsChangeEvent {
    public int type;

    public TopicTagsChangeEvent(int type) {
        this.type = type;
    }
}
