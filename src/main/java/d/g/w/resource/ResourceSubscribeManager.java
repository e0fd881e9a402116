package d.g.w.resource;

import com.elnoren.mobile.IResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that show subscriptions when a resource was subscribed or unsubscribed.
 */
public class ResourceSubscribeManager {

    public interface OnSubscribeChangedListener {
        void onSubscribeChanged(IResourceInfo resourceInfo);
    }

    private static final ResourceSubscribeManager INSTANCE = new ResourceSubscribeManager();

    private final List<OnSubscribeChangedListener> listeners = new ArrayList<>();

    public static ResourceSubscribeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(OnSubscribeChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(OnSubscribeChangedListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged(IResourceInfo resourceInfo) {
        List<OnSubscribeChangedListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (OnSubscribeChangedListener listener : copy) {
            listener.onSubscribeChanged(resourceInfo);
        }
    }
}
