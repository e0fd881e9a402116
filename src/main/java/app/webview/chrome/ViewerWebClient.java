package app.webview.chrome;

import android.webkit.WebView;

import app.webviewer.callback.WebViewListener;

/**
 * The client of a web viewer page: every url the page navigates to first goes to
 * onOverridUrlLoading, and the listener gets the WebView once a page has finished loading.
 */
public class ViewerWebClient extends BaseWebViewClient {

    public WebViewListener listener;

    public ViewerWebClient() {
    }

    public ViewerWebClient(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onOverridUrlLoading(view, url);
    }

    /**
     * Returns true when the url was handled here; false lets the WebView load it.
     */
    public boolean onOverridUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onWebViewReady(view);
        }
    }
}
