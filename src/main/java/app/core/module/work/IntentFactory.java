package app.core.module.work;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Intents for the work (assignment) links opened from outside the app: the assignment page is the
 * link's transmitUrl, shown in the web viewer.
 */
public class IntentFactory {

    /**
     * Null when the link carries no page to open.
     */
    public static Intent createIntent(Context context, String id, String incode, String transmitUrl) {
        if (TextUtils.isEmpty(transmitUrl)) {
            return null;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(transmitUrl);
        params.setTitle("");
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        return intent;
    }
}
