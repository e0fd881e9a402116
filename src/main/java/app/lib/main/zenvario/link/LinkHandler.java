package app.lib.main.zenvario.link;

import android.content.Context;
import android.text.TextUtils;

import app.web.WebLauncher;

/**
 * Opens the web links of the app. Http(s) links open in the app's web viewer; a blank url is
 * ignored.
 */
public class LinkHandler {

    public void open(Context context, String url) {
        open(context, null, url);
    }

    public void open(Context context, String title, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            return;
        }
        WebLauncher.open(context, title, url.trim());
    }
}
