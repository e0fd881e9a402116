/*
 * Holds a successful room response: the method and response id it answers, its data and optional
 * extra data, all stored as passed.
 */
package app.rtc.protocol.model;

import org.json.JSONObject;

public class RoomResponse {
    public static final String TYPE = "ZalveToRoomResponse";
    public JSONObject data;
    public JSONObject extData;
    /**
     * errorCode and errorReason are strings here, unlike the int code carried by
     * RoomErrorResponse.
     */
    public String errorCode;
    public String errorReason;
    public String method;
    public String responseId;
    /**
     * The constructor sets none of success, errorCode or errorReason, so they stay false and null
     * unless assigned directly through the public fields.
     */
    public boolean success;

    public RoomResponse(String method, String responseId, JSONObject data, JSONObject extData) {
        this.method = method;
        this.responseId = responseId;
        this.data = data;
        this.extData = extData;
    }

    public JSONObject getData() {
        return this.data;
    }

    public JSONObject getExtData() {
        return this.extData;
    }

    public String getMethod() {
        return this.method;
    }

    public String getResponseId() {
        return this.responseId;
    }

    /**
     * Prints success under the label ok, after data and extData and before the error fields.
     */
    public String toString() {
        return (new StringBuffer()).append(TYPE)
                .append("{")
                .append("method=")
                .append(this.method)
                .append(", ")
                .append("responseId=")
                .append(this.responseId)
                .append(", ").append("data=").
                append(this.data)
                .append(", ")
                .append("extData=").append(this.extData)
                .append(", ").append("ok=").append(this.success)
                .append(", ").append("errorCode=").append(this.errorCode)
                .append(", ").append("errorReason=").append(this.errorReason)
                .append("}").toString();
    }
}
