package com.gartetor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.swipeback.BaseActivity;

/**
 * A screen with a title bar over one web page. Subclasses give the layout in {@link #setLayout()}
 * (with the title tvTitle, the web view webView and the client tool bar clientTool) and set up
 * the page's client in {@link #initWebView()}. Opened with the extras "url" and "title", it loads
 * the url; back goes back in the page's history first.
 */
public abstract class TitledWebViewer extends BaseActivity {

    public WebClient webClient;
    public TextView titleView;
    /** The bar of client tools under the page; reload there reloads the page. */
    public View clientToolView;
    public String title;
    /** Given every touch of the screen when a subclass sets it in {@link #initGestureDetector()}. */
    public GestureDetector gestureDetector;

    public abstract void setLayout();

    /**
     * Set up the page's client: bridges and the WebViewClient.
     */
    public void initWebView() {
    }

    public void initGestureDetector() {
    }

    /**
     * Finds the views of the layout and makes the page's client.
     */
    public void injectViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        clientToolView = findViewById(R.id.clientTool);
        findViewById(R.id.btnReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webClient.reload();
            }
        });
        webClient = new WebClient(this, (WebView) findViewById(R.id.webView));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        injectViews();
        initWebView();
        initGestureDetector();
        title = getIntent().getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        }
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        webClient.loadUrl(url);
    }

    public void executeJavascript(String js) {
        webClient.evaluateJs(js);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webClient != null && webClient.getWebView().canGoBack()) {
            webClient.getWebView().goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (webClient != null) {
            webClient.destroy();
        }
        super.onDestroy();
    }
}
