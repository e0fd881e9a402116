/*
 * Holds a failed room response: the method and response id it belongs to, a numeric error code,
 * the reason text and optional extra JSON. Values are stored exactly as passed, with no parsing or
 * checks, and the fields are public, so callers can read or replace them without going through the
 * getters.
 */
package app.rtc.protocol.model;

import org.json.JSONObject;

public class RoomErrorResponse {
    public static final String TYPE = "ZalveToRoomErrorResponse";
    public String method;
    public String responseId;
    public int errorCode;
    public String errorReason;
    public JSONObject extData;

    public RoomErrorResponse(String method, String responseId, int errorCode, String errorReason, JSONObject extData) {
        this.method = method;
        this.responseId = responseId;
        this.errorCode = errorCode;
        this.errorReason = errorReason;
        this.extData = extData;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorReason() {
        return this.errorReason;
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
     * Prints the fields in constructor order after the TYPE tag; null values print as "null".
     */
    public String toString() {
        return (new StringBuffer()).append(TYPE).append("{")
                .append("method=").append(this.method).append(", ")
                .append("responseId=").append(this.responseId).append(", ")
                .append("errorCode=").append(this.errorCode).append(", ")
                .append("errorReason=").append(this.errorReason).append(", ")
                .append("extData=").append(this.extData).append("}").toString();
    }
}
