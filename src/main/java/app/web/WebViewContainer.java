package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;
import android.webkit.WebView;

import note.editor.BaseJsInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one web view per web view class, with its script interface and page, so that a screen
 * opened again finds the page already loaded. The web view runs on a MutableContextWrapper whose
 * base is the activity that owns it; detach hands it back to the application context.
 */
public class WebViewContainer {
    public static final Map<Class<? extends WebView>, WebViewContainer> containers = new HashMap<>();

    public WebView webView;
    public MutableContextWrapper contextWrapper;
    public BaseJsInterface jsInterface;
    public String url;
    public boolean pageLoaded;
    public Activity ownerActivity;

    public WebViewContainer(Activity activity, Class<? extends WebView> viewClass, JsInterfaceFactory jsFactory, WebViewConfigFactory config) {
        contextWrapper = new MutableContextWrapper(activity);
        try {
            webView = viewClass.getConstructor(Context.class).newInstance(contextWrapper);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + viewClass.getName(), e);
        }
        url = config.getUrl();
        jsInterface = jsFactory.createInterface(url);
        webView.addJavascriptInterface(jsInterface, jsFactory.getName());
        ownerActivity = activity;
    }

    /**
     * The container for viewClass, made on first use or when the page address has changed;
     * a kept container is handed over to activity.
     */
    public static WebViewContainer obtain(Activity activity, Class<? extends WebView> viewClass, JsInterfaceFactory jsFactory, WebViewConfigFactory config) {
        WebViewContainer container = containers.get(viewClass);
        if (container == null || container.url == null || !container.url.equals(config.getUrl())) {
            if (container != null) {
                container.webView.destroy();
            }
            container = new WebViewContainer(activity, viewClass, jsFactory, config);
            containers.put(viewClass, container);
        } else {
            container.attach(activity);
        }
        return container;
    }

    public void attach(Activity activity) {
        contextWrapper.setBaseContext(activity);
        ownerActivity = activity;
    }

    /**
     * Takes the web view out of its parent, drops the interface's listener and moves the view
     * onto the application context, so the activity can go.
     */
    public void detach(Activity activity) {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        jsInterface.clear();
        contextWrapper.setBaseContext(activity.getApplicationContext());
        ownerActivity = null;
    }

    public void loadPage() {
        pageLoaded = false;
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public BaseJsInterface getJsInterface() {
        return jsInterface;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    public Activity getOwnerActivity() {
        return ownerActivity;
    }
}
