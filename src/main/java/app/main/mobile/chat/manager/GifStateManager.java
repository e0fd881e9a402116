package app.main.mobile.chat.manager;

import com.hyphenate.chat.EMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Download state of the GIF pictures of chat messages (an EMMessage.Status ordinal) and when it
 * was set, so a row can tell a running download from a stuck one.
 */
public class GifStateManager {
    private static GifStateManager instance;
    private final Map<String, GifState> states = new HashMap<>();

    public static synchronized GifStateManager getInstance() {
        if (instance == null) {
            instance = new GifStateManager();
        }
        return instance;
    }

    public synchronized GifState getState(String key) {
        return states.get(key);
    }

    /**
     * Records status for key; a download starting (INPROGRESS) restarts the clock.
     */
    public synchronized void setStatus(String key, int status) {
        GifState state = states.get(key);
        if (state == null) {
            state = new GifState();
            states.put(key, state);
        }
        if (state.startTime == 0 || status == EMMessage.Status.INPROGRESS.ordinal()) {
            state.startTime = System.currentTimeMillis();
        }
        state.status = status;
    }

    public static class GifState {
        public int status;
        public long startTime;
    }
}
