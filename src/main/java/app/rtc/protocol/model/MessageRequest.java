/*
 * Parses an incoming message request JSON object into its id, method name and data payload, which
 * are then exposed through getters and toString.
 */
package app.rtc.protocol.model;

import org.json.JSONObject;

public class MessageRequest {
    public static final String TYPE = "ZalveToMessageRequest";
    public String m_method;
    public String m_requestId;
    public JSONObject m_data;

    /**
     * The org.json opt getters turn a missing "id" or "method" into an empty string and a missing
     * or non-object "data" into null; a null request throws NullPointerException.
     */
    public MessageRequest(JSONObject request) {
        this.m_requestId = request.optString("id");
        this.m_method = request.optString("method");
        this.m_data = request.optJSONObject("data");
    }

    public JSONObject getData() {
        return this.m_data;
    }

    public String getMethod() {
        return this.m_method;
    }

    public String getRequestId() {
        return this.m_requestId;
    }

    public String toString() {
        StringBuffer sb = (new StringBuffer()).append(TYPE)
                .append("{").append("requestId=").append(this.m_requestId)
                .append(", method=").append(this.m_method)
                .append(", data=").append(this.m_data)
                .append("}");
        return sb.toString();
    }
}
