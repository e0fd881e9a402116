package app.attachment.convert;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.Topic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered lists that a topic shown in the dynamic feed changed: its praise is being
 * sent (praising true) or done, or its data changed. notifyFrom names the screen that caused it.
 */
public class DynamicEventBus {

    /**
     * Receives the topic changes; override the events of interest.
     */
    public static class TopicListener {
        public void onPraiseStateChanged(boolean praising, NotifyFrom notifyFrom, Topic topic) {
        }

        public void onTopicChanged(Topic topic, NotifyFrom notifyFrom) {
        }
    }

    public static DynamicEventBus instance = null;

    public List<TopicListener> listeners = new CopyOnWriteArrayList<>();

    public static DynamicEventBus getInstance() {
        if (instance == null) {
            synchronized (DynamicEventBus.class) {
                if (instance == null) {
                    instance = new DynamicEventBus();
                }
            }
        }
        return instance;
    }

    public void register(TopicListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(TopicListener listener) {
        listeners.remove(listener);
    }

    public void notifyPraiseState(boolean praising, NotifyFrom notifyFrom, Topic topic) {
        for (TopicListener listener : listeners) {
            listener.onPraiseStateChanged(praising, notifyFrom, topic);
        }
    }

    public void notifyChanged(Topic topic, NotifyFrom notifyFrom) {
        for (TopicListener listener : listeners) {
            listener.onTopicChanged(topic, notifyFrom);
        }
    }

    public void notifyTopicChanged(Topic topic, NotifyFrom notifyFrom) {
        notifyChanged(topic, notifyFrom);
    }
}
