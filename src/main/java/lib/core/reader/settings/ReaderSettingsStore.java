package lib.core.reader.settings;

import java.util.ArrayList;
import java.util.List;

import lib.core.reader.pages.ReaderConfig;

/**
 * The epub layout config in use, shared with whatever draws with it; listeners hear each new one.
 */
public class ReaderSettingsStore {

    public interface Listener {
        void onConfigApplied(ReaderConfig config);
    }

    private static ReaderSettingsStore instance;

    private final List<Listener> listeners = new ArrayList<>();
    private ReaderConfig config;

    public static synchronized ReaderSettingsStore getInstance() {
        if (instance == null) {
            instance = new ReaderSettingsStore();
        }
        return instance;
    }

    public ReaderConfig getConfig() {
        return config;
    }

    public void apply(ReaderConfig config) {
        this.config = config;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onConfigApplied(config);
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
