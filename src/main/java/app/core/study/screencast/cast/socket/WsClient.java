package app.core.study.screencast.cast.socket;

import app.core.study.screencast.cast.event.WsEvent;
import app.core.study.screencast.cast.socket.listener.WsListener;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Websocket connection of one user to the screen cast service. Events are passed to the
 * listeners on the socket's thread. A connection lost while not released is reported as
 * disconnected and tried once more; a released or refused one is reported as closed.
 */
public class WsClient {
    public static final int MAX_RETRY = 1;

    private final String uid;
    private final URI uri;
    private final List<WsListener> listeners = new CopyOnWriteArrayList<>();
    private WebSocketClient socket;
    private volatile boolean released;
    private int retry;

    public WsClient(String uid, String url) {
        this.uid = uid;
        this.uri = URI.create(url);
    }

    public String getUid() {
        return uid;
    }

    public void addListener(WsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(WsListener listener) {
        listeners.remove(listener);
    }

    public synchronized void connect() {
        if (released || (socket != null && socket.isOpen())) {
            return;
        }
        socket = newSocket();
        socket.connect();
    }

    public boolean isOpen() {
        WebSocketClient s = socket;
        return s != null && s.isOpen();
    }

    /**
     * Sends text when the socket is open; returns false otherwise.
     */
    public boolean send(String text) {
        WebSocketClient s = socket;
        if (s == null || !s.isOpen()) {
            return false;
        }
        s.send(text);
        return true;
    }

    /**
     * Closes the socket for good; the listeners get a closed event.
     */
    public synchronized void close() {
        released = true;
        if (socket != null) {
            socket.close();
        }
    }

    private WebSocketClient newSocket() {
        return new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                retry = 0;
                dispatch(WsEvent.connected());
            }

            @Override
            public void onMessage(String message) {
                dispatch(WsEvent.message(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (!released && retry < MAX_RETRY) {
                    retry++;
                    dispatch(WsEvent.disconnected(reason));
                    reconnectLater();
                } else {
                    dispatch(WsEvent.closed(reason));
                }
            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
            }
        };
    }

    private void reconnectLater() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (WsClient.this) {
                    if (!released) {
                        socket = newSocket();
                        socket.connect();
                    }
                }
            }
        }, "screencast-ws-retry");
        thread.start();
    }

    private void dispatch(WsEvent event) {
        for (WsListener listener : listeners) {
            listener.onWsEvent(event);
        }
    }
}
