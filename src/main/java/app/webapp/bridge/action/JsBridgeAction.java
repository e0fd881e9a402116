package app.webapp.bridge.action;

import android.app.Activity;
import android.webkit.WebView;

/**
 * One command a web page sends to the client through jsBridge, named by actionName. The page's
 * message JSON goes to process; sendResult answers the page by triggering the same name.
 */
public abstract class JsBridgeAction {

    public Activity activity;
    public WebView webView;
    public String actionName;

    public JsBridgeAction(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public String getActionName() {
        return actionName;
    }

    public abstract void process(String json);

    /**
     * Sends result (a JSON text) to the page as jsBridge event actionName, on the main thread.
     */
    public void sendResult(final String result) {
        if (webView == null) {
            return;
        }
        final String script = String.format("javascript:jsBridge.trigger('%s', %s)", actionName, result);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }
}
