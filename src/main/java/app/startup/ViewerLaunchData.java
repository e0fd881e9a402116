/*
 * Plain mutable holder that pairs the Intent used to launch a viewer with a ThrowingRunnable of
 * viewer options; the fields are public and the setters assign directly, with no checks.
 */
package app.startup;

import android.content.Intent;

import app.util.ThrowingRunnable;

/**
 * Viewer 启动意图和配置的持有者。
 */
public class ViewerLaunchData {

    public Intent launchIntent;
    public ThrowingRunnable viewerOptions;

    public void setLaunchIntent(Intent intent) {
        this.launchIntent = intent;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public ThrowingRunnable getViewerOptions() {
        return viewerOptions;
    }

    public void setViewerOptions(ThrowingRunnable options) {
        this.viewerOptions = options;
    }
}
