/*
 * Opens a URL in WebAppCommonViewer. Each public method fills in defaults and calls launchViewer,
 * which packs the options into WebViewerParams and starts the activity.
 */
package app.image3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

public class WebViewLauncher {
    public static void openUrl(Context context, String url) {
        openUrlWithOrientation(context, url, false);
    }

    public static void openUrlWithOrientation(Context context, String url, boolean canLandscape) {
        // A null title is skipped by launchViewer, so no title is set; these shortcuts pass close
        // mode 1.
        String title = null;
        launchViewer(context, title, url, canLandscape, 1);
    }

    public static void openUrlWithCloseMode(Context context, String title, String url, int showCloseMode){
        launchViewer(context, title, url, false, showCloseMode);
    }

    public static void openTitledUrl(Context context, String title, String url){
        launchViewer(context, title, url, false, 1);
    }

    public static void launchViewer(Context context, String title, String url, boolean canLandscape, int showCloseMode) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        if(!TextUtils.isEmpty(title))
            params.setTitle(title);
        params.setUseClientTool(1);
        params.setCanLandscape(canLandscape);
        params.setShowCloseBtnOnForwardPage(showCloseMode);
        Intent i = new Intent(context, WebAppCommonViewer.class);
        i.putExtra("webViewerParams", params);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(context))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
