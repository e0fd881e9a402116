package app.core.screencast.socket.client;

import app.core.study.screencast.cast.CastState;
import app.core.study.screencast.cast.socket.WsClientManager;

/**
 * The screen cast websocket opened by the teacher's web page for one teacher uid.
 */
public class ScreenCastSocket {
    public static final String KEY = "socket";

    private static volatile ScreenCastSocket instance;

    public static ScreenCastSocket getInstance() {
        if (instance == null) {
            synchronized (ScreenCastSocket.class) {
                if (instance == null) {
                    instance = new ScreenCastSocket();
                }
            }
        }
        return instance;
    }

    public void connect(String identity) {
        WsClientManager.getInstance().createClient(identity);
        CastState.getInstance().setActive(KEY, true);
    }

    public void disconnect() {
        CastState.getInstance().setActive(KEY, false);
        WsClientManager.getInstance().release();
    }
}
