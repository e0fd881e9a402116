package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.gartetor.ui.WebClient;

import app.webviewer.callback.StringPairListener;
import app.webviewer.callback.WebViewListener;
import app.editor.StringCallback;
import app.webapp.MirrorCoverHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web-app container: shows the page of its WebViewerParams (argument "webViewerParams") in a
 * WebView whose js messages go through a WebClient to the registered protocols. Back goes back
 * in the page's history first; protocols may keep the page (see BaseProtocol.interceptBack).
 */
public class WebAppViewerFragment extends Fragment {

    public static final String ARG_PARAMS = "webViewerParams";
    public static final String ARG_PAGE_ID = "pageId";

    /**
     * Told when the soft keyboard opens or closes over the page.
     */
    public interface OnKeyboardShowListener {
        void keyboardShow(boolean show);
    }

    public Activity activity;
    public Activity activity2;
    public WebViewerParams params;
    public String pageId;
    public WebClient webClient;
    public WebView webView;
    public View rootView;
    public View contentView;
    public CToolbar topBar;
    /** The top bar when the layout gives a WebToolbar, else null. */
    public WebToolbar toolbar;
    /** Back history of the page; subclasses may replace it once the web client exists. */
    public MirrorCoverHelper historyHelper;
    public SwipeRefreshLayout refreshLayout;
    public ViewGroup bottomContainer;
    public View loadingView;
    public TextView loadingText;
    public boolean pageLocked;
    public static String sharedValue;
    /** Hosts checked by the link check in this page: 0 open, 1 warned and let through. */
    public HashMap<String, Integer> hostCheckMap = new HashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public WebViewListener webViewListener;
    public StringPairListener stringPairListener;
    public OnKeyboardShowListener keyboardListener;
    public boolean pendingRefresh;
    public int pendingRefreshFlag;
    public int statusBarColor;
    public boolean statusBarColorSet;
    public int keyboardHeight;

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        return attachParams(new WebAppViewerFragment(), params);
    }

    public static WebAppViewerFragment newInstance(String pageId, WebViewerParams params) {
        WebAppViewerFragment fragment = newInstance(params);
        fragment.getArguments().putString(ARG_PAGE_ID, pageId);
        return fragment;
    }

    public static WebAppViewerFragment create(WebViewerParams params) {
        return newInstance(params);
    }

    public static WebAppViewerFragment create2(WebViewerParams params) {
        return newInstance(params);
    }

    public static WebAppViewerFragment fromParams(WebViewerParams params) {
        return newInstance(params);
    }

    /**
     * Gives the fragment the params as its arguments, keeping other arguments it has.
     */
    public static <T extends WebAppViewerFragment> T attachParams(T fragment, WebViewerParams params) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable(ARG_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
            activity2 = activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (params == null) {
                params = args.getParcelable(ARG_PARAMS);
            }
            pageId = args.getString(ARG_PAGE_ID);
        }
        if (params == null) {
            params = new WebViewerParams();
        }
        if (params.getHosts() != null) {
            hostCheckMap.putAll(params.getHosts());
        }
    }

    public int getLayoutRes() {
        return R.layout.web_app_viewer_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A subclass may put its params into the arguments in its own onCreate, after this
        // class's onCreate read them; the page shows those.
        WebViewerParams argParams = getArguments() != null ? getArguments().<WebViewerParams>getParcelable(ARG_PARAMS) : null;
        if (argParams != null) {
            params = argParams;
        }
        rootView = inflater.inflate(getLayoutRes(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.web_app_content);
        webView = (WebView) view.findViewById(R.id.web_app_web_view);
        topBar = (CToolbar) view.findViewById(R.id.title);
        if (topBar instanceof WebToolbar) {
            toolbar = (WebToolbar) topBar;
        }
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.web_app_refresh);
        bottomContainer = (ViewGroup) view.findViewById(R.id.web_app_bottom_container);
        loadingView = view.findViewById(R.id.web_app_loading);
        loadingText = (TextView) view.findViewById(R.id.web_app_loading_text);
        onPrepareViews(view);
        initView(view);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootView == null) {
                    return;
                }
                // The part of the window the keyboard covers; a small difference is the
                // navigation bar, not the keyboard.
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int windowHeight = rootView.getRootView().getHeight();
                int covered = windowHeight - visible.bottom;
                onKeyboardChanged(covered > windowHeight / 4 ? covered : 0);
            }
        });
    }

    /**
     * Called once the views of the layout are bound; subclasses bind their own here.
     */
    public void onPrepareViews(View view) {
    }

    /**
     * Sets up the title bar and the pull to refresh from the params.
     */
    public void initView(View view) {
        if (topBar != null) {
            // A negative toolbarType means the caller chose none: the bar shows when
            // useClientTool asks for it.
            boolean showBar = params.getToolbarType() >= 0 ? params.getToolbarType() != 0 : params.getUseClientTool() != 0;
            topBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
            topBar.setTitle(params.getTitle());
            topBar.getRightAction().setActionIcon(topBar.getIconDarkArrowLeft());
            topBar.getRightAction().setActionText(getString(android.R.string.cancel));
            topBar.getRightAction().setVisibility(params.getShowCloseBtnOnForwardPage() == 1 ? View.VISIBLE : View.GONE);
            topBar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
                @Override
                public void onActionClick(CToolbar toolbar, View v) {
                    if (v == toolbar.getLeftAction()) {
                        if (!onBackPressed() && activity != null) {
                            activity.onBackPressed();
                        }
                    } else if (v == toolbar.getRightAction() && activity != null) {
                        if (allActionsDone()) {
                            activity.finish();
                        }
                    }
                }
            });
        }
        if (refreshLayout != null) {
            refreshLayout.setEnabled(params.getCanPull());
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadContent();
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createWebClient();
        if (webViewListener != null) {
            webViewListener.onWebViewReady(webView);
        }
        loadHtml(params.getUrl());
    }

    /**
     * Makes the WebClient of the page: its js bridge, the loading view and the page callbacks.
     */
    public void createWebClient() {
        webClient = new WebClient(activity, webView);
        webClient.setFragment(this);
        historyHelper = new MirrorCoverHelper(webClient);
        webClient.setLoadingView(loadingView, loadingText);
        webClient.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(view, url);
            }
        });
    }

    /**
     * Loads the url the way the params say: a POST of postFields when requestMethod is post,
     * else a GET with the referer.
     */
    public void loadHtml(String url) {
        if (webClient == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (WebViewerParams.METHOD_TYPES.POST.name().equalsIgnoreCase(params.getRequestMethod())) {
            webView.postUrl(url, buildPostData(params.getPostFields()));
            return;
        }
        Map<String, String> headers = new HashMap<>();
        if (params.getNoreferrer() == 0 && !TextUtils.isEmpty(params.getReferer())) {
            headers.put("Referer", params.getReferer());
        }
        webClient.loadUrl(url, headers);
    }

    private static byte[] buildPostData(HashMap<String, String> fields) {
        StringBuilder builder = new StringBuilder();
        if (fields != null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                try {
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return builder.toString().getBytes();
    }

    /**
     * Called when a page has finished loading.
     */
    public void onPageLoaded(WebView webView, String url) {
        if (topBar != null && TextUtils.isEmpty(params.getTitle()) && webView.getTitle() != null) {
            topBar.setTitle(webView.getTitle());
        }
    }

    /**
     * A message the page posted; given to the StringPairListener before the protocols get it.
     */
    public void onPageMessage(String name, String value) {
        if (stringPairListener != null) {
            stringPairListener.onStringPair(name, value);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        if (webClient != null) {
            webClient.onResume();
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            sendRefreshEvent(pendingRefreshFlag);
        }
    }

    @Override
    public void onPause() {
        if (webClient != null) {
            webClient.onPause();
        }
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        if (webClient != null) {
            webClient.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webClient != null) {
            webClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public WebClient getWebClient() {
        return webClient;
    }

    public WebView getWebViewer() {
        return webView;
    }

    public View getRootView() {
        return rootView;
    }

    public ViewGroup getBottomContainer() {
        return bottomContainer;
    }

    public WebViewerParams getParams() {
        return params;
    }

    /**
     * True when the page has history to go back to.
     */
    public boolean hasPrevious() {
        return webView != null && webView.canGoBack();
    }

    public boolean hasMoreHistory() {
        return hasPrevious();
    }

    /**
     * True when a protocol of the page keeps it from being left now.
     */
    public boolean interceptsBack() {
        return !allActionsDone();
    }

    /**
     * True when every protocol of the page lets it be closed.
     */
    public boolean allActionsDone() {
        return webClient == null || webClient.canGoBack();
    }

    /**
     * Back inside the page: true when it was handled here (kept by a protocol, locked, or went back
     * in the history), false when the screen may close.
     */
    public boolean onBackPressed() {
        if (pageLocked || interceptsBack()) {
            return true;
        }
        if (hasMoreHistory()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void setPageLocked(boolean locked) {
        this.pageLocked = locked;
    }

    /**
     * Shows or hides the title text of the toolbar (a search box takes its place).
     */
    public void setTitleVisible(boolean visible) {
        if (topBar != null) {
            topBar.getTitleView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * In search mode the search list lies over the page, so pull to refresh is off.
     */
    public void setSearchMode(boolean searchMode) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(!searchMode);
        }
    }

    /**
     * Sends name with json to the page.
     */
    public void callClient(String name, String json) {
        if (webClient != null) {
            webClient.sendMessage(name, json);
        }
    }

    /**
     * Tells the page to refresh its data; type says what changed.
     */
    public void sendRefreshEvent(int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callClient("CLIENT_REFRESH_EVENT", json.toString());
    }

    /**
     * Sends the refresh event with flag when the page shows again (now, if it is showing).
     */
    public void setPendingRefresh(boolean pending, int flag) {
        pendingRefreshFlag = flag;
        if (pending && isResumed()) {
            pendingRefresh = false;
            sendRefreshEvent(flag);
        } else {
            pendingRefresh = pending;
        }
    }

    public void setFullScreenState(boolean pending, int flag) {
        setPendingRefresh(pending, flag);
    }

    public void reload(WebViewerParams params) {
        if (params == null) {
            return;
        }
        this.params = params;
        if (getArguments() != null) {
            getArguments().putParcelable(ARG_PARAMS, params);
        }
        if (topBar != null) {
            topBar.setTitle(params.getTitle());
        }
        loadHtml(params.getUrl());
    }

    public void reloadContent() {
        if (webClient != null) {
            webClient.reload();
        }
    }

    public void scrollToTop() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    public void scrollWebBy(int x, int y) {
        if (webView != null) {
            webView.scrollBy(x, y);
        }
    }

    /**
     * Pauses the audio and video playing in the page.
     */
    public void pauseAudio() {
        if (webClient != null) {
            webClient.evaluateJs("(function(){var m=document.querySelectorAll('audio,video');"
                    + "for(var i=0;i<m.length;i++){m[i].pause();}})()");
        }
    }

    public void setPullEnabled(boolean enabled) {
        params.setCanPull(enabled);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    public void setTopBarVisible(boolean visible) {
        if (topBar != null) {
            topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCloseButtonVisible(boolean visible) {
        if (topBar != null) {
            topBar.getRightAction().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarColor2(int color) {
        statusBarColor = color;
        statusBarColorSet = true;
    }

    /**
     * Colours the status bar of the screen with the colour set by setStatusBarColor2.
     */
    public void applyStatusBar() {
        if (statusBarColorSet && activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(statusBarColor);
        }
    }

    public void setPageCallback(WebViewListener listener) {
        this.webViewListener = listener;
        if (listener != null && webClient != null) {
            listener.onWebViewReady(webView);
        }
    }

    public void setStringPairListener(StringPairListener listener) {
        this.stringPairListener = listener;
    }

    public void setKeyboardListener(OnKeyboardShowListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Height in px of the soft keyboard over the page, 0 while it is closed.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public boolean isKeyboardVisible() {
        return keyboardHeight > 0;
    }

    /**
     * The script side of the page, or null before the web view exists.
     */
    public PageJsBridge getJsBridge() {
        return webView == null ? null : new PageJsBridge(webView);
    }

    /**
     * Reads state from the page's document by running scripts in its web view.
     */
    public static class PageJsBridge {
        public final WebView webView;

        public PageJsBridge(WebView webView) {
            this.webView = webView;
        }

        /**
         * Hands the text selected in the page (empty when nothing is selected) to the callback.
         */
        public void getSelectedText(final StringCallback callback) {
            webView.evaluateJavascript("window.getSelection().toString()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String text = null;
                    try {
                        // The value comes JSON-encoded, e.g. "\"abc\"".
                        text = new JSONArray("[" + value + "]").optString(0, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onResult(text);
                }
            });
        }
    }

    /**
     * The soft keyboard opened (height > 0) or closed over the page.
     */
    public void onKeyboardChanged(int height) {
        boolean changed = (height > 0) != (keyboardHeight > 0);
        keyboardHeight = height;
        if (changed && keyboardListener != null) {
            keyboardListener.keyboardShow(height > 0);
        }
    }
}
