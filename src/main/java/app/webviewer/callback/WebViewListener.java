/*
 * Single callback that hands over a WebView once it is ready.
 */
package app.webviewer.callback;

import android.webkit.WebView;

/**
 * WebView相关监听器
 */
public interface WebViewListener {
    void onWebViewReady(WebView webView);
}
