/*
 * Wraps a room notification as its method name plus the payload taken from the message's nested
 * "data" object.
 */
package app.rtc.protocol.model;

import org.json.JSONObject;

public class RoomNotification {
    public static final String TYPE = "ZalveToRoomNotification";
    public String method;
    public JSONObject data;

    /**
     * The data argument is the whole message, not the payload; only its "data" member is kept,
     * which is null when absent or not an object, and a null argument throws NullPointerException.
     */
    public RoomNotification(String method, JSONObject data) {
        this.method = method;
        this.data = data.optJSONObject("data");
    }

    public JSONObject getData() {
        return this.data;
    }

    public String getMethod() {
        return this.method;
    }

    public String toString() {
        return (new StringBuffer()).append(TYPE).append("{")
                .append("method=").append(this.method).append(", ")
                .append("data=").append(this.data)
                .append("}").toString();
    }
}
