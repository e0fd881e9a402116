/*
 * Exposes methods that page JavaScript can call in a WebView, and hands each call to a
 * WebMeetingCallback by posting it to the given Handler. The callback therefore runs on that
 * handler's thread rather than on the thread WebView uses for bridge calls. Calls made before a
 * callback is set are dropped.
 */
package app.course;

import android.os.Handler;
import android.webkit.JavascriptInterface;

public class WebMeetingBridge {
    private WebMeetingCallback callback;
    private Handler handler;

    /**
     * The handler must be non-null whenever the callback is, since every method posts to it once a
     * callback is present.
     */
    public void setCallback(WebMeetingCallback callback, Handler handler) {
        this.handler = handler;
        this.callback = callback;
    }

    @JavascriptInterface
    public void agreeMeeting(String params) {
        if (callback != null) {
            handler.post(() -> callback.onAgreeMeeting(params));
        }
    }

    @JavascriptInterface
    public void applyTimeout() {
        if (callback != null) {
            handler.post(() -> callback.onApplyTimeout());
        }
    }

    @JavascriptInterface
    public void meetingEvent(int eventId) {
        if (callback != null) {
            handler.post(() -> callback.onMeetingEvent(eventId));
        }
    }

    @JavascriptInterface
    public void postMsg(String msg) {
        if (callback != null) {
            handler.post(() -> callback.onPostMsg(msg));
        }
    }

    @JavascriptInterface
    public void postNativeMsg(String msg) {
        if (callback != null) {
            handler.post(() -> callback.onNativeMsg(msg));
        }
    }

    @JavascriptInterface
    public void pushStatusCb(boolean success) {
        if (callback != null) {
            handler.post(() -> callback.onPushStatus(success));
        }
    }

    @JavascriptInterface
    public void showView(boolean show) {
        if (callback != null) {
            handler.post(() -> callback.onShowView(show));
        }
    }
}
