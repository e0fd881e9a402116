package app.push;

import android.content.Context;

import app.cache.store.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the push SDK reports (the device token, a failed registration) to the registered
 * callbacks.
 */
public class PushManager {

    public static final String TAG = "PushManager";

    private static PushManager instance;

    private final List<MessageCallback> callbacks = new CopyOnWriteArrayList<>();

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * A callback is registered once, however often this is called with it.
     */
    public void registerListener(MessageCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void reportToken(Context context, String token) {
        for (MessageCallback callback : callbacks) {
            callback.onTokenReceived(context, token);
        }
    }

    /**
     * The registration failed: the stored token can no longer be trusted, so it is dropped and
     * the next successful registration binds the alias again.
     */
    public void reportFailure(Context context, int code) {
        Logger2.getLogger().e(TAG, "push registration failed, code=" + code);
        TokenStore.clear(context);
    }
}
