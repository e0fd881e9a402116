/*
 * Holds a web view's parent container at a fixed pixel height while a fullscreen custom view is
 * shown, and restores wrap-content height after it closes. setController wires the fullscreen
 * enter and exit events to fixHeight and resetHeight, and bind must be called first so the views
 * exist.
 */
package d.g.w.n1.sync;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.util2.CommonUtils2;
import app.common.webview.FullscreenListener;
import app.webview.chrome.FileChooserChromeClient;

public class WebViewHeightHelper {

    public View webView;
    public View container;
    public boolean collapsed;
    public Handler handler = new Handler(Looper.getMainLooper());
    public FileChooserChromeClient webController;

    /**
     * The root view goes into the webView field and only its context is used later; container is
     * the WebView's parent, cast to View.
     */
    public void bind(@NonNull View root, @NonNull WebView webView) {
        this.webView = root;
        this.container = (View) webView.getParent();
    }

    public void resetHeight() {
        collapsed = false;
        // collapsed is cleared at once, but the height is restored two seconds later on the main
        // thread, and not at all if the activity has been destroyed by then.
        handler.postDelayed(() -> {
            if (CommonUtils2.isActivityDestroyed(webView.getContext())) {
                return;
            }
            container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }, 2000);
    }

    /**
     * While collapsed, back dismisses the custom view and returns false; otherwise it returns
     * true. The collapsed case relies on setController having supplied a controller.
     */
    public boolean handleBack() {
        if (collapsed) {
            webController.dismissCustomView();
            return false;
        }
        return true;
    }

    public void fixHeight() {
        // Pins the container's current measured height so it stays fixed during fullscreen.
        container.getLayoutParams().height = container.getHeight();
        collapsed = true;
    }

    public void setController(FileChooserChromeClient webController) {
        this.webController = webController;
        if (this.webController != null) {
            this.webController.setFullscreenListener(new FullscreenListener() {
                @Override
                public void onEnterFullscreen(View view) {
                    fixHeight();
                }

                @Override
                public void onExitFullscreen() {
                    resetHeight();
                }
            });
        }
    }
}
