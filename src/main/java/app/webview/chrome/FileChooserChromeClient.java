package app.webview.chrome;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import app.common.webview.FullscreenListener;

/**
 * The WebChromeClient of the app's embedded pages: a page's fullscreen video is shown over the
 * whole activity and the listener is told when it comes and goes.
 */
public class FileChooserChromeClient extends WebChromeClient {
    public Activity activity;
    public View customView;
    public CustomViewCallback customViewCallback;
    public FullscreenListener fullscreenListener;

    public FileChooserChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (fullscreenListener != null) {
            fullscreenListener.onEnterFullscreen(view);
        }
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(customView);
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        if (fullscreenListener != null) {
            fullscreenListener.onExitFullscreen();
        }
    }

    /**
     * Leaves fullscreen, as the page's own exit would.
     */
    public void dismissCustomView() {
        onHideCustomView();
    }
}
