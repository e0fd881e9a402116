package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a url in the app's web viewer (WebAppViewerActivity), with an optional title.
 */
public class WebLauncher {
    public static final String EXTRA_PARAMS = "webViewerParams";

    public static Intent buildIntent(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        if (title != null) {
            params.setTitle(title);
        }
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        // A context that is no Activity (the Application, a service) needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void open(Context context, String title, String url) {
        context.startActivity(buildIntent(context, title, url));
    }

    public static void launch(Context context, String title, String url) {
        open(context, title, url);
    }

    public static void launch(Fragment fragment, String title, String url) {
        openInFragment(fragment, title, url);
    }

    /**
     * Starts from the fragment, so a result comes back to it; does nothing when it is detached.
     */
    public static void openInFragment(Fragment fragment, String title, String url) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.startActivity(buildIntent(fragment.getActivity(), title, url));
    }

    public static void openUrl(Context context, String title, String url) {
        open(context, title, url);
    }

    public static void openWeb(Context context, String title, String url) {
        open(context, title, url);
    }

    public static void openWebPage(Context context, String title, String url) {
        open(context, title, url);
    }
}
