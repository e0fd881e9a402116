package app.lib.main.zenvario.link;

import android.content.Context;
import android.text.TextUtils;

import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.webkit.WebLink;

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

    /**
     * Opens a link with its own title and toolbar type; a toolbar type of -1 keeps the viewer's
     * default.
     */
    /**
     * Same as {@link #openLink(Context, WebLink)}.
     */
    public void open(Context context, WebLink link) {
        openLink(context, link);
    }

    public void openLink(Context context, WebLink link) {
        if (link == null || TextUtils.isEmpty(link.getUrl()) || TextUtils.isEmpty(link.getUrl().trim())) {
            return;
        }
        Intent intent = WebLauncher.buildIntent(context, link.getTitle(), link.getUrl().trim());
        if (link.getToolbarType() != -1) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(link.getUrl().trim());
            params.setTitle(link.getTitle());
            params.setToolbarType(link.getToolbarType());
            params.setUseClientTool(link.getToolbarType());
            intent.putExtra(WebLauncher.EXTRA_PARAMS, params);
        }
        context.startActivity(intent);
    }
}
