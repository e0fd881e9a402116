package app.window.controller.listener;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Opens the web app viewers for a result.
 */
public interface WebAppLauncher {
    void openCommonViewer(Activity context, Fragment fragment, Bundle bundle, int requestCode);
    void openViewer(Activity context, Fragment fragment, Bundle bundle, int requestCode);

    default void openWebViewerForResult(Activity context, Fragment fragment, Bundle bundle, int requestCode) {
        openCommonViewer(context, fragment, bundle, requestCode);
    }

    WebAppLauncher NO_OP = new NoOpWebAppLauncher();

    /**
     * Opens nothing, so no result comes back.
     */
    class NoOpWebAppLauncher implements WebAppLauncher {
        @Override
        public void openCommonViewer(Activity context, Fragment fragment, Bundle bundle, int requestCode) {

        }

        @Override
        public void openViewer(Activity context, Fragment fragment, Bundle bundle, int requestCode) {

        }
    }
}
