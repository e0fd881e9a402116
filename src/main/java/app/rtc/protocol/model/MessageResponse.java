/*
 * Parses a message response JSON object into a success flag, a data payload and error details, and
 * pairs it with the method name of the request it answers, which the caller supplies.
 */
package app.rtc.protocol.model;

import org.json.JSONObject;

public class MessageResponse {
    public static final String TYPE = "ZalveToMessageResponse";
    public String m_responseId;
    public boolean m_bIsSuccess;
    public String m_method;
    public JSONObject m_data;
    public int m_errorCode;
    public String m_errorReason;

    /**
     * The method name must come from the caller because parse reads no method key from the
     * response.
     */
    public MessageResponse(String method, JSONObject response) {
        this.m_method = method;
        this.parse(response);
    }

    /**
     * Every read uses an opt getter, so absent keys give defaults instead of exceptions: a missing
     * "ok" means failure (false), a missing "errorCode" means 0, and absent strings become empty;
     * for example {"id":"7","ok":true} gives success with data null and errorCode 0.
     */
    private void parse(JSONObject response) {
        this.m_responseId = response.optString("id");
        this.m_data = response.optJSONObject("data");
        this.m_bIsSuccess = response.optBoolean("ok");
        this.m_errorCode = response.optInt("errorCode");
        this.m_errorReason = response.optString("errorReason");
    }

    public int getErrorCode() {
        return this.m_errorCode;
    }

    public String getErrorReason() {
        return this.m_errorReason;
    }


    public String getMethod() {
        return this.m_method;
    }

    public String getResponseId() {
        return this.m_responseId;
    }

    public boolean isSuccess() {
        return this.m_bIsSuccess;
    }

    public String toString() {
        return (new StringBuffer()).append(TYPE)
                .append("{")
                .append("m_responseId=").append(this.m_responseId)
                .append(", m_bIsSuccess=")
                .append(this.m_bIsSuccess)
                .append(", m_method=").append(this.m_method)
                .append(", m_data=").append(this.m_data)
                .append(", m_errorCode=").append(this.m_errorCode)
                .append(", m_errorReason=").append(this.m_errorReason)
                .append("}").toString();
    }

    public JSONObject getData() {
        return this.m_data;
    }
}
