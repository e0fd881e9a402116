/*
 * Plain data holder for one push message, with text, title, status, timestamp, token, a count and
 * a raw payload string. The fields are public as well as exposed through getters and setters.
 */
package app.push.model;

public class PushPayload {
    public String message;//消息内容
    /**
     * status and timestamp are boxed, so they stay null when unset, while count defaults to 0.
     */
    public Integer status;
    public Long timestamp;//时间戳
    public String token;
    public String title;
    public int count;

    public String payload;

    public PushPayload() {
    }

    /**
     * Arguments come in the order status, timestamp, token, message, title, count, payload, which
     * is not the order the fields are declared in.
     */
    public PushPayload(Integer status, Long timestamp, String token, String message, String title, int count, String payload) {
        this.status = status;
        this.timestamp = timestamp;
        this.token = token;
        this.message = message;
        this.title = title;
        this.count = count;
        this.payload = payload;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
