package app.launch;

/**
 * Tells the screen showing the user's records that the login state or the records changed, so it
 * reloads them. One listener at a time: setting one replaces the previous.
 */
public class LoginStateManager {

    private static LoginStateManager instance;

    public OnLoginStateListener listener;

    public static synchronized LoginStateManager getInstance() {
        if (instance == null) {
            instance = new LoginStateManager();
        }
        return instance;
    }

    public void setOnLoginStateListener(OnLoginStateListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the current listener, if any.
     */
    public void refresh() {
        OnLoginStateListener current = listener;
        if (current != null) {
            current.onLoginStateChanged();
        }
    }

    public interface OnLoginStateListener {
        void onLoginStateChanged();
    }
}
