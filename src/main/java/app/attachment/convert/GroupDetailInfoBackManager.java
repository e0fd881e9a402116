package app.attachment.convert;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the group detail screens that a group's topics changed (for example a topic was edited or
 * replied to in a list), so they reload when they show again. Listeners are called on the thread
 * that reports the change.
 */
public class GroupDetailInfoBackManager {

    private static GroupDetailInfoBackManager instance;

    private final List<ChangeListener> listeners = new ArrayList<>();

    public interface ChangeListener {
        void onGroupInfoChanged();
    }

    public static synchronized GroupDetailInfoBackManager getInstance() {
        if (instance == null) {
            instance = new GroupDetailInfoBackManager();
        }
        return instance;
    }

    public synchronized void addListener(ChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        List<ChangeListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (ChangeListener listener : copy) {
            listener.onGroupInfoChanged();
        }
    }
}
