package group.topic.detail;

import com.elnoren.mobile.group.Topic;

/**
 * Posted on the default EventBus when a topic screen closes, so the lists that show the topic
 * can bring its row up to date: a changed topic (update) is loaded again, otherwise its counters
 * are copied from the event's topic.
 */
public class TopicOpenedEvent {
    public Topic topic;
    public boolean fromAttachment;
    public boolean update;

    public TopicOpenedEvent(Topic topic, boolean fromAttachment, boolean update) {
        this.topic = topic;
        this.fromAttachment = fromAttachment;
        this.update = update;
    }

    public Topic getTopic() {
        return topic;
    }

    /** The topic was opened from an attachment card, whose list holds no full copy of it. */
    public boolean isFromAttachment() {
        return fromAttachment;
    }

    /** The topic was changed on the screen (a reply was posted or it was moved). */
    public boolean isUpdate() {
        return update;
    }
}
