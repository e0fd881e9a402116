/*
 * Holds a pushed message notification as an integer method code and its JSON payload, both kept
 * exactly as passed.
 */
package app.rtc.protocol.model;

import org.json.JSONObject;

public class MessageNotification {
    public static final String TYPE = "ZalveToMessageNotification";
    public int m_method;
    public JSONObject m_notiData;

    public MessageNotification(int method, JSONObject notiData) {
        this.m_method = method;
        this.m_notiData = notiData;
    }

    /**
     * Prints the TYPE tag followed by both fields; a null payload appears as "null".
     */
    public String toString() {
        return (new StringBuffer()).append(TYPE)
                .append("{").append("m_method=")
                .append(this.m_method).append(", ")
                .append("m_notiData=").append(this.m_notiData).append("}").toString();
    }
}
