package app.webapp;

import android.webkit.WebView;

import com.gartetor.ui.WebClient;

/**
 * Follows the back history of a page's web view: whether the page is at its first (root) entry,
 * and going back one entry.
 */
public class MirrorCoverHelper {

    public final WebClient webClient;

    public MirrorCoverHelper(WebClient webClient) {
        this.webClient = webClient;
    }

    private WebView webView() {
        return webClient == null ? null : webClient.getWebView();
    }

    /**
     * True when there is an earlier entry to go back to.
     */
    public boolean hasHistory() {
        WebView webView = webView();
        return webView != null && webView.canGoBack();
    }

    /**
     * True when the page shows its first entry.
     */
    public boolean isRoot() {
        return !hasHistory();
    }

    /**
     * Goes back one entry.
     *
     * @return false when there was no entry to go back to
     */
    public boolean goBack() {
        if (!hasHistory()) {
            return false;
        }
        webView().goBack();
        return true;
    }
}
