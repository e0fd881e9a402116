package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.api.ApiUrls;
import app.webview.chrome.BaseWebViewClient;

@NBSInstrumented
public class TopicKeyWordView extends RelativeLayout {

    public View rootView;
    public WebView webView;
    public View reloadView;
    public TextView wordCloudView;
    public View contentView;
    public long topicId;
    public static final String JS_BRIDGE_NAME = "androidjsbridge";
    /**
     * URLs with this prefix are messages from the page, not navigation.
     */
    public static final String JS_BRIDGE_PREFIX = "jsbridge://";
    public static final String NOTIFICATION_READY = "NotificationReady";
    /**
     * Holds the panel state, which the label click flips.
     */
    public boolean expanded;

    public TopicKeyWordView(Context context) {
        this(context, null);
    }

    public TopicKeyWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicKeyWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        rootView = inflate(getContext(), R.layout.view_topic_keyword, this);
        contentView = rootView.findViewById(R.id.rlContent);
        webView = (WebView) rootView.findViewById(R.id.webView);
        // webView is declared as WebView, so when the view is found the else branch runs and the
        // client is installed through NBSWebLoadInstrument. webViewClient is a field initializer
        // that runs after super() and before initViews, so it is already set here.
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(webViewClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
        }
        reloadView = rootView.findViewById(R.id.reload);
        // Hidden until a load error is reported.
        reloadView.setVisibility(GONE);
        reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                webView.reload();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Settings are applied before any URL is loaded, which happens only on expand.
        initWebSettings();
        wordCloudView = (TextView) rootView.findViewById(R.id.tvWordCloud);
        wordCloudView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                setExpanded(!expanded);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Does nothing if the WebView was not found in the layout.
     */
    public void loadUrl2(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            wordCloudView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            contentView.setVisibility(VISIBLE);
            this.expanded = true;
            // Each expand reloads the page. With topicId still 0, the panel opens without loading
            // anything new.
            if (topicId > 0) {
                loadUrl2(ApiUrls.wordCloudPageUrl(topicId));
            }
        } else {
            wordCloudView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            // Collapsing only hides the content; the WebView keeps its page.
            contentView.setVisibility(GONE);
            this.expanded = false;
        }
    }

    public WebViewClient webViewClient = new BaseWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Bridge URLs are consumed by returning true, so the WebView never navigates to them.
            if (url.startsWith(JS_BRIDGE_PREFIX)) {
                if (url.contains(NOTIFICATION_READY)) {
                    // Runs jsBridge.setDevice in the loaded page, which needs the JavaScript
                    // enabled in initWebSettings.
                    webView.loadUrl("javascript:jsBridge.setDevice('android')");
                }
                return true;
            }
            // Web links are loaded into this same WebView.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                webView.loadUrl(url);
                return false;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new load clears any earlier error state.
            reloadView.setVisibility(GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is made visible once a page has finished.
            webView.setVisibility(VISIBLE);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // -1 and -10 are WebViewClient.ERROR_UNKNOWN and ERROR_UNSUPPORTED_SCHEME; neither
            // shows the reload button.
            if (error.getErrorCode() == -1 || error.getErrorCode() == -10) {
                return;
            }
            showReloadButton();
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (errorCode == -1 || errorCode == -10) {
                return;
            }
            showReloadButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    public void showReloadButton() {
        if (reloadView != null) {
            reloadView.setVisibility(VISIBLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_NEVER_ALLOW blocks http resources inside https pages; the setting
            // exists from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }

    public void setTopicId(long topicId) {
        // Read only when the panel expands, so a change while the panel is open takes effect on
        // the next expand.
        this.topicId = topicId;
    }
}
