/*
 * Opens a URL in the web viewer activity through the WebAppOpener interface, packing the URL into
 * a WebViewerParams extra under the key "webViewerParams".
 */
package app.launch2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import bridge.web.WebAppOpener;

public class WebAppLauncher implements WebAppOpener {

    @Override
    public void open(Context context, String title, String url) {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        // Starting an activity from a non-Activity context such as an Application or Service needs
        // FLAG_ACTIVITY_NEW_TASK, so it is added only in that case.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
