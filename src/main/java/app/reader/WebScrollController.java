package app.reader;

import android.webkit.WebView;

import base.lib.editor.PopupAttachable;
import note.editor.EditorJsBridge;

/**
 * Keeps the editor web view still while text is being selected: when the selection menu opens,
 * a fling in progress is stopped so the handles stay on the chosen text.
 */
public class WebScrollController implements PopupAttachable {

    private WebView webView;
    private EditorJsBridge statusSource;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    public void setStatusSource(EditorJsBridge statusSource) {
        this.statusSource = statusSource;
    }

    @Override
    public void onActionModeStarted() {
        if (webView == null || statusSource == null) {
            return;
        }
        webView.flingScroll(0, 0);
    }
}
