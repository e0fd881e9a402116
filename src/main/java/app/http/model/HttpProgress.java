/*
 * Holds one request's uid and an integer progress value, both set by the constructor and read back
 * through getters or toString.
 */
package app.http.model;

/**
 * http进度信息
 */
public class HttpProgress {
    public static final String TAG = "RKHttpProgress";

    public String requesterId = null;//请求uid
    /**
     * Progress value; no range check is applied, so any int passed to the constructor is kept as
     * given.
     */
    public int value = 0;// 进度值

    public HttpProgress(String requesterId, int value) {
        this.requesterId = requesterId;

        this.value = value;
    }

    /**
     * 返回进度值
     */
    public int getValue() {
        return value;
    }

    /**
     * 返回请求uid
     */
    public String getRequesterId() {
        return requesterId;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer().append(TAG).append("{")
                .append(", requesterId=").append(requesterId)
                .append(", value=").append(value)
                .append("}");
        return sb.toString();
    }
}
