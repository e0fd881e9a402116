package note.event;

import com.elnoren.mobile.group.Topic;

/**
 * Posted on the EventBus when a topic was deleted, so lists showing it drop it.
 */
public class GroupAuthHelper {

    public Topic topic;

    public GroupAuthHelper(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
