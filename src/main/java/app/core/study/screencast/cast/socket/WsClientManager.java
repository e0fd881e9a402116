package app.core.study.screencast.cast.socket;

import com.elnoren.study.screencast.ScreenCastConfig;

/**
 * Holds the screen cast websocket client of the app: one at a time, made for the logged-in user.
 */
public class WsClientManager {
    private static volatile WsClientManager instance;

    private WsClient client;

    public static WsClientManager getInstance() {
        if (instance == null) {
            synchronized (WsClientManager.class) {
                if (instance == null) {
                    instance = new WsClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Makes and connects a client for uid. A client already held for the same user and still
     * open is kept; any other is closed first.
     */
    public synchronized WsClient createClient(String uid) {
        if (client != null) {
            if (client.isOpen() && uid != null && uid.equals(client.getUid())) {
                return client;
            }
            client.close();
        }
        client = new WsClient(uid, ScreenCastConfig.socketUrl(uid));
        client.connect();
        return client;
    }

    public synchronized WsClient getClient() {
        return client;
    }

    /**
     * Sends text over the held client; false when there is none or it is not open.
     */
    public boolean send(String text) {
        WsClient c = getClient();
        return c != null && c.send(text);
    }

    public synchronized void release() {
        if (client != null) {
            client.close();
            client = null;
        }
    }
}
