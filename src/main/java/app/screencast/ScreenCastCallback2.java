package app.screencast;

/**
 * Listener for the shared screen cast state held by ClassCastScreenManager (0 off, 1 casting).
 */
public interface ScreenCastCallback2 {

    void onStateChanged(int state);
}
