package app.live.room.event;

/**
 * Posted on the EventBus when a native task started from a web page has finished; the page is
 * told through proxy_completed(callbackId, data).
 */
public class JsCompleteEvent {

    private String callbackId;
    private String data;

    public JsCompleteEvent() {
    }

    public JsCompleteEvent(String callbackId, String data) {
        this.callbackId = callbackId;
        this.data = data;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
