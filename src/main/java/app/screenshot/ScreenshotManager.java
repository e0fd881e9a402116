package app.screenshot;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that wait for a screen capture how the capture service is doing: started,
 * stopped, the saved image path, or an error message. Listeners are told on the main thread.
 */
public class ScreenshotManager {

    private static final ScreenshotManager instance = new ScreenshotManager();

    private final List<ScreenshotListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ScreenshotManager getInstance() {
        return instance;
    }

    public void addListener(ScreenshotListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScreenshotListener listener) {
        listeners.remove(listener);
    }

    public void notifyStarted() {
        post(new Runnable() {
            @Override
            public void run() {
                for (ScreenshotListener listener : listeners) {
                    listener.onStarted();
                }
            }
        });
    }

    public void notifyStopped() {
        post(new Runnable() {
            @Override
            public void run() {
                for (ScreenshotListener listener : listeners) {
                    listener.onStopped();
                }
            }
        });
    }

    public void notifyCompleted(final String imagePath) {
        post(new Runnable() {
            @Override
            public void run() {
                for (ScreenshotListener listener : listeners) {
                    listener.onCompleted(imagePath);
                }
            }
        });
    }

    public void notifyError(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                for (ScreenshotListener listener : listeners) {
                    listener.onError(message);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public interface ScreenshotListener {
        void onStarted();

        void onStopped();

        void onCompleted(String imagePath);

        void onError(String message);
    }
}
