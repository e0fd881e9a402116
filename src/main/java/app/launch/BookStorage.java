package app.launch;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells the screens that show the home page's stored resources that the stored data changed
 * (notifyChanged) or was dropped after the course list was fetched again (clear).
 */
public class BookStorage {

    public static BookStorage instance;

    public Set<OnChangeListener> listeners = new CopyOnWriteArraySet<>();

    public static synchronized BookStorage getInstance() {
        if (instance == null) {
            instance = new BookStorage();
        }
        return instance;
    }

    public void addListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (OnChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    public void clear() {
        for (OnChangeListener listener : listeners) {
            listener.onCleared();
        }
    }

    public interface OnChangeListener {
        void onChanged();

        void onCleared();
    }
}
