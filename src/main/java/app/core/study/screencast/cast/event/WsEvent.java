package app.core.study.screencast.cast.event;

/**
 * One thing that happened on the screen cast websocket: connected, disconnected (with the reason),
 * closed, or a text message from the server.
 */
public class WsEvent {
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;
    public static final int CLOSED = 3;
    public static final int MESSAGE = 4;

    private final int type;
    private final String reason;
    private final String message;

    private WsEvent(int type, String reason, String message) {
        this.type = type;
        this.reason = reason;
        this.message = message;
    }

    public static WsEvent connected() {
        return new WsEvent(CONNECTED, null, null);
    }

    public static WsEvent disconnected(String reason) {
        return new WsEvent(DISCONNECTED, reason, null);
    }

    public static WsEvent closed(String reason) {
        return new WsEvent(CLOSED, reason, null);
    }

    public static WsEvent message(String message) {
        return new WsEvent(MESSAGE, null, message);
    }

    public boolean isConnected() {
        return type == CONNECTED;
    }

    public boolean isDisconnected() {
        return type == DISCONNECTED;
    }

    public boolean isClosed() {
        return type == CLOSED;
    }

    public boolean isMessage() {
        return type == MESSAGE;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
