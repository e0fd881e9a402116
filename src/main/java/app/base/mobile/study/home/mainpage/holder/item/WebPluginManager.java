package app.base.mobile.study.home.mainpage.holder.item;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.webapp.bridge.action.JsBridgeAction;
import study.home.mainpage.holder.BaseRecommendHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A recommended web card: the page is shown in a WebView, and the commands the page posts through
 * the jsBridge go to the plugins (JsBridgeActions) that the list's host provides.
 */
public class WebPluginManager extends BaseRecommendHolder {

    public static final String BRIDGE_NAME = "androidjsbridge";

    /**
     * The list's host adds the actions the web cards may call.
     */
    public interface WebPluginProvider {
        void providePlugins(WebView webView, List<JsBridgeAction> plugins);
    }

    public WebView webView;
    public final List<JsBridgeAction> plugins = new ArrayList<>();
    public String loadedUrl;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebPluginManager(View itemView, WebPluginProvider provider) {
        super(itemView);
        webView = itemView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PluginBridge(), BRIDGE_NAME);
        if (provider != null) {
            provider.providePlugins(webView, plugins);
        }
    }

    @Override
    public void bind(RecommendData data) {
        String url = getPageUrl(data);
        // The same page is not reloaded when the row is bound again.
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, loadedUrl)) {
            loadedUrl = url;
            webView.loadUrl(url);
        }
    }

    /**
     * The web resource's own address, or else the item's source address.
     */
    public String getPageUrl(RecommendData data) {
        Resource resource = data.getResource();
        if (resource != null && resource.getContents() instanceof ResWeb) {
            String url = ((ResWeb) resource.getContents()).getResUrl();
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return data.getSourceUrl();
    }

    /**
     * Runs the plugin named by the page's command on the main thread.
     */
    public void dispatch(String name, String json) {
        for (JsBridgeAction plugin : plugins) {
            if (TextUtils.equals(name, plugin.getActionName())) {
                plugin.process(json);
                return;
            }
        }
    }

    private boolean isBoundPage() {
        String current = webView.getUrl();
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(loadedUrl)) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri bound = Uri.parse(loadedUrl);
        return TextUtils.equals(page.getScheme(), bound.getScheme())
                && TextUtils.equals(page.getHost(), bound.getHost())
                && page.getPort() == bound.getPort();
    }

    public class PluginBridge {
        @JavascriptInterface
        public void postNotification(final String name, final String value) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (isBoundPage()) {
                        dispatch(name, value);
                    }
                }
            });
        }
    }
}
