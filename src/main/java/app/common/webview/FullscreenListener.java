package app.common.webview;

import android.view.View;

/**
 * Told when a page's video enters and leaves fullscreen.
 */
public interface FullscreenListener {
    void onEnterFullscreen(View view);

    void onExitFullscreen();
}
