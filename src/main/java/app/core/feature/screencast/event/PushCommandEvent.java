package app.core.feature.screencast.event;

/**
 * Posted on the EventBus for the float view of a screen push: type 0 starts pushing with data as
 * payload, 1 stops the capture service, 2 reports a failure with message.
 */
public class PushCommandEvent {

    public static final int TYPE_START = 0;
    public static final int TYPE_STOP = 1;
    public static final int TYPE_FAIL = 2;

    public final int type;
    public final String data;
    public final String message;

    public PushCommandEvent(int type, String data, String message) {
        this.type = type;
        this.data = data;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
