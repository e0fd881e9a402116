package app.launch;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens showing the user's resources that the resources changed, so they reload.
 * Observers are called on the thread that reports the change.
 */
public class ResourceManager {

    private static ResourceManager instance;

    private final List<ResourceObserver> observers = new ArrayList<>();

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public synchronized void addObserver(ResourceObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(ResourceObserver observer) {
        observers.remove(observer);
    }

    public void notifyResourceChanged() {
        List<ResourceObserver> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (ResourceObserver observer : copy) {
            observer.onResourceChanged();
        }
    }

    public interface ResourceObserver {

        void onResourceChanged();
    }
}
