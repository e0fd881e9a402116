package app.core.study.screencast.cast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which screen cast connections are running now (a lesson cast session, the teacher page's
 * socket...), each under its own key. The cast service keeps running while any is active.
 */
public class CastState {
    private static volatile CastState instance;

    private final Set<String> active = Collections.synchronizedSet(new HashSet<String>());

    public static CastState getInstance() {
        if (instance == null) {
            synchronized (CastState.class) {
                if (instance == null) {
                    instance = new CastState();
                }
            }
        }
        return instance;
    }

    public void setActive(String key, boolean isActive) {
        if (isActive) {
            active.add(key);
        } else {
            active.remove(key);
        }
    }

    public boolean isActive() {
        return !active.isEmpty();
    }

    public boolean isActive(String key) {
        return active.contains(key);
    }
}
