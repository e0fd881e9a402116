package app.web;

import android.content.Context;

import app.live.EditorUpdateManager;

/**
 * The page a WebViewContainer loads: the note preview page of the current editor version.
 */
public class WebViewConfigFactory {
    public String url;

    public WebViewConfigFactory(String url) {
        this.url = url;
    }

    public static WebViewConfigFactory create(Context context) {
        return new WebViewConfigFactory(EditorUpdateManager.getInstance(context).getPreviewUrl());
    }

    public String getUrl() {
        return url;
    }
}
