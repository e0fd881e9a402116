package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.table.ProtocolTable;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import d.g.w.filepicker.bridge.BaseProtocol;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The js bridge of a web-app page. The page posts messages with
 * androidjsbridge.postNotification(name, value); each name is looked up in ProtocolTable_Impl and
 * handed to one instance of that protocol class (made with (Activity, WebClient)). Answers go to
 * the page with jsBridge.trigger(name, data).
 */
public class WebClient {

    /**
     * The user agent of the app, set once when the app starts.
     */
    public static String userAgent;
    public static final String USER_AGENT_SUFFIX = " ElnorenWebApp";
    public static final String BRIDGE_NAME = "androidjsbridge";
    public static final String PROTOCOL_TABLE = "com.elnoren.mobile.webapp.table.ProtocolTable_Impl";
    public static final String WEB_APP_VIEWER = "com.elnoren.mobile.webapp.ui.WebAppViewerActivity";

    public Activity activity;
    public WebView webView;
    public WebAppViewerFragment fragment;
    public View loadingView;
    public TextView loadingText;
    public WebViewClient webViewClient;
    public final Map<String, BaseProtocol> protocols = new LinkedHashMap<>();
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri> fileCallback;
    public String tempPhotoPath;
    public String filePath;
    public String fileInputType;
    public String urlTypeData;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public class JsInterfaceBridge {
        @JavascriptInterface
        public void postNotification(final String name, final String value) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, value);
                }
            });
        }
    }

    public WebClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String agent = userAgent != null ? userAgent : settings.getUserAgentString();
        settings.setUserAgentString(agent + USER_AGENT_SUFFIX);
        webView.addJavascriptInterface(new JsInterfaceBridge(), BRIDGE_NAME);
        setWebViewClient(new WebViewClient());
    }

    public WebAppViewerFragment getFragment() {
        return fragment;
    }

    public void setFragment(WebAppViewerFragment fragment) {
        this.fragment = fragment;
        for (BaseProtocol protocol : protocols.values()) {
            protocol.setFragment(fragment);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The view popups of the page are shown against.
     */
    public View getAnchor() {
        return webView;
    }

    public void setWebViewClient(WebViewClient client) {
        this.webViewClient = client;
        webView.setWebViewClient(client);
    }

    public void setLoadingView(View loadingView, TextView loadingText) {
        this.loadingView = loadingView;
        this.loadingText = loadingText;
    }

    /**
     * Hands a message of the page to the protocol registered under its name; a name with no
     * protocol is ignored.
     */
    public boolean dispatch(String name, String value) {
        if (fragment != null) {
            fragment.onPageMessage(name, value);
        }
        BaseProtocol protocol = getProtocol(name);
        if (protocol == null) {
            return false;
        }
        protocol.execute(value);
        return true;
    }

    /**
     * The protocol of this page for the name, made on first use.
     */
    public BaseProtocol getProtocol(String name) {
        if (name == null) {
            return null;
        }
        BaseProtocol protocol = protocols.get(name);
        if (protocol != null) {
            return protocol;
        }
        Map<String, Class<?>> table = protocolTable();
        Class<?> cls = table == null ? null : table.get(name);
        if (cls == null || !BaseProtocol.class.isAssignableFrom(cls)) {
            return null;
        }
        try {
            Constructor<?> constructor = cls.getConstructor(Activity.class, WebClient.class);
            protocol = (BaseProtocol) constructor.newInstance(activity, this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        protocols.put(name, protocol);
        if (fragment != null && fragment.getView() != null) {
            protocol.onViewCreated(fragment.getView());
        }
        return protocol;
    }

    private static Map<String, Class<?>> protocolClasses;

    /**
     * The generated table of protocol names, loaded by name so that the bridge does not depend on
     * every protocol class.
     */
    private static synchronized Map<String, Class<?>> protocolTable() {
        if (protocolClasses == null) {
            try {
                Class<?> cls = Class.forName(PROTOCOL_TABLE);
                protocolClasses = ((ProtocolTable) cls.newInstance()).classMap();
            } catch (Exception e) {
                e.printStackTrace();
                protocolClasses = new HashMap<>();
            }
        }
        return protocolClasses;
    }

    public List<BaseProtocol> getProtocols() {
        return new ArrayList<>(protocols.values());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseProtocol protocol : getProtocols()) {
            protocol.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        for (BaseProtocol protocol : getProtocols()) {
            protocol.onResume();
        }
    }

    public void onPause() {
        for (BaseProtocol protocol : getProtocols()) {
            protocol.onPause();
        }
    }

    /**
     * False when a protocol keeps the page (e.g. an unsaved recording).
     */
    public boolean canGoBack() {
        for (BaseProtocol protocol : getProtocols()) {
            if (!protocol.interceptBack()) {
                return false;
            }
        }
        return true;
    }

    public void destroy() {
        for (BaseProtocol protocol : getProtocols()) {
            protocol.destory();
        }
        protocols.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void loadUrl(String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (headers == null || headers.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    public void reload() {
        webView.reload();
    }

    public void refreshPage() {
        reload();
    }

    /**
     * Goes back to the first page of this web view's history.
     */
    public void backToHome() {
        int index = webView.copyBackForwardList().getCurrentIndex();
        if (index > 0) {
            webView.goBackOrForward(-index);
        }
    }

    public void evaluateJs(String script) {
        if (TextUtils.isEmpty(script)) {
            return;
        }
        if (script.startsWith("javascript:")) {
            script = script.substring("javascript:".length());
        }
        webView.evaluateJavascript(script, null);
    }

    /**
     * Triggers the name on the page's jsBridge with data: JSON as it is, other text as a string.
     */
    public void sendMessage(String name, String data) {
        String value;
        if (data == null) {
            value = "{}";
        } else {
            String trimmed = data.trim();
            value = trimmed.startsWith("{") || trimmed.startsWith("[") ? trimmed : JSONObject.quote(data);
        }
        evaluateJs(String.format("jsBridge.trigger('%s', %s)", name, value));
    }

    public void sendMessage(String name) {
        sendMessage(name, null);
    }

    public void sendEvent(String name) {
        sendMessage(name, null);
    }

    public void sendEvent(String name, String data) {
        sendMessage(name, data);
    }

    public void dispatchEvent(String name) {
        sendMessage(name, null);
    }

    public void finishAction(String name) {
        sendMessage(name, null);
    }

    public void invokeJs(String name, String data) {
        sendMessage(name, data);
    }

    public void invokeCallback(String name, String data) {
        sendMessage(name, data);
    }

    public void sendJsCallback(String name, String data) {
        sendMessage(name, data);
    }

    public void notifyDownloadStarted() {
        sendMessage("CLIENT_DOWNLOAD_BOOK", "{\"status\":1}");
    }

    /**
     * Runs an option the page gave (a script), e.g. when a toolbar button it set is clicked.
     */
    public void handleOption(String option) {
        evaluateJs(option);
    }

    public void performOption(String option) {
        handleOption(option);
    }

    public void runOption(String option) {
        handleOption(option);
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String text) {
        if (loadingText != null && text != null) {
            loadingText.setText(text);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the url as a new web-app page.
     */
    public void openUrl(String url) {
        openUrl(url, null, null);
    }

    public void openUrl(String url, String title, Map<String, String> headers) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setUseClientTool(1);
        if (headers != null && headers.get("Referer") != null) {
            params.setReferer(headers.get("Referer"));
        }
        openPage(params);
    }

    /**
     * Opens the url as a new web-app page loaded with a POST of postFields.
     */
    public void openPostUrl(String url, String title, int loadType, HashMap<String, String> postFields, Map<String, String> headers) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setUseClientTool(1);
        params.setLoadType(loadType);
        params.setPostFields(postFields);
        params.setRequestMethod(WebViewerParams.METHOD_TYPES.POST.name());
        if (headers != null && headers.get("Referer") != null) {
            params.setReferer(headers.get("Referer"));
        }
        openPage(params);
    }

    public void openPage(WebViewerParams params) {
        // Named, not referenced, so the bridge does not depend on the screen's code.
        Intent intent = new Intent();
        intent.setClassName(activity, WEB_APP_VIEWER);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public ValueCallback<Uri> getFileCallback() {
        return fileCallback;
    }

    public void setFileCallback(ValueCallback<Uri> fileCallback) {
        this.fileCallback = fileCallback;
    }

    public String getTempPhotoPath() {
        return tempPhotoPath;
    }

    public void setTempPhotoPath(String tempPhotoPath) {
        this.tempPhotoPath = tempPhotoPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileInputType(String type) {
        this.fileInputType = type;
    }

    public String getFileInputType() {
        return fileInputType;
    }

    public void setUrlTypeData(String data) {
        this.urlTypeData = data;
    }

    public String getUrlTypeData() {
        return urlTypeData;
    }
}
