package app.screencast;

/**
 * Answer of one screen cast request made through ClassCastScreenManager (start, switch or query).
 * Callers name the same three steps differently, so each step has its names chained: the manager
 * calls the first, and a screen overrides the one it uses.
 * <ul>
 * <li>status: 0 not casting, 1 casting, 2 no screen chosen yet (the cast page must be opened);</li>
 * <li>prepare: the request is on its way;</li>
 * <li>error: the request failed, with the server's or the network's message.</li>
 * </ul>
 */
public interface ScreenCastCallback {

    default void onStatusChanged(int status) {
        onStateResult(status);
    }

    default void onStateResult(int state) {
        onStateChanged(state);
    }

    default void onStateChanged(int state) {
    }

    default void onPrepare() {
        onConnecting();
    }

    default void onConnecting() {
        onReady();
    }

    default void onReady() {
    }

    default void onComplete() {
    }

    void onError(String error);
}
