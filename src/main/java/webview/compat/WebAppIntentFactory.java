/*
 * Builds an Intent for WebAppViewerActivity that carries a WebViewerParams extra under
 * "webViewerParams", holding the title, the address and useClientTool set to 1.
 */
package webview.compat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public class WebAppIntentFactory {
    public static Intent buildWebAppIntent(Context context, final String title, String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri != null && uri.getScheme() == null) {
            url = "http://" + url;
        }
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        return intent;
    }
}
