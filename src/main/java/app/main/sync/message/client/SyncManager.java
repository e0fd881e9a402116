package app.main.sync.message.client;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands sync classroom messages (JSON text with "cmd", "liveId" and "controlConfig") to the
 * listeners registered for them, on the main thread.
 */
public class SyncManager {

    private static volatile SyncManager instance;

    private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    public void addListener(SyncListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivers one received message to every listener.
     */
    public void dispatch(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SyncListener listener : listeners) {
                    listener.onMessage(message);
                }
            }
        });
    }

    public interface SyncListener {
        void onMessage(String message);
    }
}
